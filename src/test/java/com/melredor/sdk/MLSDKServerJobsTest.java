package com.melredor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.melredor.NetMessageActivity;
import com.melredor.download.MLUpdatePackage;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Json;
import standin.MelreDorBackend;
import start.Device;
import testsupport.Game;
import testsupport.Statics;

/** What the MelreDor server drives through MLSDK: the init answers, role events and the heartbeat, the login answer, the
 * guest warning. */
@RunWith(RobolectricTestRunner.class)
public class MLSDKServerJobsTest {
    private Device device;

    @Before
    public void start() throws Exception {
        device = Device.start();
    }

    @After
    public void stop() {
        device.close();
        Statics.reset();
    }

    private long count(String text) {
        return device.server.logLines().stream().filter(l -> l.contains(text)).count();
    }

    private boolean shows(String text) {
        return device.waitFor(() -> device.find(text) != null, 5000);
    }

    @Test
    public void refusedInitShowsTheServersMessageAndRetries() throws Exception {
        device.server.set("melredor.init", "503");
        new Game(device).launch(false);
        // The dialog carries the server's refusal code, and retry stays possible.
        assertTrue(device.waitFor(() -> device.lines().contains("[dialog]: 初始化失败 | init fail：init refused code:503 | 退出 | 重试"), 5000));
        device.server.set("melredor.init", "200");
        device.tap("重试");
        // A public key appears only after the retried init succeeds.
        assertTrue(device.waitFor(() -> MLSDK.getInstance().getPublicKey() != null, 5000));
        assertEquals(null, device.find("初始化失败"));
    }

    /** The downloaded apk stays for its own url only: a newer update url downloads its apk; the download's observer
     * ends with the download. */
    @Test
    public void updateAnswerDownloadsTheNewApkWithItsProgress() throws Exception {
        // A 301 init answer offers the update.
        device.server.set("melredor.init", "301");
        new Game(device).launch(false);
        assertTrue(shows("立即更新"));
        device.tap("立即更新");
        assertTrue(device.waitFor(() -> device.lines().stream().anyMatch(l -> l.startsWith("[download] done, 3146043 bytes")), 5000));
        // One of the progress steps the dialog must have shown, in whole megabytes and whole
        // percent.
        assertTrue(device.lines().contains("[dialog]: 正在更新 | 33% | 1M/3M"));
        assertTrue(device.waitFor(() -> device.find("正在更新") == null, 2000));
        File apk = new File(android.os.Environment.getExternalStoragePublicDirectory("Download"), "security-update.apk");
        assertEquals(3146043, apk.length());
        // No observer stays on the downloads uri once the download is done.
        assertTrue(shadowOf(device.app.getContentResolver()).getContentObservers(MLUpdatePackage.CONTENT_URI).isEmpty());

        // A url different from the kept apk's downloads again instead of reusing it.
        device.run(() -> MLSDK.getInstance().updatePackage.GoUpdatePackage("https://cdn.h5game.example/apk/security-update-2.apk"));
        assertTrue(device.waitFor(() -> device.lines().stream().anyMatch(l -> l.startsWith("[download] done, 3146043 bytes: https://cdn.h5game.example/apk/security-update-2.apk")), 5000));
    }

    /** A login on a one-digit channel whose VerifyChannel answer has no object as extData gives the game its token. */
    @Test
    public void loginOnAOneDigitChannelWithoutExtData() throws Exception {
        Game p = new Game(device).launch();
        // The channel is set after launch and before login, so the login uses the one-digit
        // channel.
        MLSDK.getInstance().getSDKParams().put("ML_Channel", "5");
        // Here extData is a string, not an object, and the login must still succeed.
        device.server.part(MelreDorBackend.class).on("/v2/User/VerifyChannel", (req, form) -> Json.of("result", 200, "msg", "ok",
                "data", Json.of("userId", "30001", "chUserId", form.get("ch_uid"), "userToken", "ut1", "accessToken", "at1", "extData", "none")));
        JSONObject login = p.login();
        assertTrue(login.getBoolean("isSuccess"));
        assertEquals("ut1", login.getString("token"));
    }

    /** enterGame goes to the event host and starts the heartbeat, which pings at the server's nextPing; the server's
     * other answers open its notice (301) or a message (302), whose button ends the game when closeFlag is set. */
    @Test
    public void roleEventStartsTheHeartbeatThatTheServerSteers() throws Exception {
        Game p = new Game(device).launch();
        p.login();
        device.server.set("melredor.nextPing", "300");
        MLSDK.getInstance().pingInterval = 300; // as the last session's nextPing left it
        p.role("enterGame");
        assertTrue(p.serverLogged("melredor: enterGame of user 30001: role Hero (r1) level 3 on S1", 5000));
        // At least three successful pings must come within 5 s.
        assertTrue(device.waitFor(() -> count("gameEvent/Ping -> 200 {\"result\":200") >= 3, 5000));

        device.server.set("melredor.ping", "301");
        assertTrue(device.waitFor(() -> device.current() instanceof NetMessageActivity, 5000));
        device.server.set("melredor.ping", "302");
        // This is checked with no wait, so the 301 answer's notice line must already be logged.
        assertTrue(device.lines().contains("[activity] com.melredor.NetMessageActivity: 系统公告 | 关闭 | page https://api.melredor.example/notice/ping"));
        assertTrue(shows("确定"));
        device.tap("确定");
        // Without closeFlag, the message button leaves the game running.
        assertFalse(device.exited());

        device.server.set("melredor.ping.closeFlag", "true");
        // With closeFlag set, the message shows a different button, and that button ends the game.
        assertTrue(shows("退出游戏"));
        assertTrue(device.lines().contains("[dialog]: 停服维护 | 服务器维护中，请稍后再来 | 退出游戏"));
        device.tap("退出游戏");
        assertTrue(device.exited());
    }

    /** The guest warning follows VerifyChannel's guestFlag only on a channel ending in 33. */
    @Test
    public void guestWarningOnAChannelEndingIn33() throws Exception {
        Game p = new Game(device).launch();
        MLSDK.getInstance().getSDKParams().put("ML_Channel", "1033");
        device.server.set("melredor.guest", "1");
        p.login();
        assertTrue(shows("知道了"));
        assertNotNull(device.find("您正在使用游客账号，更换设备或清除数据后将无法找回，请尽快绑定手机"));
        device.tap("知道了");
        // Tapping the button removes the warning.
        assertEquals(null, device.find("游客账号"));
    }
}
