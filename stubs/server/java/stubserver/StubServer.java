/*
 * Stub server: plays, on this machine, every server the app and its SDK call, which can't be had
 * here. The hosts file stubs/hosts points their names at 127.0.0.1; https uses the keystore the
 * build makes (target/stub.p12), which the test JVM trusts.
 *   https :443  apps.example            /crosspromo_catalog.json  (cross-promo catalog)
 *               ads.adecosystems.tech   /crosspromo/1.0/appwall.json (offer wall), /ad/1.0/ad.json
 *                                       (options), /network/1.0/<format>.json (ad network fill),
 *                                       /images/ad.png (the fill's picture)
 *   https :8890 sdk01/sdk02.<host>      /beacon (analytics POSTs)
 *   https :1628 tracker.example, apps.<host>  /install (install pings), /pixel, /click,
 *                                       /redirect?id=&click= (302 to the offer's market:// link),
 *                                       /loop (302 to itself)
 * It answers from the data files beside it (stubs/server/data), records every request it gets and
 * logs each one.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    public static final File DATA = new File("stubs/server/data");

    private static final List<String> requests = new ArrayList<>();
    private static final Map<String, Integer> forcedStatus = new HashMap<>();
    private static List<HttpServer> servers;

    /** Starts the three listeners once; a second call while they run does nothing. */
    public static synchronized void start() throws Exception {
        if (servers != null) {
            return;
        }
        InetAddress local = InetAddress.getByName("127.0.0.1");
        SSLContext ssl = sslContext();
        List<HttpServer> started = new ArrayList<>();
        for (int port : new int[]{443, 8890, 1628}) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(local, port), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            started.add(https);
        }
        for (HttpServer server : started) {
            server.createContext("/", new Handler());
            server.start();
        }
        servers = started;
        log("stub server up on 127.0.0.1:443, :8890 and :1628 (https)");
    }

    public static synchronized void stop() {
        if (servers != null) {
            for (HttpServer server : servers) {
                server.stop(0);
            }
            servers = null;
        }
    }

    /** Every request so far, as "METHOD host path?query". */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Forgets the requests so far and every forced status. */
    public static synchronized void reset() {
        requests.clear();
        forcedStatus.clear();
    }

    /**
     * Answers every path that starts with prefix with status (an empty body), until cleared.
     * Status 0: a 200 whose body breaks off, the connection closing before its last chunk.
     */
    public static synchronized void forceStatus(String prefix, Integer status) {
        if (status == null) {
            forcedStatus.remove(prefix);
        } else {
            forcedStatus.put(prefix, status);
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore", "target/stub.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void log(String line) {
        System.out.println("[stub] " + line);
    }

    private static synchronized Integer forced(String path) {
        for (Map.Entry<String, Integer> entry : forcedStatus.entrySet()) {
            if (path.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String line = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + " " + path
                    + (query == null ? "" : "?" + query);
            synchronized (StubServer.class) {
                requests.add(line);
            }
            log(line);
            Integer status = forced(path);
            if (status != null && status == 0) {
                // Part of a chunked body, then the server drops the connection.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(new byte[100]);
                exchange.getResponseBody().flush();
                throw new IOException("answer broken off");
            }
            try {
                if (status != null) {
                    send(exchange, status, "text/plain", new byte[0]);
                } else if (path.equals("/crosspromo_catalog.json")) {
                    sendFile(exchange, "crosspromo_catalog.json");
                } else if (path.equals("/crosspromo/1.0/appwall.json")) {
                    sendFile(exchange, "appwall.json");
                } else if (path.equals("/ad/1.0/ad.json")) {
                    sendFile(exchange, "options.json");
                } else if (path.startsWith("/network/1.0/")) {
                    sendFile(exchange, "network_" + path.substring("/network/1.0/".length()));
                } else if (path.equals("/images/ad.png")) {
                    sendFile(exchange, "ad.png");
                } else if (path.equals("/redirect")) {
                    Map<String, String> params = params(query);
                    exchange.getResponseHeaders().set("Location", "market://details?id=" + params.get("id")
                            + "&referrer=click%3D" + params.get("click") + "&utm_source=wall");
                    send(exchange, 302, "text/plain", new byte[0]);
                } else if (path.equals("/loop")) {
                    exchange.getResponseHeaders().set("Location", "https://" + exchange.getRequestHeaders().getFirst("Host") + "/loop");
                    send(exchange, 302, "text/plain", new byte[0]);
                } else if (path.equals("/beacon") || path.equals("/install") || path.equals("/pixel") || path.equals("/click")) {
                    send(exchange, 200, "text/plain", "ok".getBytes("UTF-8"));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
            } finally {
                exchange.close();
            }
        }

        private void sendFile(HttpExchange exchange, String name) throws IOException {
            File file = new File(DATA, name);
            if (!file.isFile()) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            send(exchange, 200, name.endsWith(".png") ? "image/png" : "application/json", Files.readAllBytes(file.toPath()));
        }

        private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        }

        private Map<String, String> params(String query) {
            Map<String, String> result = new HashMap<>();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        result.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
            }
            return result;
        }
    }
}
