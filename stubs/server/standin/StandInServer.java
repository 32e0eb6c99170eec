/*
 * STAND-IN (not the real backends): one small JDK-only server standing in for every server the app calls — the
 * MelreDor server, the merge servers, the own channel SDK's and pay SDK's servers, patch zips and the web pages the
 * screens load. It listens on 127.0.0.1:443 (HTTPS, certificate in stubs/server/tls) and 127.0.0.1:80 (HTTP); the
 * app's `.example` host names reach it through the hosts file stubs/server/tls/hosts (-Djdk.net.hosts.file).
 * Each backend keeps real state in memory and answers from what it was sent. A few settings choose how it answers.
 * It logs one line per request.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** Answers one request; returns null when it has no answer for that path (404). */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String scheme;
        public final String host;
        public final String path;
        public final String query;
        /** Header names in lower case. */
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String scheme, String host, String path, String query, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.scheme = scheme;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The form fields of an application/x-www-form-urlencoded body (or of the query string when the body is empty). */
        public Map<String, String> form() {
            return decodeForm(body.length > 0 ? text() : (query == null ? "" : query));
        }

        public Map<String, Object> json() {
            return Json.object(text());
        }

        public String url() {
            return scheme + "://" + host + path + (query == null ? "" : "?" + query);
        }
    }

    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();
        /** When set, the connection drops after this many bytes of the body (sent chunked, so the client sees it end early). */
        public int cutAfter = -1;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply html(String page) {
            return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, String> settings = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> parts = new ConcurrentHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private PrintStream out = System.out;
    private HttpsServer https;
    private HttpServer http;
    private ExecutorService pool;

    /** A server without backends (each registers its routes on it; withBackends() registers them all); call start() to listen. */
    public StandInServer() {
    }

    /** Routes the requests for a host ("a.b.example", or "*.b.example" for every host under b.example). */
    public void route(String host, Handler handler) {
        routes.put(host, handler);
    }

    /** Makes a backend reachable by the others (a server checking a token another one gave). */
    public void attach(Object part) {
        parts.put(part.getClass(), part);
    }

    public <T> T part(Class<T> type) {
        return type.cast(parts.get(type));
    }

    /** A setting that chooses how a backend answers (see the README's list). */
    public void set(String key, String value) {
        settings.put(key, value);
        log("setting " + key + "=" + value);
    }

    public String setting(String key, String def) {
        return settings.getOrDefault(key, def);
    }

    public void setOut(PrintStream out) {
        this.out = out;
    }

    /** Prints and keeps one line of the server's log. */
    public void log(String line) {
        log.add(line);
        if (out != null) {
            out.println("[server] " + line);
        }
    }

    /** The log so far (a copy). */
    public List<String> logLines() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public StandInServer start() throws Exception {
        pool = Executors.newCachedThreadPool();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", ex -> serve(ex, "https"));
        https.setExecutor(pool);
        https.start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", ex -> serve(ex, "http"));
        http.setExecutor(pool);
        http.start();
        return this;
    }

    public void stop() {
        if (https != null) {
            https.stop(0);
        }
        if (http != null) {
            http.stop(0);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("standin.keystore", "stubs/server/tls/server.p12");
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private Handler handlerFor(String host) {
        Handler h = routes.get(host);
        if (h == null) {
            int dot = host.indexOf('.');
            if (dot > 0) {
                h = routes.get("*" + host.substring(dot));
            }
        }
        return h;
    }

    private void serve(HttpExchange ex, String scheme) throws IOException {
        Request req = null;
        Reply reply;
        try {
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(), String.join(",", e.getValue()));
            }
            String host = headers.getOrDefault("host", "");
            int colon = host.indexOf(':');
            if (colon >= 0) {
                host = host.substring(0, colon);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(body);
            }
            req = new Request(ex.getRequestMethod(), scheme, host, ex.getRequestURI().getRawPath(),
                    ex.getRequestURI().getRawQuery(), headers, body.toByteArray());
            Handler h = handlerFor(host);
            reply = h == null ? null : h.handle(req);
            if (reply == null) {
                reply = Reply.text(404, "not found");
            }
        } catch (Exception e) {
            reply = Reply.text(500, String.valueOf(e));
        }
        log(ex.getRequestMethod() + " " + (req == null ? ex.getRequestURI() : req.url()) + " -> " + reply.status
                + (reply.status == 200 && reply.contentType.startsWith("application/json") ? " " + abbreviate(reply.body) : ""));
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> e : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(e.getKey(), e.getValue());
        }
        if (reply.cutAfter >= 0 && reply.cutAfter < reply.body.length) {
            ex.sendResponseHeaders(reply.status, 0);
            ex.getResponseBody().write(reply.body, 0, reply.cutAfter);
            ex.getResponseBody().flush();
            log("connection dropped after " + reply.cutAfter + " bytes");
            throw new IOException("connection dropped on purpose");
        }
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private static String abbreviate(byte[] body) {
        String s = new String(body, StandardCharsets.UTF_8);
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }

    public static Map<String, String> decodeForm(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Runs the stand-in on its own until killed. */
    public static void main(String[] args) throws Exception {
        withBackends().start();
        Thread.currentThread().join();
    }

    /** A server with every backend of the app registered. */
    public static StandInServer withBackends() {
        StandInServer server = new StandInServer();
        try {
            MelreDorBackend melredor = new MelreDorBackend(server);
            // the MelreDor account screens' endpoints and policy page
            new MelreDorAccounts(melredor);
            new CdnBackend(server);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // pay SDK's server (qd.example)
        PayBackend.register(server);
        // the own channel SDK's server (com.cyvatix.sdk)
        ChannelBackend.register(server);
        // the merge servers (*.gamesdk.example) and the MelreDor endpoints that login and pay pass through
        new MergeBackend(server);
        new MelreDorGame(server.part(MelreDorBackend.class));
        // the MelreDor server's events, heartbeat, real name and pages (H5 pay, notice, customer service)
        new MelreDorService(server.part(MelreDorBackend.class));
        return server;
    }
}
