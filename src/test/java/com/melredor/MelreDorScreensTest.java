/*
 * Drives the MelreDor activities through a launched game on a simulated device: pay orders whose
 * outcome is chosen by server flags, the H5 pay page in NetActivity and its hand-off to pay apps,
 * the customer-service page, and the real-name form. Server behaviour is switched per test with
 * device.server.set before the step that reads it. Work that runs off the test thread is awaited
 * with device.waitFor and a timeout instead of being assumed done. The device and static state are
 * torn down after each test.
 */
package com.melredor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import start.Device;
import testsupport.Game;
import testsupport.Statics;

/** The MelreDor screens a logged-in player reaches: orders and the H5 pay page, customer service, the real-name form. */
@RunWith(RobolectricTestRunner.class)
public class MelreDorScreensTest {
    private Device device;
    private Game player;

    @Before
    public void start() throws Exception {
        // The game is launched but not logged in, so each test logs in itself;
        // realNameFormAfterLogin relies on this to set its flags before login.
        device = Device.start();
        player = new Game(device).launch();
    }

    @After
    public void stop() {
        device.close();
        Statics.reset();
    }

    private <T extends Activity> T await(Class<T> cls) {
        // Polls for up to 5000 ms until the current activity is of the given class, then returns
        // it cast; a timeout fails the assertion rather than returning null.
        assertTrue(device.waitFor(() -> cls.isInstance(device.current()), 5000));
        return cls.cast(device.current());
    }

    private boolean finished(Class<?> cls) {
        // Finishing is read from the device's line log, which records a "[finished] " line
        // followed by the activity's class name.
        return device.waitFor(() -> device.lines().contains("[finished] " + cls.getName()), 5000);
    }

    /** On a 301 the order also goes to the channel's pay (MLSDK.isContainTouTiao); it has ended when the channel's
     * order is made and its loading dialog closed. */
    private void awaitChannelPay() {
        // Both must hold at once: the server has logged a channel order with the CX prefix, and
        // the loading dialog with that text is no longer found.
        assertTrue(device.waitFor(() -> device.server.logLines().stream().anyMatch(l -> l.startsWith("channel: order CX"))
                && device.find("正在创建订单...") == null, 5000));
    }

    private WebView page() {
        return (WebView) device.find("net_webview");
    }

    @Test
    public void ordersFollowTheServersAnswer() throws Exception {
        player.login();
        // An order answer of 500 makes pay fail, and the toast carries the state and the server's
        // reason.
        device.server.set("melredor.order", "500");
        player.pay();
        assertTrue(device.waitFor(() -> device.toasts().contains("get order failed. the state is 500 reason:下单失败"), 5000));

        // With a real name required, pay stops at the prompt instead of ordering; its button opens
        // the form, and cancelling the form finishes it.
        device.server.set("melredor.realName", "required");
        player.pay();
        assertTrue(device.waitFor(() -> device.find("去认证") != null, 5000));
        device.tap("去认证");
        await(RealNameActivity.class);
        device.tap("ml_btn_cancel");
        assertTrue(finished(RealNameActivity.class));

        // Clearing the real-name flag and answering 301 lets the order open the H5 pay page, whose
        // URL carries the order id with the ML prefix.
        device.server.set("melredor.realName", "");
        device.server.set("melredor.order", "301");
        player.pay();
        await(NetActivity.class);
        assertTrue(shadowOf(page()).getLastLoadedUrl().matches("https://api\\.melredor\\.example/pay/h5\\?orderId=ML\\d+"));
        // The loading dialog is found by its text among every dialog shown so far; once the page
        // is open it must already be closed.
        Dialog loading = ShadowDialog.getShownDialogs().stream()
                .filter(d -> Device.texts(d.getWindow().getDecorView()).equals(": 正在创建订单…")).findFirst().get();
        assertFalse(loading.isShowing());
        // The same 301 order also goes to the channel's pay, so the test waits for that order as
        // well.
        awaitChannelPay();
    }

    /** A pay app's link leaves the page (the intent form as Alipay's link; WeChat missing: the page hears of it, and a
     * tip); the pay app's return closes it. */
    @Test
    public void payPageHandsOnToPayAppsAndClosesOnReturn() throws Exception {
        player.login();
        device.server.set("melredor.order", "301");
        player.pay();
        NetActivity net = await(NetActivity.class);
        awaitChannelPay();
        WebView web = page();
        // With checkActivities on, startActivity fails for an intent that no registered activity
        // resolves; the alipays filter added below gives that scheme an app while weixin stays
        // without one.
        shadowOf(device.app).checkActivities(true);
        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.alipay.Pay");
        shadowOf(device.app.getPackageManager()).addActivityIfNotPresent(alipay);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("alipays");
        shadowOf(device.app.getPackageManager()).addIntentFilterForActivity(alipay, filter);
        // The page's client handles each link; the device logs every started intent as "[intent] "
        // plus the action and URI.
        device.run(() -> shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startApp?orderId=1"));
        assertTrue(device.lines().contains("[intent] android.intent.action.VIEW alipays://platformapi/startApp?orderId=1"));
        device.run(() -> shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://platformapi/startapp?orderId=2"));
        assertTrue(device.lines().contains("[intent] android.intent.action.VIEW alipays://platformapi/startApp?orderId=2"));
        // Handing the link to a pay app leaves the pay page open.
        assertFalse(net.isFinishing());

        // No app resolves weixin, so the handler must still claim the URL by returning true,
        // report it to the page through webViewErr with its slashes escaped, and show a tip
        // dialog.
        device.run(() -> assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?orderId=1")));
        assertEquals("javascript:webViewErr(\"weixin:\\/\\/wap\\/pay?orderId=1\")", shadowOf(web).getLastLoadedUrl());
        assertTrue(device.waitFor(() -> device.find("支付提示") != null, 2000));
        device.tap("确定");

        // The pay app's return is a VIEW intent with the mlp1001 scheme started from the game; it
        // reaches the existing NetActivity as a new intent, which then finishes.
        device.run(() -> player.main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mlp1001://pay/done"))));
        assertTrue(device.lines().contains("[activity] com.melredor.NetActivity (new intent)"));
        assertTrue(finished(NetActivity.class));
    }

    /** The kf event opens the customer-service page with the role's query; the page's file input gets the picked
     * image; JavaBind.close() and the close button close it. */
    @Test
    public void customerServicePageCarriesTheRoleAndCloses() throws Exception {
        player.login();
        player.role("kf");
        CustomerServiceActivity cs = await(CustomerServiceActivity.class);
        String url = shadowOf(page()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://kf.support.example/?"));
        // The role's name and server go into the query, and the event name that opened the page
        // does not.
        assertTrue(url.contains("roleName=Hero") && url.contains("serverId=s1") && !url.contains("eventName"));
        // The query also carries the access token that MLSDK holds at this moment.
        assertTrue(url.contains("accessToken=" + com.melredor.sdk.MLSDK.getInstance().getAccessToken()));

        // A one-slot array lets the callback lambda store the URIs it is handed.
        Uri[][] picked = new Uri[1][];
        Uri image = Uri.parse("content://media/external/images/media/7");
        device.run(() -> shadowOf(page()).getWebChromeClient().onShowFileChooser(page(), uris -> picked[0] = uris, null));
        // Opening the file chooser starts a chooser intent, logged with an empty URI part.
        assertTrue(device.lines().contains("[intent] android.intent.action.CHOOSER "));
        // The picked image returns through onActivityResult with request code 10001, which has to
        // match the code the activity used; the callback must then get exactly that one URI.
        device.run(() -> cs.onActivityResult(10001, Activity.RESULT_OK, new Intent().setData(image)));
        assertArrayEquals(new Uri[] {image}, picked[0]);

        // JavaBind is the object the page calls from JavaScript; calling its close() here finishes
        // the activity as the page itself would.
        device.run(() -> ((CustomerServiceActivity.JavaBind) shadowOf(page()).getJavascriptInterface("JavaBind")).close());
        assertTrue(finished(CustomerServiceActivity.class));
        player.role("kf");
        await(CustomerServiceActivity.class);
        // The close button is the second way out; the test waits until some other activity is
        // current.
        device.tap("ml_btn_pay_cancel");
        assertTrue(device.waitFor(() -> !(device.current() instanceof CustomerServiceActivity), 5000));
    }

    /** The server asks for a real name at login: the warning opens the form, which checks its fields and closes once
     * the server has taken the name (a guest flag shows nothing on a channel not ending in 33). */
    @Test
    public void realNameFormAfterLogin() throws Exception {
        device.server.set("melredor.realName", "required");
        // The guest flag is set as well, to show it brings no warning on this channel, which does
        // not end in 33.
        device.server.set("melredor.guest", "1");
        player.login();
        assertTrue(device.waitFor(() -> device.find("去认证") != null, 5000));
        device.tap("去认证");
        await(RealNameActivity.class);
        // Each tap meets one check in turn: no name, then no ID number, then an ID number the form
        // rejects; the last four toasts are compared in this order below.
        device.tap("btn_sure");
        device.type("edt_IDname", "张三");
        device.tap("btn_sure");
        device.type("edt_IDcard", "110105194912310021");
        device.tap("btn_sure");
        assertTrue(device.waitFor(() -> device.toasts().contains("身份证号码有误"), 5000));
        // This ID number differs from the refused one only in its last character, and the server
        // takes it.
        device.type("edt_IDcard", "11010519491231002X");
        device.tap("btn_sure");
        assertTrue(finished(RealNameActivity.class));
        assertEquals(java.util.List.of("请输入真实姓名", "请输入身份证号码", "身份证号码有误", "实名认证成功"),
                device.toasts().subList(device.toasts().size() - 4, device.toasts().size()));
        assertTrue(player.serverLogged("verified as 张三", 0));
        // No text with the guest-account wording is on screen.
        assertNull(device.find("游客账号"));
    }
}
