/*
 * Runs OkHttpFetcher against a loopback HttpServer, once with a gzipped body and once with a plain
 * one. Each run checks the status, a response header and the body text, and the header value the
 * server received. A last check confirms that reading the body fails once the response is closed.
 */
package a.b.a.d.b.k;

import static org.junit.Assert.*;

import a.b.a.d.b.g.d;
import a.b.a.d.b.i.e;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class OkHttpFetcherTest {
    private HttpServer server;
    /**
     * The first X-Name header of each request, in the order the requests arrive.
     */
    private final List<String> sentNames = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free loopback port, and fetch reads it back from
        // getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            sentNames.add(exchange.getRequestHeaders().getFirst("X-Name"));
            byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
            if (exchange.getRequestURI().getPath().equals("/gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                    gzip.write(body);
                }
                body = zipped.toByteArray();
                // Only /gzip zips its body and says so in Content-Encoding; both paths must still
                // read back as hello.
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            exchange.getResponseHeaders().set("X-Reply", "yes");
            // 201 is used so that the status check cannot pass on a default 200.
            exchange.sendResponseHeaders(201, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private e fetch(String path) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        // The header value holds two non-ASCII characters and a newline, which must not go out
        // raw.
        return new OkHttpFetcher().a(0, url, Arrays.asList(new d("X-Name", "张三\n"), new d("Accept-Encoding", "gzip")));
    }

    @Test
    public void fetchesStatusHeadersAndTheBodyGunzippedWhereZippedUntilClosed() throws Exception {
        for (String path : new String[]{"/gzip", "/plain"}) {
            e response = fetch(path);
            assertEquals(201, response.b());
            assertEquals("yes", response.a("X-Reply"));
            assertEquals("hello", new String(response.a().readAllBytes(), StandardCharsets.UTF_8));
            response.d();
        }
        // Traced through a.b.a.d.b.l.d.e, each character's UTF-8 bytes become %XX: E5 BC A0, then
        // E4 B8 89, then 0A for the newline.
        assertEquals(Arrays.asList("%E5%BC%A0%E4%B8%89%0A", "%E5%BC%A0%E4%B8%89%0A"), sentNames);

        e unread = fetch("/plain");
        unread.d();
        // After d() closes the response, even a single read of its body must throw.
        assertThrows(IOException.class, () -> unread.a().read());
    }
}
