// Stand-in for the servers that SimaoAggregate calls, not the real ones: the config server
// (.../gp/GetPolymerizationInfo, over HTTPS only), its statistics address (.../gs/collectStatisticsInfo)
// and the IP-region service (.../ipJson.jsp). The SDK reaches it through the JVM's proxy settings
// (http.proxyHost and http.proxyPort; https.proxyHost and https.proxyPort for the CONNECT tunnel to
// its HTTPS side, whose certificate the JVM trusts through javax.net.ssl.trustStore), so the hosts
// in its URLs stay as they are. Its answers come from the request and a data file
// (stubs/server/servers.tsv says its rows).
// By hand: java stubs/server/stubserver/SimaoStubServer.java 8089 stubs/server/servers.tsv
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SimaoStubServer {
    private static final List<String> ZONE_TYPES = Arrays.asList("ZYAGAdZoneTypeBanner", "ZYAGAdZoneTypeInterstitial",
            "ZYAGAdZoneTypeVideo", "ZYAGAdZoneTypeSplash", "ZYAGAdZoneTypeNative");

    /** The statistics events received, each the parameters of its request. */
    public final List<Map<String, String>> statistics = Collections.synchronizedList(new ArrayList<>());
    public volatile int configRequests;
    private final List<String[]> rows = new ArrayList<>();
    private final HttpServer server;
    private final HttpsServer httpsServer;
    private final ServerSocket tunnels;
    /** A PKCS12 key store, password "changeit", with the key and certificate the HTTPS side serves. */
    public final Path keyStore;

    public SimaoStubServer(int port, Path data) throws IOException, GeneralSecurityException, InterruptedException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();

        // The HTTPS side serves the same answers, for the hosts named in the rows "tls".
        keyStore = Files.createTempDirectory("stub-tls").resolve("stub.p12");
        List<String> keytool = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stub", "-keyalg", "EC", "-dname", "CN=stub", "-validity", "30",
                "-storetype", "PKCS12", "-storepass", "changeit", "-keystore", keyStore.toString()));
        StringJoiner hosts = new StringJoiner(",", "SAN=", "");
        for (String[] row : rows) {
            if (row[0].equals("tls")) {
                hosts.add("dns:" + row[1]);
            }
        }
        keytool.addAll(Arrays.asList("-ext", hosts.toString()));
        if (new ProcessBuilder(keytool).inheritIO().start().waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        httpsServer.createContext("/", this::handle);
        httpsServer.start();
        tunnels = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptTunnels);
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The proxy port for HTTPS: each CONNECT is tunnelled to the HTTPS side. */
    public int tunnelPort() {
        return tunnels.getLocalPort();
    }

    public void stop() throws IOException {
        server.stop(0);
        httpsServer.stop(0);
        tunnels.close();
    }

    private void acceptTunnels() {
        while (!tunnels.isClosed()) {
            try {
                Socket client = tunnels.accept();
                InputStream in = client.getInputStream();
                // The CONNECT request's head ends at its first blank line.
                for (int last4 = 0; last4 != 0x0D0A0D0A; ) {
                    int b = in.read();
                    if (b < 0) {
                        throw new IOException("tunnel closed before its request ended");
                    }
                    last4 = last4 << 8 | b;
                }
                Socket upstream = new Socket(InetAddress.getLoopbackAddress(), httpsServer.getAddress().getPort());
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                pipe(in, upstream);
                pipe(upstream.getInputStream(), client);
            } catch (IOException e) {
                if (!tunnels.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Copies from in to the socket until in ends, then closes the socket. */
    private static void pipe(InputStream in, Socket to) {
        Thread copy = new Thread(() -> {
            try (Socket out = to) {
                in.transferTo(out.getOutputStream());
            } catch (IOException ignored) {
                // The other side closed the tunnel.
            }
        });
        copy.setDaemon(true);
        copy.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        byte[] body;
        try {
            if (path.endsWith("/gp/GetPolymerizationInfo") && exchange instanceof HttpsExchange) {
                configRequests++;
                body = config(query);
            } else if (path.endsWith("/gs/collectStatisticsInfo")) {
                statistics.add(query);
                System.out.println("statistics " + query);
                body = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith("/ipJson.jsp")) {
                String address = exchange.getRemoteAddress().getAddress().getHostAddress();
                String[] city = row("city", address);
                body = String.format("{\"ip\":\"%s\",\"city\":\"%s\"}", address, city == null ? "" : city[2]).getBytes(StandardCharsets.UTF_8);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The zones of the key z whose types are in the bit mask p, encrypted with z. */
    private byte[] config(Map<String, String> query) throws GeneralSecurityException {
        String key = query.getOrDefault("z", "");
        int types = Integer.parseInt(query.getOrDefault("p", "0"));
        String[] app = row("key", key);
        String json;
        if (app == null) {
            json = "{\"code\":1,\"message\":\"unknown ZYKey\"}";
        } else {
            StringJoiner zones = new StringJoiner(",");
            for (String[] zone : rows) {
                if (zone[0].equals("zone") && zone[1].equals(key) && (types & 1 << ZONE_TYPES.indexOf(zone[3])) != 0) {
                    StringJoiner platforms = new StringJoiner(",");
                    for (String platform : zone[5].split(";")) {
                        String[] f = platform.split(",");
                        platforms.add(String.format("{\"platformId\":%s,\"appId\":\"%s\",\"zoneId\":\"%s\",\"zonePosId\":\"%s\",\"priority\":%s}", f[0], f[1], f[2], f[3], f[4]));
                    }
                    zones.add(String.format("{\"zoneName\":\"%s\",\"zoneType\":\"%s\",\"timeout\":%s,\"platforms\":[%s]}", zone[2], zone[3], zone[4], platforms));
                }
            }
            json = String.format("{\"code\":0,\"configVersion\":%s,\"useUmeng\":%s,\"domainUrl\":\"%s\",\"zones\":[%s]}", app[2], app[3], app[4], zones);
        }
        // The config's format: AES-GCM under the SHA-256 of the key, the 12-byte IV first.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        byte[] secret = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return out;
    }

    private String[] row(String kind, String name) {
        for (String[] row : rows) {
            if (row[0].equals(kind) && row[1].equals(name)) {
                return row;
            }
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        SimaoStubServer server = new SimaoStubServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("listening on 127.0.0.1:" + server.port() + ", HTTPS proxy on 127.0.0.1:" + server.tunnelPort() + ", key store " + server.keyStore);
    }
}
