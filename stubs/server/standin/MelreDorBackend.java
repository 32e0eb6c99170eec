/*
 * STAND-IN for the MelreDor server (ML_URL = https://api.melredor.example, its event host gdapi.melredor.example):
 * checks each request's X-App-Sign with the rule libMLFunc signs by, keeps its RSA key pair (the public half goes to
 * the app in the /v2/init reply) and answers from what it was sent. Other parts add their endpoints with on(...).
 * Settings: melredor.appKey (the sign key, as the app's ML_APPKEY), melredor.init (the /v2/init result: 200, 301 for
 * an update, anything else for a refusal).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

public final class MelreDorBackend {
    public static final String HOST = "api.melredor.example";
    public static final String EVENT_HOST = "gdapi.melredor.example";

    /** One endpoint: gets the request's form fields, returns the reply object (or a whole Reply, such as a page). */
    public interface Endpoint {
        Object answer(StandInServer.Request request, Map<String, String> form) throws Exception;
    }

    final StandInServer server;
    private final KeyPair keys;
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();

    public MelreDorBackend(StandInServer server) throws Exception {
        this.server = server;
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        keys = gen.generateKeyPair();
        on("/v2/init", (req, form) -> init(form));
        server.attach(this);
        server.route(HOST, this::handle);
        server.route(EVENT_HOST, this::handle);
    }

    /** Adds an endpoint (a path on either host). */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    private StandInServer.Reply handle(StandInServer.Request req) throws Exception {
        Endpoint e = endpoints.get(req.path);
        if (e == null) {
            return null;
        }
        Map<String, String> form = req.form();
        if (!"GET".equals(req.method) && !sign(req, form).equals(req.header("X-App-Sign"))) {
            server.log("X-App-Sign mismatch on " + req.path);
            return StandInServer.Reply.json(result(403, "sign error"));
        }
        Object answer = e.answer(req, form);
        return answer instanceof StandInServer.Reply ? (StandInServer.Reply) answer : StandInServer.Reply.json(answer);
    }

    /** The sign rule: body fields as sent and X-App-* headers (names lower-cased, values trimmed), non-empty, sorted, "k=v&" each, then the app key; MD5 hex. */
    String sign(StandInServer.Request req, Map<String, String> form) throws Exception {
        TreeMap<String, String> all = new TreeMap<>();
        for (Map.Entry<String, String> h : req.headers.entrySet()) {
            if (h.getKey().startsWith("x-app-") && !h.getKey().equals("x-app-sign") && !h.getValue().trim().isEmpty()) {
                all.put(h.getKey(), h.getValue().trim());
            }
        }
        for (Map.Entry<String, String> f : form.entrySet()) {
            if (!f.getValue().isEmpty()) {
                all.put(f.getKey(), f.getValue());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append(server.setting("melredor.appKey", "ml-app-key-1001"));
        return md5(sb.toString());
    }

    static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Decrypts a password the app encrypted with the init public key (RSA/PKCS1, Base64). */
    String decrypt(String base64) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    static Map<String, Object> result(int result, String msg) {
        return Json.of("result", result, "msg", msg);
    }

    static Map<String, Object> ok(Object data) {
        return Json.of("result", 200, "msg", "ok", "data", data);
    }

    private Object init(Map<String, String> form) {
        String answer = server.setting("melredor.init", "200");
        if (answer.equals("200")) {
            return ok(Json.of("time", System.currentTimeMillis(),
                    "publicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()),
                    "extInfo", "channel=" + form.get("channelId")));
        }
        if (answer.equals("301")) {
            return Json.of("result", 301, "msg", "update", "data", Json.of("url", "https://cdn.h5game.example/apk/security-update.apk"));
        }
        return result(Integer.parseInt(answer), "init refused");
    }
}
