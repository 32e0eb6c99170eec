/*
 * STAND-IN for the CyvaTix merge servers (https://us*.gamesdk.example/<endpoint>/<gameId>/<channel>/<sub>): JSON
 * POSTs signed with AUTH6KW = md5(path without the leading "/" + body + game key), answered with
 * {"code":1 (ok) or 0,"msg":...,"data":{...}}. It keeps its users (one for each channel account, or an account and
 * password for the account sign-in), their tokens, orders and roles in memory; a channel login is checked with the
 * channel's own server.
 * Settings: merge.gameKey (the key of game merge.gameId), merge.init (0 refuses init, page answers an error page
 * instead of JSON), merge.sdkChannelID (the channel the init reply names: 2 is the own channel SDK),
 * merge.paySdkChannelID (the pay reply's channel: on merge channel 15 anything but 15 is the own pay SDK),
 * merge.isCheckAccountPwd, merge.isUpdate / merge.isUpdateGame / merge.updateURL (the update dialogs),
 * merge.usExtension (the pay reply's usExtension when it names channel 15), merge.channelParam (the JSON text of the
 * init reply's extension: the channel's appid and keys).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class MergeBackend {
    /** The app id and keys the merge server hands the channel SDK (init) and the own pay SDK (pay). */
    static final String CHANNEL_PARAM = Json.write(Json.of("appid", "6001", "cpLoginKey", "ck6001", "cpPayKey", "cp6001"));

    private static final class User {
        final int userID;
        final String sdkUserID;
        final String username;
        final String password;
        volatile String token = "";

        User(int userID, String sdkUserID, String username, String password) {
            this.userID = userID;
            this.sdkUserID = sdkUserID;
            this.username = username;
            this.password = password;
        }
    }

    private final StandInServer server;
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<>();
    private final AtomicInteger next = new AtomicInteger(20001);

    public MergeBackend(StandInServer server) {
        this.server = server;
        server.route("*.gamesdk.example", this::handle);
        server.attach(this);
    }

    /** The merge user id of a login token, or null (the MelreDor server checks logins so). */
    public String userOfToken(String token) {
        for (User u : users.values()) {
            if (!u.token.isEmpty() && u.token.equals(token)) {
                return String.valueOf(u.userID);
            }
        }
        return null;
    }

    private static StandInServer.Reply reply(int code, String msg, Object data) {
        return StandInServer.Reply.json(Json.of("code", code, "msg", msg, "data", data));
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private StandInServer.Reply handle(StandInServer.Request req) throws Exception {
        String[] path = req.path.substring(1).split("/");
        if (path.length != 4 || !req.host.equals(path[0] + ".gamesdk.example")) {
            return null;
        }
        String key = server.setting("merge.gameKey", "cyvatix-game-key-6001");
        if (!path[1].equals(server.setting("merge.gameId", "6001"))
                || !MelreDorBackend.md5(req.path.substring(1) + req.text() + key).equals(req.header("AUTH6KW"))) {
            server.log("merge: AUTH6KW mismatch on " + req.path);
            return reply(0, "签名错误", null);
        }
        Map<String, Object> body = req.json();
        switch (path[0]) {
            case "usinit":
                return init(path[3]);
            case "ussignin":
                return signIn(str(body, "user"), str(body, "pwd"));
            case "uslogin":
                return login(str(body, "extension"));
            case "uspay":
                return pay(body);
            case "usorder":
                return mergeOrder(body);
            case "uscheckpay":
                return checkPay(body);
            case "usrole":
                return role(body);
            default:
                return null;
        }
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private StandInServer.Reply init(String sub) {
        if (server.setting("merge.init", "1").equals("0")) {
            return reply(0, "游戏未开放", null);
        }
        if (server.setting("merge.init", "1").equals("page")) {
            return StandInServer.Reply.html("<html><body>502 Bad Gateway</body></html>");
        }
        Map<String, Object> data = Json.of("sdkChannelID", Integer.parseInt(server.setting("merge.sdkChannelID", "15")),
                "subChannelId", sub, "extension", base64(server.setting("merge.channelParam", CHANNEL_PARAM)),
                "isCheckAccountPwd", server.setting("merge.isCheckAccountPwd", "0"),
                "isUpdate", server.setting("merge.isUpdate", ""), "isUpdateGame", server.setting("merge.isUpdateGame", ""));
        if (!server.setting("merge.updateURL", "").isEmpty()) {
            data.put("updateURL", base64(server.setting("merge.updateURL", "")));
        }
        return reply(1, "ok", data);
    }

    private Map<String, Object> tokenData(User u, boolean created, String extension) {
        u.token = Long.toHexString(Double.doubleToLongBits(Math.random())) + Integer.toHexString(u.userID);
        return Json.of("userID", u.userID, "sdkUserID", u.sdkUserID, "username", u.username, "sdkUserName", u.username,
                "token", u.token, "isReg", created ? 1 : 0, "isNextDayLogin", 0, "extension", extension);
    }

    /** The account sign-in: a known account needs its password; a new one is created. */
    private StandInServer.Reply signIn(String user, String pwd) {
        if (user.isEmpty() || pwd.isEmpty()) {
            return reply(0, "账号或密码为空", null);
        }
        User u = users.get("acc:" + user);
        boolean created = u == null;
        if (created) {
            u = new User(next.getAndIncrement(), user, user, pwd);
            users.put("acc:" + user, u);
        } else if (!u.password.equals(pwd)) {
            return reply(0, "密码错误", null);
        }
        String extension = Json.write(Json.of("user", user, "pwd", pwd, "sdkChannelID", 15, "subChannelId", "1",
                "param", base64(CHANNEL_PARAM)));
        server.log("merge: account " + user + (created ? " created" : " signed in"));
        return reply(1, "ok", tokenData(u, created, extension));
    }

    /** A channel login: the own channel SDK's session is checked with its server; a YSDK login needs its open id and token. */
    private StandInServer.Reply login(String extension) {
        Map<String, Object> ext;
        try {
            ext = Json.object(extension);
        } catch (IllegalArgumentException e) {
            return reply(0, "登录数据错误", null);
        }
        String account;
        if (ext.containsKey("uid")) {
            ChannelBackend channel = server.part(ChannelBackend.class);
            if (!channel.isSession(str(ext, "uid"), str(ext, "token"))) {
                return reply(0, "渠道登录校验失败", null);
            }
            account = "channel:" + str(ext, "uid");
        } else if (!str(ext, "open_id").isEmpty() && !str(ext, "accessToken").isEmpty()) {
            account = "ysdk" + str(ext, "platform") + ":" + str(ext, "open_id");
        } else {
            return reply(0, "登录数据错误", null);
        }
        User u = users.get(account);
        boolean created = u == null;
        if (created) {
            String sdkUserID = account.substring(account.indexOf(':') + 1);
            u = new User(next.getAndIncrement(), sdkUserID, ext.containsKey("username") ? str(ext, "username") : sdkUserID, "");
            users.put(account, u);
        }
        server.log("merge: " + account + " logged in as user " + u.userID);
        return reply(1, "ok", tokenData(u, created, ""));
    }

    private User byToken(Map<String, Object> body) {
        String id = userOfToken(str(body, "token"));
        for (User u : users.values()) {
            if (String.valueOf(u.userID).equals(id)) {
                return u;
            }
        }
        return null;
    }

    private StandInServer.Reply pay(Map<String, Object> body) {
        User u = byToken(body);
        if (u == null) {
            return reply(0, "令牌校验失败", null);
        }
        if (((Number) body.getOrDefault("money", 0)).doubleValue() <= 0) {
            return reply(0, "金额错误", null);
        }
        String orderID = "US" + next.getAndIncrement();
        orders.put(orderID, body);
        int payChannel = Integer.parseInt(server.setting("merge.paySdkChannelID", "15"));
        String usExtension = payChannel == 15 ? server.setting("merge.usExtension", "") : base64(Json.write(Json.of("appid",
                PayBackend.APP_ID, "cpLoginKey", PayBackend.APP_KEY, "cpPayKey", PayBackend.APP_KEY)));
        server.log("merge: order " + orderID + " for user " + u.userID + ": " + body.get("productName") + " " + body.get("total")
                + " fen, pay channel " + payChannel);
        return reply(1, "ok", Json.of("orderID", orderID, "extension", str(body, "extension"), "usExtension", usExtension,
                "sdkChannelID", payChannel, "subChannelId", str(body, "subChannelID"),
                "notifyUrl", base64("https://uscheckpay.gamesdk.example/notify/" + orderID)));
    }

    /** A merge order (an order of this server, given by its id) with its goods, for the pay that brings only the id. */
    private StandInServer.Reply mergeOrder(Map<String, Object> body) {
        if (byToken(body) == null) {
            return reply(0, "令牌校验失败", null);
        }
        Map<String, Object> o = orders.get(str(body, "orderInfo"));
        if (o == null) {
            return reply(0, "订单不存在", null);
        }
        return reply(1, "ok", Json.of("extension", str(o, "extension"), "productID", str(o, "productID"),
                "productName", str(o, "productName"), "money", str(o, "money").replaceAll("\\.0+$", ""),
                "nums", str(o, "nums"), "roleID", str(o, "roleID"), "roleName", str(o, "roleName"),
                "roleLevel", str(o, "roleLevel"), "serverID", str(o, "serverID"), "serverName", str(o, "serverName"),
                "sdkChannelID", Integer.parseInt(server.setting("merge.paySdkChannelID", "15")), "subChannelId", str(o, "subChannelID"),
                "usExtension", "", "payLevel", str(o, "payLevel"), "notifyUrl", base64("https://uscheckpay.gamesdk.example/notify")));
    }

    /** The pay check: an order of this server; paid when the channel reports a pay state of 0. */
    private StandInServer.Reply checkPay(Map<String, Object> body) {
        Map<String, Object> o = orders.get(str(body, "orderID"));
        if (o == null) {
            return reply(0, "订单不存在", null);
        }
        int payResult = 0;
        String ext = str(body, "extension");
        if (ext.startsWith("{") && "0".equals(str(Json.object(ext), "payState"))) {
            payResult = 1;
        }
        server.log("merge: order " + body.get("orderID") + " checked, payResult " + payResult);
        return reply(1, "ok", Json.of("payResult", payResult, "total", str(o, "total")));
    }

    private StandInServer.Reply role(Map<String, Object> body) {
        User u = byToken(body);
        if (u == null) {
            return reply(0, "令牌校验失败", null);
        }
        server.log("merge: role " + body.get("roleName") + " (" + body.get("roleID") + ") level " + body.get("roleLevel")
                + " on " + body.get("serverName") + ", data type " + body.get("dataType") + ", user " + u.userID);
        return reply(1, "ok", null);
    }
}
