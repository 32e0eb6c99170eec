package com.cyvatix.mergeSdk.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;

import com.cyvatix.mergeSdk.CyvaTixSDK;
import com.cyvatix.mergeSdk.merge.param.PayParams;
import com.cyvatix.sdk.inner.base.LoginInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;
import testsupport.Game;
import testsupport.Statics;

/** The merge SDK's own jobs and rules, through CyvaTixSDK as the HG6KW plugin calls it. */
@RunWith(RobolectricTestRunner.class)
public class MergeSdkTest {
    private Device device;
    private Game game;
    private final CyvaTixSDK sdk = CyvaTixSDK.getInstance();

    @Before
    public void start() throws Exception {
        device = Device.start();
        game = new Game(device);
    }

    @After
    public void stop() {
        device.close();
        Statics.reset();
    }

    /** The merge settings name this test's user plugin. */
    private void withRecordingUser() {
        game.launch();
        // The loaded settings map is changed in place after launch; each caller answers the
        // permission request only afterwards, then checks that init succeeded.
        ConfigLoader.getInstance().getSDKParams(game.main).put("USER_PLUGIN", RecordingUser.class.getName());
    }

    private int count(String call) {
        // Counts exact matches only, so a call recorded with an argument, like postGiftCode:G1, is
        // not counted under its bare name.
        return Collections.frequency(RecordingUser.CALLS, call);
    }

    @Test
    public void callsReachTheUserMethodOfTheirNameAndLifecycleWaitsForInit() {
        withRecordingUser();
        // This is called before init has finished, so the pause must be held until then; the
        // counts after init show it arrives exactly once.
        CyvaTixSDK.getInstance().wdonPause(game.main);
        device.answerPermissions(true);
        assertTrue(game.initialised());
        assertEquals(1, count("onPause"));
        assertTrue(count("onResume") == 1 && count("onStart") == 1);
        assertEquals(0, count("onDestroy") + count("onRestart") + count("onStop"));
        CyvaTixSDK.getInstance().wdonStop(game.main);
        // step lets queued work run, and onPause staying at 1 shows the held calls are delivered
        // once, not replayed.
        device.step();
        assertEquals("the queue ran once", 1, count("onPause"));
        assertEquals(1, count("onStop"));
        CyvaTixSDK.getInstance().wdonRestart(game.main);
        CyvaTixSDK.getInstance().wdonCreate(game.main);
        CyvaTixSDK.getInstance().wdonDestroy(game.main);
        device.step();
        // onStart still at 1 shows wdonRestart does not also fire onStart; onCreate is only
        // required to have arrived.
        assertTrue(count("onRestart") == 1 && count("onDestroy") == 1 && count("onStart") == 1 && count("onCreate") > 0);

        CyvaTixSDK.getInstance().wdQueryAntiAddiction();
        CyvaTixSDK.getInstance().wdPostGiftCode("G1");
        CyvaTixSDK.getInstance().wdLogin("qq");
        CyvaTixSDK.getInstance().wdSwitchAcc();
        CyvaTixSDK.getInstance().wdRealName();
        CyvaTixSDK.getInstance().wdExit();
        device.step();
        // Each wd call reaches the plugin method of its matching name, with any argument recorded
        // after a colon; wdLogin's goes to loginCustom.
        assertTrue(RecordingUser.CALLS.containsAll(List.of("queryAntiAddiction", "postGiftCode:G1", "loginCustom:qq",
                "switchLogin", "realNameRegister", "exit")));
        // None of these calls, switchLogin and exit included, leads to a logout.
        assertEquals(0, count("logout"));
    }

    @Test
    public void getOrderReturnsTheServersOrderOnceLoggedIn() {
        withRecordingUser();
        device.answerPermissions(true);
        assertTrue(game.initialised());
        PayParams params = new PayParams();
        params.setPrice(6);
        params.setBuyNum(1);
        params.setRatio(10);
        params.setProductName("60 gems");
        assertEquals("not logged in yet", "", sdk.wdGetOrder(params));
        game.send("{\"evtName\":\"login\"}");
        assertTrue(game.serverSaw("merge: ysdk1:o1 logged in"));
        assertTrue(device.waitFor(() -> game.results.contains(4), 5000));
        String order = sdk.wdGetOrder(params);
        // The server's order ids start with US, and wdGetOrder also stores the id on the params it
        // was given.
        assertTrue(order, order.startsWith("US"));
        assertEquals(order, params.getOrderID());
    }

    @Test
    public void emergencyLoginSignsInWithAccountAndPassword() throws Exception {
        // Set before game.start, so the app reads it at startup; it turns login into the
        // account-and-password form typed into below.
        device.setMetaData("game_emergency", "true");
        game.start();
        assertTrue(game.initialised());
        game.send("{\"evtName\":\"login\"}");
        device.type("com_hg6kw_merge_sdk_login_et_account", "hero");
        device.type("com_hg6kw_merge_sdk_login_et_password", "pw1");
        device.tap("com_hg6kw_merge_sdk_login_enter");
        assertTrue(game.await("login", 0).getBoolean("isSuccess"));
        assertTrue(device.server.logLines().contains("merge: account hero created"));
        assertEquals("hero", MergeSdk.getInstance().loginList.get(0).getU());
    }

    @Test
    public void forcedUpdateDownloadsTheNewGame() {
        // isUpdateGame together with isUpdate makes the update forced; the optional test below
        // leaves isUpdate unset.
        device.server.set("merge.isUpdateGame", "1");
        device.server.set("merge.isUpdate", "1");
        device.server.set("merge.updateURL", "https://cdn.h5game.example/apk/security-2.apk");
        game.start();
        assertTrue(device.waitFor(() -> device.find("com_hg6kw_merge_sdk_update") != null, 5000));
        device.tap("com_hg6kw_merge_sdk_update");
        DownloadManager dm = (DownloadManager) game.main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("https://cdn.h5game.example/apk/security-2.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        game.send("{\"evtName\":\"login\"}");
        // A forced update blocks login: the update prompt is still shown instead of a login
        // screen.
        assertTrue("login asks for the update again", device.find("com_hg6kw_merge_sdk_update") != null);
        // The finished download must be handed to the installer as a content URI from the app's
        // file provider, with the package-archive type.
        assertTrue("the downloaded game goes to the installer", device.waitFor(() -> device.lines().contains("[intent] android.intent.action.VIEW "
                + "content://com.tencent.tmgp.wswhjzsgxx.fileprovider/download/security-2.apk application/vnd.android.package-archive"), 5000));
    }

    @Test
    public void optionalUpdateCanBeClosed() {
        device.server.set("merge.isUpdateGame", "1");
        device.server.set("merge.updateURL", "https://cdn.h5game.example/apk/security-2.apk");
        // sdkChannelID 2 selects the channel whose login screen the test then waits for; later
        // tests use it the same way.
        device.server.set("merge.sdkChannelID", "2");
        game.start();
        assertTrue(device.waitFor(() -> device.find("com_hg6kw_merge_sdk_can_canel") != null, 5000));
        device.tap("com_hg6kw_merge_sdk_can_canel");
        game.send("{\"evtName\":\"login\"}");
        assertTrue(device.waitFor(() -> device.find("一键注册") != null, 5000));
    }

    @Test
    public void refusedInitOffersARetry() {
        // With init set to 0 the server refuses init, result 2 follows, and login shows the
        // failure text with the button tapped below.
        device.server.set("merge.init", "0");
        game.start();
        assertTrue(device.waitFor(() -> game.results.contains(2), 5000));
        game.send("{\"evtName\":\"login\"}");
        assertTrue(device.find("未初始化成功:游戏未开放") != null);
        // The server is changed before the retry tap, so the retried init gets the good reply.
        device.server.set("merge.init", "1");
        device.server.set("merge.sdkChannelID", "2");
        device.tap("重试");
        assertTrue(game.initialised());
    }

    @Test
    public void anInitReplyThatIsNoJsonIsAFailure() {
        device.server.set("merge.init", "page");
        game.start();
        assertTrue(device.waitFor(() -> game.results.contains(2), 5000));
        assertFalse(game.results.contains(1));
    }

    @Test
    public void channelParamsWithACommaInAValueStillInitTheChannel() {
        device.server.set("merge.sdkChannelID", "2");
        // A comma inside a JSON string value must not split the channel parameters; the channel
        // still inits and shows its login.
        device.server.set("merge.channelParam", "{\"appid\":\"6001\",\"cpLoginKey\":\"ck6001\",\"notice\":\"hello, players\"}");
        game.start();
        assertTrue(game.initialised());
        game.send("{\"evtName\":\"login\"}");
        assertTrue("the channel SDK is initialised and shows its login", device.waitFor(() -> device.find("一键注册") != null, 5000));
    }

    @Test
    public void deviceIdIsKeptWhenThePhoneGivesNone() {
        game.launch();
        // With no device id from the phone, createUUID must still return the same value on every
        // call.
        shadowOf((android.telephony.TelephonyManager) game.main.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        String first = SDKTools.createUUID(game.main);
        assertEquals(first, SDKTools.createUUID(game.main));
    }

    @Test
    public void loginHistoryKeepsSixAccountsWithTheLatestLast() {
        game.launch();
        ArrayList<LoginInfo> list = new ArrayList<>();
        // Seven accounts go in and u1, the oldest, is dropped to leave six; re-adding u3 with a
        // new password moves it to the end instead of duplicating it.
        for (int i = 1; i <= 7; i++) {
            SDKTools.update_loginList(game.main, list, "u" + i, "p" + i);
        }
        SDKTools.update_loginList(game.main, list, "u3", "new");
        List<String> names = new ArrayList<>();
        for (LoginInfo info : SDKTools.getLoginListFromSharePreferences(game.main)) {
            // The pairs are read back from SharedPreferences, not from list, so this checks what
            // was saved.
            names.add(info.getU() + ":" + info.getP());
        }
        assertEquals(List.of("u2:p2", "u4:p4", "u5:p5", "u6:p6", "u7:p7", "u3:new"), names);
        assertFalse(names.contains("u1:p1"));
    }

    @Test
    public void savedPasswordsWithAColonACommaOrNothingComeBackWhole() {
        game.launch();
        ArrayList<LoginInfo> list = new ArrayList<>();
        // Passwords with a colon, a comma or nothing test the saved format: each must come back
        // whole, in insertion order.
        SDKTools.update_loginList(game.main, list, "u1", "a:b");
        SDKTools.update_loginList(game.main, list, "u2", "");
        SDKTools.update_loginList(game.main, list, "u3", "c,d");
        SDKTools.update_loginList(game.main, list, "u4", "p4");
        List<String> names = new ArrayList<>();
        for (LoginInfo info : SDKTools.getLoginListFromSharePreferences(game.main)) {
            names.add(info.getU() + "=" + info.getP());
        }
        assertEquals(List.of("u1=a:b", "u2=", "u3=c,d", "u4=p4"), names);
    }
}
