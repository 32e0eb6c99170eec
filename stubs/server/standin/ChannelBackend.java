/*
 * STAND-IN (not the real server): the server of the own channel SDK (com.cyvatix.sdk), host channel.cyvatix.example,
 * as named by SERVER_URL in the SDK's assets/cyvatix_channel_config.properties. Accounts, sessions, orders and roles
 * are kept in memory; every answer comes from what was sent. Form POSTs answered with
 * {"state":{"code":1 (ok) or 0,"msg":...},"data":{...}}:
 *   user/register (username, password), user/login (username, password -> uid, token, extension),
 *   pay/order (uid, token, the game's pay fields -> order_id, payData: an unsigned Alipay order string; the order
 *   stays unpaid), role/upload (uid, token, role fields), notice/list (-> notices [{id, content}]);
 * and GET web/{user,game,news,gift,service}?uid= : the floating menu's pages.
 * Setting: channel.notice, the HTML of the current notice (another text is another notice).
 */
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ChannelBackend {
    public static final String HOST = "channel.cyvatix.example";
    private static final String DEFAULT_NOTICE = "<h3>公告</h3><p>欢迎来到游戏！</p>";

    private static final class Account {
        final String uid;
        final String username;
        final String password;
        volatile String token = "";

        Account(String uid, String username, String password) {
            this.uid = uid;
            this.username = username;
            this.password = password;
        }
    }

    private final StandInServer server;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final AtomicInteger next = new AtomicInteger(10001);

    private ChannelBackend(StandInServer server) {
        this.server = server;
    }

    public static void register(StandInServer server) {
        ChannelBackend backend = new ChannelBackend(server);
        server.route(HOST, backend::handle);
        server.attach(backend);
    }

    private StandInServer.Reply handle(StandInServer.Request req) {
        Map<String, String> f = req.form();
        switch (req.path) {
            case "/user/register":
                return register(f);
            case "/user/login":
                return login(f);
            case "/pay/order":
                return order(f);
            case "/role/upload":
                return role(f);
            case "/notice/list":
                String content = server.setting("channel.notice", DEFAULT_NOTICE);
                Object notice = Json.of("id", "n" + Integer.toHexString(content.hashCode()), "content", content);
                return ok("", Json.of("notices", Collections.singletonList(notice)));
            default:
                return req.path.startsWith("/web/") ? page(req.path.substring(5), f.getOrDefault("uid", "")) : null;
        }
    }

    private static StandInServer.Reply ok(String msg, Object data) {
        return StandInServer.Reply.json(Json.of("state", Json.of("code", 1, "msg", msg), "data", data));
    }

    private static StandInServer.Reply fail(String msg) {
        return StandInServer.Reply.json(Json.of("state", Json.of("code", 0, "msg", msg)));
    }

    private StandInServer.Reply register(Map<String, String> f) {
        String username = f.getOrDefault("username", "");
        String password = f.getOrDefault("password", "");
        if (username.isEmpty() || password.isEmpty()) {
            return fail("账号和密码不能为空");
        }
        Account account = new Account(String.valueOf(next.getAndIncrement()), username, password);
        if (accounts.putIfAbsent(username, account) != null) {
            return fail("账号已存在");
        }
        server.log("channel: registered " + username + " as uid " + account.uid);
        return ok("注册成功", Json.of("uid", account.uid, "username", username));
    }

    private StandInServer.Reply login(Map<String, String> f) {
        Account account = accounts.get(f.getOrDefault("username", ""));
        if (account == null) {
            return fail("账号不存在");
        }
        if (!account.password.equals(f.get("password"))) {
            return fail("密码错误");
        }
        account.token = UUID.randomUUID().toString().replace("-", "");
        String extension = Json.write(Json.of("uid", account.uid, "username", account.username, "token", account.token));
        server.log("channel: " + account.username + " logged in");
        return ok("登录成功", Json.of("uid", account.uid, "username", account.username, "token", account.token,
                "extension", extension));
    }

    /** True when the uid and token are a session this server gave (the merge server checks channel logins so). */
    public boolean isSession(String uid, String token) {
        return session(Map.of("uid", uid, "token", token)) != null;
    }

    /** The account whose uid and session token were sent, or null. */
    private Account session(Map<String, String> f) {
        for (Account a : accounts.values()) {
            if (a.uid.equals(f.get("uid")) && !a.token.isEmpty() && a.token.equals(f.get("token"))) {
                return a;
            }
        }
        return null;
    }

    private StandInServer.Reply order(Map<String, String> f) {
        Account account = session(f);
        if (account == null) {
            return fail("登录已失效");
        }
        double price;
        try {
            price = Double.parseDouble(f.getOrDefault("price", ""));
        } catch (NumberFormatException e) {
            price = 0;
        }
        if (price <= 0) {
            return fail("金额错误");
        }
        String orderId = "CX" + next.getAndIncrement();
        String amount = String.format("%.2f", price);
        String biz = Json.write(Json.of("out_trade_no", orderId, "total_amount", amount, "subject", f.getOrDefault("goodsName", "")));
        // The order string carries only app_id, biz_content, charset, method and version; Alipay's
        // app-pay order strings also need sign, sign_type and timestamp, so Alipay would not take
        // this one as it stands.
        String payData = "app_id=" + f.getOrDefault("appid", "") + "&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8)
                + "&charset=utf-8&method=alipay.trade.app.pay&version=1.0";
        orders.put(orderId, f);
        server.log("channel: order " + orderId + " created for uid " + account.uid + ": " + f.get("goodsName") + " " + amount
                + " (cp order " + f.get("cpOrderID") + ", unpaid)");
        return ok("", Json.of("order_id", orderId, "payData", payData));
    }

    private StandInServer.Reply role(Map<String, String> f) {
        Account account = session(f);
        if (account == null) {
            return fail("登录已失效");
        }
        server.log("channel: role " + f.get("roleName") + " (" + f.get("roleID") + ") level " + f.get("roleLevel") + " on "
                + f.get("serverName") + " uploaded for uid " + account.uid + " (type " + f.get("dataType") + ")");
        return ok("", Json.of());
    }

    private StandInServer.Reply page(String name, String uid) {
        String title;
        switch (name) {
            case "user":
                String who = "";
                for (Account a : accounts.values()) {
                    who = a.uid.equals(uid) ? a.username : who;
                }
                title = "用户中心 " + who;
                break;
            case "game":
                title = "游戏";
                break;
            case "news":
                title = "资讯";
                break;
            case "gift":
                title = "礼包";
                break;
            case "service":
                title = "客服";
                break;
            default:
                return null;
        }
        return StandInServer.Reply.html("<html><body><h2>" + title + "</h2></body></html>");
    }
}
