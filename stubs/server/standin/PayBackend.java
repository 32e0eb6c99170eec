/*
 * STAND-IN (not the real server): the own pay SDK's server at http://qd.example (port 80). It keeps accounts, SMS
 * codes (written to the server log instead of being sent), pay orders and serves the pay page, and checks each
 * request's sign = md5(fields sorted by name as k=v joined by & + the app's key). It is a billing stand-in: an order
 * stays unpaid unless a test's own call payOrders(true) says otherwise (no setting or session line can).
 */
package standin;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PayBackend {
    public static final String HOST = "qd.example";
    /** The one app the server knows: the appid and cpLoginKey that the merge server's pay reply hands on. */
    public static final String APP_ID = "6001";
    public static final String APP_KEY = "qd6001key";

    private static final class Account {
        final String name;
        final String uuid = UUID.randomUUID().toString();
        String pwd;
        String mobile = "";

        Account(String name, String pwd) {
            this.name = name;
            this.pwd = pwd;
        }
    }

    private static final class Order {
        final String id;
        final String total;
        final String product;
        boolean paid;

        Order(String id, String total, String product) {
            this.id = id;
            this.total = total;
            this.product = product;
        }
    }

    private final StandInServer server;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** mobile → last code sent; mobiles whose code was checked (for a password reset). */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Boolean> checked = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final AtomicInteger orderSeq = new AtomicInteger(100000);
    private final SecureRandom random = new SecureRandom();
    private volatile boolean paying;

    private PayBackend(StandInServer server) {
        this.server = server;
    }

    public static void register(StandInServer server) {
        PayBackend backend = new PayBackend(server);
        server.route(HOST, backend::handle);
        server.attach(backend);
    }

    /** For a test's own call only: orders asked about from now on count as paid. */
    public void payOrders(boolean paid) {
        paying = paid;
    }

    private StandInServer.Reply handle(StandInServer.Request req) throws Exception {
        Map<String, String> f = req.form();
        if ("GET".equals(req.method) && "/pay".equals(req.path)) {
            return page(orders.get(f.getOrDefault("order_id", "")));
        }
        if (!"POST".equals(req.method) || !"/".equals(req.path)) {
            return null;
        }
        if (!APP_ID.equals(f.get("appId")) || !sign(f).equals(f.get("sign"))) {
            server.log("qd: bad sign or unknown app " + f.get("appId"));
            return fail("签名错误");
        }
        String user = f.getOrDefault("username", "");
        String pwd = f.getOrDefault("pwd", "");
        String mobile = f.getOrDefault("mobile", "");
        String code = f.getOrDefault("code", "");
        Account acc = find(user);
        switch (f.getOrDefault("service", "")) {
            case "sdk.user.reg":
                return create(user, pwd, "");
            case "sdk.user.login":
                return acc != null && acc.pwd.equals(pwd) ? ok(login(acc)) : fail("账号或密码错误");
            case "sdk.user.code":
                if (!mobile.matches("1\\d{10}")) {
                    return fail("手机号格式错误");
                }
                String sent = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, sent);
                server.log("qd: sms code to " + mobile + ": " + sent);
                return ok(Json.of("mobile", mobile));
            case "sdk.user.checkUserMobileCode":
                if (!takeCode(mobile, code)) {
                    return fail("验证码错误");
                }
                checked.put(mobile, true);
                return ok(Json.of("mobile", mobile));
            case "sdk.user.mobileReg":
                if (byMobile(mobile) != null) {
                    return fail("手机号已绑定");
                }
                return takeCode(mobile, code) ? create(user, pwd, mobile) : fail("验证码错误");
            case "sdk.user.bindMobile":
                if (acc == null || byMobile(mobile) != null) {
                    return fail(acc == null ? "用户不存在" : "手机号已绑定");
                }
                if (!takeCode(mobile, code)) {
                    return fail("验证码错误");
                }
                acc.mobile = mobile;
                return ok(login(acc));
            case "sdk.user.updatePwd":
                if (acc == null || acc.mobile.isEmpty() || checked.remove(acc.mobile) == null || pwd.isEmpty()) {
                    return fail(acc == null ? "用户不存在" : "请先验证手机");
                }
                acc.pwd = pwd;
                return ok(Json.of("username", acc.name));
            case "sdk.pay.order":
                return order(f);
            case "sdk.pay.query":
                Order o = orders.get(f.getOrDefault("order_id", ""));
                if (o == null) {
                    return fail("订单不存在");
                }
                if (!o.paid && paying) {
                    o.paid = true;
                    server.log("qd: order " + o.id + " paid (a test's call)");
                }
                return o.paid ? ok(Json.of("order_id", o.id, "status", "paid")) : fail("订单未支付");
            default:
                return fail("未知服务");
        }
    }

    private StandInServer.Reply create(String user, String pwd, String mobile) {
        if (user.isEmpty() || pwd.isEmpty()) {
            return fail("用户名或密码为空");
        }
        if (find(user) != null) {
            return fail("用户名已存在");
        }
        Account acc = new Account(user, pwd);
        acc.mobile = mobile;
        accounts.put(user, acc);
        server.log("qd: account " + user + " created");
        return ok(login(acc));
    }

    private StandInServer.Reply order(Map<String, String> f) {
        String total = f.getOrDefault("total", "");
        double amount;
        try {
            amount = Double.parseDouble(total);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!(amount > 0)) {
            return fail("金额错误");
        }
        if (f.getOrDefault("orderNo", "").isEmpty()) {
            return fail("订单号为空");
        }
        Order o = new Order("QD" + orderSeq.incrementAndGet(), total, f.getOrDefault("productName", ""));
        orders.put(o.id, o);
        server.log("qd: order " + o.id + " for " + f.get("orderNo") + " of " + f.get("username") + ", " + total);
        return ok(Json.of("order_id", o.id, "pay_url", "http://" + HOST + "/pay?order_id=" + o.id));
    }

    private StandInServer.Reply page(Order o) {
        if (o == null) {
            return null;
        }
        String product = o.product.replace("&", "&amp;").replace("<", "&lt;");
        return StandInServer.Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付</title></head><body>"
                + "<h3>订单 " + o.id + "</h3><p>" + product + " — " + o.total + " 元</p>"
                + "<p>Stand-in pay page: no payment is made here. Close this page to return to the game.</p></body></html>");
    }

    private Account find(String nameOrMobile) {
        Account acc = accounts.get(nameOrMobile);
        return acc != null || nameOrMobile.isEmpty() ? acc : byMobile(nameOrMobile);
    }

    private Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (a.mobile.equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    private boolean takeCode(String mobile, String code) {
        return !code.isEmpty() && codes.remove(mobile, code);
    }

    private static Map<String, Object> login(Account acc) {
        return Json.of("username", acc.name, "uuid", acc.uuid, "mobile", acc.mobile, "sessionId", UUID.randomUUID().toString());
    }

    private static String sign(Map<String, String> form) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(form).entrySet()) {
            if (!"sign".equals(e.getKey())) {
                text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        byte[] d = MessageDigest.getInstance("MD5").digest((text + APP_KEY).getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : d) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static StandInServer.Reply ok(Map<String, Object> data) {
        return StandInServer.Reply.json(Json.of("state", Json.of("code", 1, "msg", "ok"), "data", data));
    }

    private static StandInServer.Reply fail(String msg) {
        return StandInServer.Reply.json(Json.of("state", Json.of("code", 0, "msg", msg), "data", Json.of()));
    }
}
