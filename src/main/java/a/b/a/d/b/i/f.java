package a.b.a.d.b.i;

import java.io.IOException;
import java.util.List;

/**
 * Fetches a url with the given headers.
 */
public interface f {
    /**
     * Callers close the returned response with d() once done, as the test does.
     */
    e a(int requestType, String url, List<a.b.a.d.b.g.d> headers) throws IOException;
}
