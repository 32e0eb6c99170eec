/*
 * STAND-IN (part of the MelreDor server): what the server asks of a logged-in player after login.
 *   gdapi.melredor.example/gameEvent/<event>: the game's role events, kept per player.
 *   gdapi.melredor.example/gameEvent/Ping: the heartbeat. Setting melredor.ping chooses the answer: 200 (default; the
 *     next ping after melredor.nextPing ms, default 180000), 302 (a message dialog; melredor.ping.closeFlag=true makes
 *     its button end the game) or 301 (a notice page).
 *   /v2/User/RealName: the real-name form; the ID card number must carry a valid check digit (GB 11643). With the
 *     setting melredor.realName=required, a player without a real name on file is asked for one at login
 *     (realNameFlag) and on each order.
 *   Pages: the H5 pay page (/pay/h5, which hands the player to WeChat or Alipay), the notice page and the customer
 *     service page on kf.support.example.
 */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MelreDorService {
    public static final String KF_HOST = "kf.support.example";
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s</title>"
            + "<script>function webViewErr(url){document.getElementById('err').textContent='无法打开 '+url;}</script>"
            + "</head><body><h3>%s</h3>%s<p id=\"err\"></p><button onclick=\"JavaBind.close()\">关闭</button></body></html>";

    private final MelreDorBackend backend;
    /** MelreDor user id -> the real name on file */
    private final Map<String, String> realNames = new ConcurrentHashMap<>();
    /** MelreDor user id -> the last role event */
    private final Map<String, String> roles = new ConcurrentHashMap<>();

    public MelreDorService(MelreDorBackend backend) {
        this.backend = backend;
        backend.on("/gameEvent/Ping", (req, form) -> ping(form));
        for (String event : new String[] {"createRole", "enterGame", "upgrade"}) {
            backend.on("/gameEvent/" + event, (req, form) -> event(event, form));
        }
        backend.on("/v2/User/RealName", (req, form) -> realName(form));
        backend.on("/pay/h5", (req, form) -> StandInServer.Reply.html(String.format(PAGE, "支付", "订单 " + form.get("orderId"),
                "<p><a href=\"weixin://wap/pay?orderId=" + form.get("orderId") + "\">微信支付</a></p>"
                        + "<p><a href=\"alipays://platformapi/startApp?appId=20000067&orderId=" + form.get("orderId") + "\">支付宝</a></p>")));
        backend.on("/notice/ping", (req, form) -> StandInServer.Reply.html(String.format(PAGE, "公告", "系统公告",
                "<p>服务器将于今晚 24:00 维护。</p>")));
        backend.server.route(KF_HOST, req -> req.path.equals("/") ? StandInServer.Reply.html(String.format(PAGE, "客服中心", "客服中心",
                "<p>" + req.form().get("roleName") + " (" + req.form().get("serverName") + ")</p><input type=\"file\" accept=\"image/*\">")) : null);
        backend.server.attach(this);
    }

    /** 1 when the server asks this player for a real name first. */
    int realNameFlag(String userId) {
        return "required".equals(backend.server.setting("melredor.realName", "")) && !realNames.containsKey(userId) ? 1 : 0;
    }

    private String player(Map<String, String> form) {
        return backend.server.part(MelreDorGame.class).userOf(form.get("accessToken"));
    }

    private Object event(String event, Map<String, String> form) {
        String userId = player(form);
        if (userId == null) {
            return MelreDorBackend.result(401, "请先登录");
        }
        roles.put(userId, form.get("roleName") + " (" + form.get("roleId") + ")");
        backend.server.log("melredor: " + event + " of user " + userId + ": role " + roles.get(userId) + " level "
                + form.get("roleLevel") + " on " + form.get("serverName"));
        return MelreDorBackend.result(200, "ok");
    }

    private Object ping(Map<String, String> form) {
        String userId = player(form);
        if (userId == null) {
            return MelreDorBackend.result(401, "请先登录");
        }
        backend.server.log("melredor: ping of user " + userId + ", role " + form.get("roleName") + " (" + form.get("roleId") + ")");
        switch (backend.server.setting("melredor.ping", "200")) {
            case "302":
                return Json.of("result", 302, "msg", "服务器维护中，请稍后再来", "data",
                        Json.of("title", "停服维护", "closeFlag", Boolean.parseBoolean(backend.server.setting("melredor.ping.closeFlag", "false"))));
            case "301":
                return Json.of("result", 301, "msg", "notice", "data",
                        Json.of("url", "https://" + MelreDorBackend.HOST + "/notice/ping", "title", "系统公告"));
            default:
                return MelreDorBackend.ok(Json.of("nextPing", Long.parseLong(backend.server.setting("melredor.nextPing", "180000"))));
        }
    }

    private Object realName(Map<String, String> form) {
        String userId = player(form);
        if (userId == null) {
            return MelreDorBackend.result(401, "请先登录");
        }
        String name = form.getOrDefault("fullName", "");
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,20}")) {
            return MelreDorBackend.result(400, "姓名格式不正确");
        }
        if (!validIdCard(form.getOrDefault("idCard", ""))) {
            return MelreDorBackend.result(400, "身份证号码有误");
        }
        realNames.put(userId, name);
        backend.server.log("melredor: user " + userId + " verified as " + name);
        return MelreDorBackend.result(200, "实名认证成功");
    }

    /** 18 characters, the last a check digit over the first 17 (weights 2^(17-i) mod 11). */
    static boolean validIdCard(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
