/*
 * STAND-IN (part of the MelreDor server): the endpoints the game's login and pay pass through.
 *   /v2/User/VerifyChannel: the channel login (ch_uid, ch_token of the merge server) is checked with the merge
 *     server; the player gets a MelreDor user, a userToken for the game and an accessToken for later calls.
 *   /v2/Pay/Order: an order for a logged-in player (accessToken). Setting melredor.order: 200 (default), 301 (the
 *     order is paid on the H5 pay page, payUrl) or another result code (refused).
 *   Setting melredor.guest=1: VerifyChannel marks the player a guest (guestFlag). The real-name flag of both comes
 *     from MelreDorService.
 */
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class MelreDorGame {
    private final MelreDorBackend backend;
    /** accessToken -> MelreDor user id */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> usersOfChannel = new ConcurrentHashMap<>();
    private final AtomicInteger next = new AtomicInteger(30001);

    public MelreDorGame(MelreDorBackend backend) {
        this.backend = backend;
        backend.on("/v2/User/VerifyChannel", (req, form) -> verify(form));
        backend.on("/v2/Pay/Order", (req, form) -> order(form));
        backend.server.attach(this);
    }

    /** The MelreDor user of an accessToken, or null. */
    public String userOf(String accessToken) {
        return accessToken == null ? null : sessions.get(accessToken);
    }

    private Object verify(Map<String, String> form) {
        MergeBackend merge = backend.server.part(MergeBackend.class);
        String chUser = merge.userOfToken(form.get("ch_token"));
        if (chUser == null || !chUser.equals(form.get("ch_uid"))) {
            return MelreDorBackend.result(401, "渠道验证失败");
        }
        String userId = usersOfChannel.computeIfAbsent(chUser, k -> String.valueOf(next.getAndIncrement()));
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        sessions.put(accessToken, userId);
        backend.server.log("melredor: channel user " + chUser + " verified as user " + userId);
        return MelreDorBackend.ok(Json.of("userId", userId, "chUserId", chUser,
                "userToken", "ut" + UUID.randomUUID().toString().replace("-", ""), "accessToken", accessToken,
                "realNameFlag", backend.server.part(MelreDorService.class).realNameFlag(userId),
                "guestFlag", Integer.parseInt(backend.server.setting("melredor.guest", "0")), "extData", Json.of("uid", chUser)));
    }

    private Object order(Map<String, String> form) {
        String userId = userOf(form.get("accessToken"));
        if (userId == null) {
            return MelreDorBackend.result(401, "请先登录");
        }
        int amount;
        try {
            amount = Integer.parseInt(form.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return MelreDorBackend.result(400, "金额错误");
        }
        if (backend.server.part(MelreDorService.class).realNameFlag(userId) == 1) {
            return Json.of("result", 200, "msg", "请先完成实名认证", "realNameFlag", 1);
        }
        String answer = backend.server.setting("melredor.order", "200");
        if (!answer.equals("200") && !answer.equals("301")) {
            return MelreDorBackend.result(Integer.parseInt(answer), "下单失败");
        }
        String orderId = "ML" + next.getAndIncrement();
        backend.server.log("melredor: order " + orderId + " for user " + userId + ": " + form.get("productName") + " " + amount + " fen");
        if (answer.equals("301")) {
            return Json.of("result", 301, "msg", "h5", "data", Json.of("orderId", orderId, "payUrl", "/pay/h5?orderId=" + orderId));
        }
        return Json.of("result", 200, "msg", "ok", "realNameFlag", 0,
                "data", Json.of("orderId", orderId, "extData", form.getOrDefault("orderExt", "")));
    }
}
