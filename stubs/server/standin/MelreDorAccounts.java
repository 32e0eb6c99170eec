/*
 * STAND-IN (not the real server): the MelreDor server's account endpoints (ML_URL + /v2/User/...) and its policy
 * page (/Archives/Policies.html). It keeps accounts (phone number and password), refresh tokens and SMS verify codes
 * in memory. A code is "sent" by writing it to the server log ("SMS to <phone>: <code>"), as an SMS gateway would
 * deliver it; each code serves once. Passwords arrive RSA-encrypted with the /v2/init public key and are decrypted
 * with the backend's private key; MelreDorBackend checks every request's X-App-Sign first.
 */
package standin;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MelreDorAccounts {
    private static final String POLICY = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>用户协议</title>"
            + "<script>function webViewErr(url){document.getElementById('err').textContent='无法打开 '+url;}</script>"
            + "</head><body><h3>用户协议与隐私政策</h3><p>账号与密码只用于登录游戏;手机号只用于发送验证码。</p>"
            + "<p id=\"err\"></p><button onclick=\"JavaBind.close()\">关闭</button></body></html>";

    private final MelreDorBackend backend;
    private final SecureRandom random = new SecureRandom();
    /** phone number -> password */
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** sysType + " " + phone number -> the code last sent */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** refresh token -> phone number */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    public MelreDorAccounts(MelreDorBackend backend) {
        this.backend = backend;
        backend.on("/v2/User/SendVerifyCode", (req, f) -> sendCode(f.get("sendTo"), f.get("sysType")));
        backend.on("/v2/User/Register", (req, f) -> register(f.get("userName"), password(f, "password"), f.get("vcode")));
        backend.on("/v2/User/Login", (req, f) -> login(f.get("userName"), password(f, "password")));
        backend.on("/v2/User/VCodeLogin", (req, f) -> codeLogin(f.get("userName"), f.get("vcode")));
        backend.on("/v2/User/AutoLogin", (req, f) -> autoLogin(f.get("refreshToken")));
        backend.on("/v2/User/ResetPassword", (req, f) -> reset(f.get("userName"), f.get("vcode"), password(f, "npassword")));
        backend.on("/v2/User/Passwd", (req, f) -> change(f.get("userName"), password(f, "password"), password(f, "npassword")));
        backend.on("/Archives/Policies.html", (req, f) -> StandInServer.Reply.html(POLICY));
    }

    private String password(Map<String, String> form, String field) throws Exception {
        String sent = form.get(field);
        return sent == null || sent.isEmpty() ? "" : backend.decrypt(sent);
    }

    private Object sendCode(String phone, String sysType) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return MelreDorBackend.result(400, "手机号格式不正确");
        }
        if (!"Register".equals(sysType) && !"Login".equals(sysType) && !"Reset".equals(sysType)) {
            return MelreDorBackend.result(400, "未知的验证码类型");
        }
        boolean known = accounts.containsKey(phone);
        if ("Register".equals(sysType) && known) {
            return MelreDorBackend.result(409, "该手机号已注册");
        }
        if (!"Register".equals(sysType) && !known) {
            return MelreDorBackend.result(404, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(sysType + " " + phone, code);
        backend.server.log("SMS to " + phone + ": " + code);
        return MelreDorBackend.result(200, "验证码已发送");
    }

    /** True when vcode is the code last sent to phone for sysType; a code serves once. */
    private boolean useCode(String sysType, String phone, String vcode) {
        return vcode != null && codes.remove(sysType + " " + phone, vcode);
    }

    /** A new session: a fresh access token and a fresh refresh token for the next auto-login. */
    private Object session(String phone) {
        String refresh = token();
        refreshTokens.put(refresh, phone);
        return MelreDorBackend.ok(Json.of("userName", phone, "token", token(), "refreshToken", refresh));
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private Object register(String phone, String password, String vcode) {
        if (phone == null || accounts.containsKey(phone)) {
            return MelreDorBackend.result(409, "该手机号已注册");
        }
        if (password.isEmpty()) {
            return MelreDorBackend.result(400, "密码不能为空");
        }
        if (!useCode("Register", phone, vcode)) {
            return MelreDorBackend.result(401, "验证码错误");
        }
        accounts.put(phone, password);
        return session(phone);
    }

    private Object login(String phone, String password) {
        if (phone == null || !password.equals(accounts.get(phone))) {
            return MelreDorBackend.result(401, "账号或密码错误");
        }
        return session(phone);
    }

    private Object codeLogin(String phone, String vcode) {
        if (!useCode("Login", phone, vcode)) {
            return MelreDorBackend.result(401, "验证码错误");
        }
        return session(phone);
    }

    /** A refresh token serves once: the reply carries the next one. */
    private Object autoLogin(String refreshToken) {
        String phone = refreshToken == null ? null : refreshTokens.remove(refreshToken);
        if (phone == null) {
            return MelreDorBackend.result(401, "登录已过期,请重新登录");
        }
        return session(phone);
    }

    private Object reset(String phone, String vcode, String password) {
        if (password.isEmpty()) {
            return MelreDorBackend.result(400, "密码不能为空");
        }
        if (!useCode("Reset", phone, vcode)) {
            return MelreDorBackend.result(401, "验证码错误");
        }
        accounts.put(phone, password);
        return MelreDorBackend.result(200, "密码已重置");
    }

    private Object change(String phone, String oldPassword, String newPassword) {
        if (phone == null || !oldPassword.equals(accounts.get(phone))) {
            return MelreDorBackend.result(401, "原密码错误");
        }
        if (newPassword.isEmpty()) {
            return MelreDorBackend.result(400, "密码不能为空");
        }
        accounts.put(phone, newPassword);
        return MelreDorBackend.result(200, "密码已修改");
    }
}
