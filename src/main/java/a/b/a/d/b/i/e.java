package a.b.a.d.b.i;

import java.io.InputStream;

/**
 * A fetched response: a() its body, b() its status, c() cancels, d() closes, a(name) a header.
 */
public interface e {
    InputStream a();

    int b();

    void c();

    /**
     * After d(), reading the body throws IOException, as the fetcher test checks.
     */
    void d();

    String a(String name);
}
