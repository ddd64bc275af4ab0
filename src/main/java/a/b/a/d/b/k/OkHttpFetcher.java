/*
 * Builds an OkHttp request for the given url and header list, runs it synchronously on the client
 * from a.b.a.d.b.e.c.n(), and wraps the live response in an anonymous a.b.a.d.b.i.e. The wrapper
 * returns the body stream, unzipped on the fly when Content-Encoding is gzip, along with the
 * status code and header lookups. The caller owns the response after the return: d() closes the
 * body and then cancels the call, while c() only cancels it. A response without a body gives null
 * instead of a wrapper.
 */
package a.b.a.d.b.k;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class OkHttpFetcher implements a.b.a.d.b.i.f {
    @Override
    public a.b.a.d.b.i.e a(int requestType, String url, List<a.b.a.d.b.g.d> headers) throws IOException {
        final OkHttpClient hc = a.b.a.d.b.e.c.n();
        if (hc == null) {
            throw new IOException("can't get httpClient");
        }
        final Request.Builder builder = new Request.Builder().url(url);

        if (headers != null && headers.size() > 0) {
            for (a.b.a.d.b.g.d h: headers) {
                // Headers are added rather than set, so entries that repeat a name all reach the
                // request; each value first passes through a.b.a.d.b.l.d.e.
                builder.addHeader(h.a(), a.b.a.d.b.l.d.e(h.b()));
            }
        }

        final Call call = hc.newCall(builder.build());
        // execute() blocks the calling thread until the response headers arrive.
        final okhttp3.Response response = call.execute();
        if (response == null) {
            throw new IOException("can't get response");
        }

        final ResponseBody body = response.body();
        if (body != null) {
            final InputStream responseOriginStream = body.byteStream();
            String ce = response.header("Content-Encoding");
            final InputStream content;
            // The instanceof check keeps an already unzipping stream from being wrapped twice. The
            // GZIPInputStream constructor reads the gzip header at once, so bad data fails here,
            // and the body is closed before the exception is rethrown.
            if (ce != null && "gzip".equalsIgnoreCase(ce)
                    && !(responseOriginStream instanceof GZIPInputStream)) {
                try {
                    content = new GZIPInputStream(responseOriginStream);
                } catch (IOException e) {
                    body.close();
                    throw e;
                }
            } else {
                content = responseOriginStream;
            }

            return new a.b.a.d.b.i.e() {

                @Override
                public InputStream a() {
                    return content;
                }

                @Override
                public int b() {
                    return response.code();
                }

                @Override
                public void c() {
                    if (call != null && !call.isCanceled()) {
                        call.cancel();
                    }
                }

                @Override
                public void d() {

                    try {
                        if (body != null) {
                            body.close();
                        }
                        if (call != null && !call.isCanceled()) {
                            call.cancel();
                        }
                    } catch (Throwable ignore) { //如果response已经关闭了，需要处理异常吗?
                    }
                }

                @Override
                public String a(String name) {
                    return response.header(name);
                }
            };
        }
        // Reached only when the response has no body.
        return null;
    }
}
