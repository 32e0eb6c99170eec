/*
 * Runs the game's JSON events (login, logout, account switch, pay, role data and quit) through the
 * plugin on a started game, and checks what reaches the game's result codes and the server's log.
 * Each test starts from a game whose init succeeded with the merge server's SDK channel set to 2.
 * The own-pay test changes the pay channel and makes the pay backend pay its orders before logging
 * in. Work that runs off the test thread is awaited with timeouts, up to 30 s for the channel
 * pay's failure.
 */
package com.melredor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import start.Device;
import testsupport.Game;
import testsupport.Statics;

/** The game's login, logout, pay, role data and exit through the HG6KW plugin, the merge SDK and the own channel SDK. */
@RunWith(RobolectricTestRunner.class)
public class HG6KWSDKTest {
    /**
     * A complete pay event shared by both pay tests; its price of 600 shows in the pay SDK's order
     * line as 600.0.
     */
    private static final String PAY = "{\"evtName\":\"pay\",\"productId\":\"p1\",\"productName\":\"60 gems\",\"productDesc\":\"gems\","
            + "\"price\":600,\"serverID\":\"s1\",\"serverName\":\"S1\",\"roleID\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":10,"
            + "\"vip\":\"0\",\"extension\":\"cp-1\"}";
    private Device device;
    private Game game;

    @Before
    public void start() throws Exception {
        device = Device.start();
        // Set before the game starts, so init already sees channel 2.
        device.server.set("merge.sdkChannelID", "2");
        game = new Game(device).start();
        assertTrue(game.initialised());
    }

    @After
    public void stop() {
        device.close();
        Statics.reset();
    }

    @Test
    public void loginGivesTheGameTheTokenMelreDorVerified() throws Exception {
        JSONObject login = game.loginThroughChannel();
        assertTrue(login.getBoolean("isSuccess"));
        // The token the game got must be the userToken that the VerifyChannel call, answered with
        // 200, carried.
        String verify = device.server.logLines().stream().filter(l -> l.contains("/v2/User/VerifyChannel -> 200")).findFirst().get();
        assertTrue(verify.contains("\"userToken\":\"" + login.getString("token") + "\""));
        assertTrue(game.results.contains(4));
        // The login also logs a REGISTER action under the GDTAction tag.
        assertTrue(ShadowLog.getLogsForTag("GDTAction").stream().anyMatch(l -> l.msg.startsWith("action REGISTER")));
    }

    @Test
    public void logoutTellsTheGameAndSwitchAccountLogsInAgain() throws Exception {
        game.loginThroughChannel();
        // Only events after this index count when awaiting outSwitch, so an earlier one cannot
        // satisfy the wait.
        int from = game.js.size();
        game.send("{\"evtName\":\"logout\"}");
        game.await("outSwitch", from);
        game.loginThroughChannel();
        device.waitMs(1000);
        game.send("{\"evtName\":\"switchAccount\"}");
        // switchAccount must bring the login view back, recognised by its one-tap register button.
        assertTrue("login view again", device.waitFor(() -> device.find("一键注册") != null, 5000));
    }

    @Test
    public void payOrdersThenTheChannelPayReportsItsFailure() throws Exception {
        game.loginThroughChannel();
        game.send(PAY);
        // One pay event makes an order on each of three servers, seen by their id prefixes ML, US
        // and CX.
        assertTrue(game.serverSaw("melredor: order ML"));
        assertTrue(game.serverSaw("merge: order US"));
        assertTrue(game.serverSaw("channel: order CX"));
        // no Alipay app here: Alipay answers a failure, which the game gets as pay fail
        assertTrue(device.waitFor(() -> game.results.contains(11), 30000));
        // 10 is the success code that the own-pay test waits for, so it must not appear after the
        // failure.
        assertFalse(game.results.contains(10));
    }

    @Test
    public void payThroughTheOwnPaySdkReportsThePaidOrder() throws Exception {
        device.server.set("merge.paySdkChannelID", "3");
        // The pay backend is told to pay its orders, so this order ends paid.
        device.server.part(standin.PayBackend.class).payOrders(true);
        game.loginThroughChannel();
        game.send(PAY);
        assertTrue(device.waitFor(() -> device.lines().stream().anyMatch(l -> l.contains("page http://qd.example")), 10000));
        String order = device.server.logLines().stream().filter(l -> l.startsWith("qd: order")).findFirst().get();
        // The order line ends with the user's name and the amount; an empty or null name would
        // show as " of , 600.0" or " of null".
        assertFalse("the pay SDK gets the user's name", order.endsWith(" of , 600.0") || order.contains(" of null"));
        // Going back from the pay page hands control back; the game then gets 10 and the merge
        // server logs its check of order US20002.
        device.back();
        assertTrue(device.waitFor(() -> game.results.contains(10), 10000));
        assertTrue(game.serverSaw("merge: order US20002 checked"));
    }

    @Test
    public void roleDataReachesTheMergeServerAndTheChannel() throws Exception {
        game.loginThroughChannel();
        game.send("{\"evtName\":\"submitRoleInfo\",\"dataType\":\"enterGame\",\"roleCTime\":\"1767225600000\",\"roleID\":\"r1\","
                + "\"roleName\":\"Hero\",\"roleLevel\":\"10\",\"serverID\":\"s1\",\"serverName\":\"S1\",\"vipLevel\":\"0\"}");
        // The role event's enterGame type reaches the merge server as data type 3.
        assertTrue(game.serverSaw("merge: role Hero (r1) level 10 on S1, data type 3"));
        assertTrue(game.serverSaw("channel: role Hero (r1) level 10 on S1"));
    }

    @Test
    public void quitAsksThenEndsTheGame() {
        game.send("{\"evtName\":\"quit\"}");
        // The quit event shows the confirm dialog as the last logged line, with title, message and
        // both buttons.
        assertEquals("[dialog]: 退出确认 | 现在还早，要不要再玩一会？ | 一会再玩 | 好吧", device.lines().get(device.lines().size() - 1));
        device.tap("一会再玩");
        // In this dialog the first button is the one that ends the game.
        assertTrue(device.exited());
    }
}
