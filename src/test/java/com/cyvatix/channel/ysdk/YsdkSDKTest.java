package com.cyvatix.channel.ysdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvatix.mergeSdk.merge.param.PayParams;
import com.tencent.ysdk.api.YSDKApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;
import testsupport.Game;
import testsupport.Statics;

/** The game's jobs through the merge SDK's default route: the YSDK channel, with the YSDK and merge stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class YsdkSDKTest {
    /**
     * A fresh device for each test. tearDown also resets statics, so state from one test does not
     * reach the next.
     */
    private Device device;
    /** The game's side; its results are the codes MLSDK hands its listeners (1 init, 2 init failed, 10 paid, 11 pay failed). */
    private Game game;

    @Before
    public void setUp() throws Exception {
        device = Device.start();
        game = new Game(device);
    }

    @After
    public void tearDown() {
        device.close();
        Statics.reset();
    }

    private void launch() {
        game.start();
        // Waits for either init result (1 ok, 2 failed), so tests that expect a failed init can
        // use it too.
        assertTrue(device.waitFor(() -> game.results.contains(1) || game.results.contains(2), 5000));
    }

    private boolean shown(String text) {
        return device.waitFor(() -> device.find(text) != null, 10000);
    }

    /** JS login, answered by a tap on the chooser's button; returns the login reply. */
    private JSONObject login(String button) throws Exception {
        // Counts JS messages before sending, so await reads only a reply that arrives after this
        // point.
        int from = game.js.size();
        game.send("{\"evtName\":\"login\"}");
        assertTrue(shown(button));
        device.tap(button);
        return game.await("login", from);
    }

    private void pay(int fen) {
        game.send("{\"evtName\":\"pay\",\"productId\":\"p1\",\"productName\":\"gems\",\"productDesc\":\"gems\",\"price\":" + fen
                + ",\"serverID\":\"s1\",\"serverName\":\"S1\",\"roleID\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":10,"
                + "\"vip\":\"0\",\"extension\":\"cp-1\"}");
    }

    /** Logs in with QQ and pays 6 yuan; the merge server's pay reply gives the balance in fen (none: a straight recharge). */
    private void loginAndPay(Integer balance) throws Exception {
        if (balance != null) {
            // The balance is in fen, and the extension is a JSON string.
            device.server.set("merge.usExtension", "{\"money\":" + balance + ",\"turn\":\"1\"}");
        }
        launch();
        login("QQ登录");
        // 600 fen is 6 yuan, shown as 6.0元.
        pay(600);
    }

    @Test
    public void qqLoginReachesTheGameAndLogoutTellsIt() throws Exception {
        launch();
        JSONObject login = login("QQ登录");
        assertTrue(login.getBoolean("isSuccess"));
        // The first account logged by the merge server is ysdk1.
        assertTrue(game.serverLogged("merge: ysdk1:", 10000));
        assertTrue(device.toasts().contains("QQ授权成功"));
        // Counted before logout, so the earlier login reply is not mistaken for the answer.
        int from = game.js.size();
        game.send("{\"evtName\":\"logout\"}");
        game.await("outSwitch", from);
        assertTrue(device.toasts().contains("登出成功"));
    }

    @Test
    public void switchAccountSignsInAgainWithWeChat() throws Exception {
        launch();
        login("QQ登录");
        int from = game.js.size();
        game.send("{\"evtName\":\"switchAccount\"}");
        assertTrue(shown("微信登录"));
        device.tap("微信登录");
        assertTrue(game.await("login", from).getBoolean("isSuccess"));
        // After the switch, the server logs a second account, ysdk2.
        assertTrue(game.serverLogged("merge: ysdk2:", 10000));
    }

    /** A balance short of the order: each order gets its own pay dialog; its recharge is not paid, and the game hears so. */
    @Test
    public void payBeyondTheBalanceRechargesAndReportsTheUnpaidRecharge() throws Exception {
        // A balance of 100 fen (1.0元) is short of 600 fen, so the dialog asks for the full 6.0元.
        loginAndPay(100);
        assertTrue(shown("余额不足，本次需支付：6.0元"));
        device.tap("com_hg6kw_channel_ysdk_pay_close");
        // A second order of 1200 fen gets its own dialog: 12.0元 to pay, with the 1.0元 balance
        // shown.
        pay(1200);
        assertTrue(shown("余额不足，本次需支付：12.0元"));
        assertTrue(shown("1.0元"));
        // No recharge was set to be paid, so this one fails: result 11, never 10.
        device.tap("com_hg6kw_channel_ysdk_pay");
        assertTrue(device.waitFor(() -> game.results.contains(11), 5000));
        assertTrue(device.toasts().contains("支付失败"));
        assertFalse(game.results.contains(10));
    }

    @Test
    public void paidRechargeIsCheckedWithTheMergeServer() throws Exception {
        YSDKApi.payNextRecharge();
        loginAndPay(null);
        assertTrue(game.serverLogged("checked, payResult 1", 10000));
        assertTrue(device.waitFor(() -> game.results.contains(10), 5000));
        assertTrue(device.toasts().contains("充值成功"));
    }

    @Test
    public void balancePayOfTheSecondDialogIsCheckedAsSpent() throws Exception {
        // 1000 fen (10.0元) covers the 600 fen order, so the dialog offers paying from the balance.
        loginAndPay(1000);
        assertTrue(shown("10.0元"));
        device.tap("com_hg6kw_channel_ysdk_pay_gohead_two");
        assertTrue(game.serverLogged("checked, payResult 1", 10000));
        assertTrue(device.waitFor(() -> game.results.contains(10), 5000));
        assertTrue(device.toasts().contains("消费成功"));
    }

    /** An order without a balance extension (null) is a straight recharge, here left unpaid. */
    @Test
    public void payWithANullExtensionRecharges() throws Exception {
        launch();
        login("QQ登录");
        PayParams order = new PayParams();
        // Every other field of the order is left at its default.
        order.setUsExtension(null);
        device.run(() -> YsdkSDK.getInstance().pay(order));
        assertTrue(device.waitFor(() -> game.results.contains(11), 5000));
        assertTrue(device.toasts().contains("支付失败"));
    }

    @Test
    public void quitAsksThenEndsTheGame() {
        launch();
        game.send("{\"evtName\":\"quit\"}");
        assertTrue(shown("退出确认"));
        device.tap("一会再玩");
        // Checked right after the tap, with no wait.
        assertTrue(device.exited());
    }

    /** With IsAuthGame the YYB licence check refuses, so init fails and login asks to retry. */
    @Test
    public void authGameIsRefused() {
        // Set before launch, because the meta-data is read when the app starts.
        device.setMetaData("IsAuthGame", "true");
        launch();
        assertTrue(game.results.contains(2));
        assertFalse(game.results.contains(1));
        game.send("{\"evtName\":\"login\"}");
        assertTrue(shown("未初始化成功:鉴权失败"));
        // No uslogin request reached the server: the refused init stops login before it.
        assertFalse(device.server.logLines().stream().anyMatch(l -> l.contains("uslogin")));
    }
}
