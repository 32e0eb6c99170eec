/*
 * End-to-end Robolectric tests of the channel SDK's init, register, login, logout, pay, role
 * upload, floating logo menu and notice flows, driven through its wd-prefixed entry points on an
 * activity launched by Device. setUp clears static singletons by reflection, installs a listener
 * that turns each callback into a string in events, and only then initialises the SDK. Tests act
 * on the UI by finding views by hint or text, wait for events by prefix, and count matching lines
 * in the server log to prove a request reached it.
 */
package com.cyvatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.cyvatix.sdk.inner.base.LoginResult;
import com.cyvatix.sdk.inner.config.SdkConfig;
import com.cyvatix.sdk.inner.data.notice.RecordStore;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.SdkCore;
import com.cyvatix.sdk.inner.ui.ResourceCache;
import com.cyvatix.sdk.inner.ui.dialog.PayProgressDialog;
import com.cyvatix.sdk.inner.ui.floatmenu.FloatMenuManager;
import com.cyvatix.sdk.inner.ui.floatmenu.FloatMenuService;
import com.cyvatix.sdk.inner.ui.floatwindow.FloatLogoWindow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.Device;

/** The own channel SDK's jobs, called the way ChannelController calls them, against the stand-in channel server. */
@RunWith(RobolectricTestRunner.class)
public class CyvaTixChannelSDKTest {
    private Device device;
    private Activity game;
    /**
     * Synchronized because callbacks arrive while the test thread waits; readers that iterate lock
     * it, as lastEvent does.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The same instance is used in every test; setUp gives it a new listener and a new init each
     * time.
     */
    private final CyvaTixChannelSDK sdk = CyvaTixChannelSDK.getInstance();

    @Before
    public void setUp() throws Exception {
        // Statics left by an earlier test are dropped before the device starts and the SDK
        // initialises, so each test begins without them.
        setStatic(SdkCore.class, "instance", null);
        setStatic(ControlUI.class, "instance", null);
        setStatic(RecordStore.class, "instance", null);
        setStatic(FloatLogoWindow.class, "instance", null);
        setStatic(SdkConfig.class, "values", null);
        device = Device.start();
        game = device.launch(Activity.class);
        sdk.wdSetListener(new CyvaTixChannelListener() {
            public void onInit() {
                events.add("init");
            }

            public void onLoginResult(LoginResult r) {
                events.add("login:" + r.getUsername() + ":" + r.getExtension());
            }

            public void onLogout() {
                events.add("logout");
            }

            public void onPayResult(String orderId) {
                events.add("pay:" + orderId);
            }

            public void onResult(int code, String msg) {
                events.add("result:" + code + ":" + msg);
            }

            public void onEnterGameResult() {
                events.add("enterGame");
            }

            public void onIDVerification() {
                events.add("idVerification");
            }

            public void onLoginOther() {
                events.add("loginOther");
            }
        });
        // Called after the listener is set so the init callback is recorded; one test expects it
        // as the only event.
        sdk.wdInital(game, "1001", "key1001");
    }

    @After
    public void tearDown() {
        device.close();
    }

    /**
     * Writes a private static field by reflection; passing null resets a singleton.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static Object staticField(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Reads only a field declared on the object's own class, since getDeclaredField does not
     * search superclasses.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private void setting(String key, String value) {
        // A read first, so the values field holds a Properties object before it is fetched and
        // patched; the override lasts until setUp nulls values again.
        SdkConfig.getValue(game, key);
        try {
            Field f = SdkConfig.class.getDeclaredField("values");
            f.setAccessible(true);
            ((Properties) f.get(null)).setProperty(key, value);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become test failures rather than checked exceptions.
            throw new AssertionError(e);
        }
    }

    private String awaitEvent(String prefix) {
        // Waits up to 30000 ms; the failure message lists all events seen so far.
        assertTrue("no " + prefix + " in " + events, device.waitFor(() -> lastEvent(prefix) != null, 30000));
        return lastEvent(prefix);
    }

    private String lastEvent(String prefix) {
        // Iterating a synchronized list needs its lock held, or an event added mid-scan could
        // break the loop.
        synchronized (events) {
            // Scans from the end, so after two results the later one is returned.
            for (int i = events.size() - 1; i >= 0; i--) {
                if (events.get(i).startsWith(prefix)) {
                    return events.get(i);
                }
            }
        }
        return null;
    }

    private String text(String hint) {
        // The cast fails if the view found by this hint is not an edit field.
        return ((EditText) device.find(hint)).getText().toString();
    }

    /**
     * One-click register from the login view; the new account is logged in, and the notice that follows is closed
     * (not to be shown again). Returns {username, password}.
     */
    private String[] register() {
        sdk.wdLogin();
        device.tap("一键注册");
        // The generated account and password are read from the fields before submitting.
        String[] account = {text("请输入账号"), text("请输入密码")};
        device.tap("注册");
        awaitEvent("login:");
        // Login is awaited first; the notice then gets up to 10000 ms to appear.
        assertTrue(device.waitFor(() -> device.find("我知道了") != null, 10000));
        device.tap("我知道了");
        return account;
    }

    private void login(String user, String password) {
        // Cleared first so this login's outcome is the only event, which callers compare against
        // whole lists.
        events.clear();
        sdk.wdLogin();
        device.type("请输入账号", user);
        device.type("请输入密码", password);
        device.tap("登录");
        // Not asserted here: it returns when any event arrives or after 30000 ms.
        device.waitFor(() -> !events.isEmpty(), 30000);
    }

    /**
     * Counts log lines containing the text, so tests can assert an action reached the server
     * exactly once.
     */
    private int serverLines(String text) {
        int n = 0;
        for (String line : device.server.logLines()) {
            n += line.contains(text) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void initReportsOnInitWithTheImagesLoaded() {
        assertEquals(Collections.singletonList("init"), events);
        assertNotNull(ResourceCache.getBitmaps().get("qiqu_loading_spinner"));
    }

    @Test
    public void oneClickRegisterLogsTheNewAccountIn() {
        String[] account = register();
        // The extension is expected to start with JSON holding the uid.
        assertTrue(lastEvent("login:").startsWith("login:" + account[0] + ":{\"uid\""));
        assertEquals(1, serverLines("channel: registered " + account[0]));
        assertTrue(account[1].length() >= 6);
    }

    @Test
    public void registeringATakenNameReportsAndShowsTheRegisterViewAgain() {
        String[] account = register();
        // Logged out and back to the login view so the taken name can be registered again.
        sdk.wdLogout();
        sdk.wdLogin();
        device.tap("一键注册");
        device.type("请输入账号", account[0]);
        device.tap("注册");
        // Code -2 with the server's message, and the register view stays up with the typed name
        // kept.
        assertEquals("result:-2:账号已存在", awaitEvent("result:"));
        assertNotNull(device.find("返回登录"));
        assertEquals(account[0], text("请输入账号"));
    }

    @Test
    public void loginWithWrongThenGoodPassword() {
        String[] account = register();
        sdk.wdLogout();
        login(account[0], account[1] + "x");
        // events holds only this result, so no login was reported for the wrong password.
        assertEquals(Collections.singletonList("result:-2:密码错误"), events);
        assertTrue(device.toasts().contains("密码错误"));
        assertNotNull("the login view is shown again", device.find("登录"));
        login(account[0], account[1]);
        assertTrue(events.get(0).startsWith("login:" + account[0]));
        login("nobody", "123456");
        assertEquals(Collections.singletonList("result:-2:账号不存在"), events);
    }

    @Test
    public void logoutReportsAndTakesTheFloatLogoAway() throws Exception {
        register();
        // Login shows the float logo; logout must both report and drop the static instance.
        assertTrue(FloatLogoWindow.getInstance().isShowing());
        sdk.wdLogout();
        assertEquals("logout", lastEvent("logout"));
        // Checked through the field so the check does not go through getInstance.
        assertNull(staticField(FloatLogoWindow.class, "instance"));
    }

    private void pay() {
        // The same fixed ten arguments, in wdPay's order, are used by every pay test.
        sdk.wdPay("6.0", "S1", "1", "hero", "r1", "10", "60 gems", "g60", "cp-1", "ext");
    }

    @Test
    public void alipayPayCreatesTheOrderThenReportsAlipaysAnswer() {
        register();
        pay();
        // Checked right after pay, while the order task is still running.
        assertNotNull(device.find("正在创建订单..."));
        // No Alipay app and no Alipay server here: payV2 answers a failure, which the game gets as -3.
        assertEquals("result:-3:", awaitEvent("result:"));
        // One order line shows the order was created before the failure, and no pay event was
        // sent.
        assertEquals(1, serverLines("channel: order CX"));
        assertNull(lastEvent("pay:"));
        assertNull("loading closed", device.find("正在创建订单..."));
    }

    /** Before login the server refuses the role (no session): the game hears the failure, not enter game. */
    @Test
    public void roleUploadReportsEnterGameOrTheServersRefusal() {
        // Uploaded before any login, so the server has no session for it.
        sdk.wdSubExtraData("2", "1", "S1", "r1", "hero", "10", "0", "ext");
        assertEquals("result:-5:上传游戏角色信息时出错", awaitEvent("result:"));
        assertNull(lastEvent("enterGame"));
        register();
        sdk.wdSubExtraData("2", "1", "S1", "r1", "hero", "10", "0", "ext");
        awaitEvent("enterGame");
        assertEquals(1, serverLines("channel: role hero (r1) level 10 on S1 uploaded"));
    }

    /** Order-only pay: the created order is the payment. Started right after a role upload, each task keeps its own callback. */
    @Test
    public void orderOnlyPayReportsTheServersOrderAlongsideARoleUpload() {
        // Pay is switched to order-only mode before login so the whole flow runs under it.
        setting("PAY_TYPE", "order");
        register();
        sdk.wdSubExtraData("2", "1", "S1", "r1", "hero", "10", "0", "ext");
        pay();
        // The text after the four characters of pay: is the order id, which must match the server
        // log.
        String paid = awaitEvent("pay:");
        // The role upload's callback still arrives though the two tasks overlap.
        awaitEvent("enterGame");
        assertEquals(1, serverLines("channel: order " + paid.substring(4) + " created"));
        assertFalse(PayProgressDialog.getInstance().isShowing());
    }

    @Test
    public void orderWithoutAServerAnswerReportsAndTakesTheProgressDialogDown() {
        setting("PAY_TYPE", "order");
        register();
        // Pointing the server URL at a missing path after login leaves the order unanswered; the
        // game gets -3 with an empty message.
        setting("SERVER_URL", "https://channel.cyvatix.example/missing/");
        pay();
        assertEquals("result:-3:", awaitEvent("result:"));
        assertFalse(PayProgressDialog.getInstance().isShowing());
    }

    private void touchLogo(int moved) {
        View logo = FloatLogoWindow.getInstance().getContentView().getRootView();
        long t = SystemClock.uptimeMillis();
        // Down then up 50 ms apart, from (10,10) to (10+moved,10+moved), so moved is the finger's
        // travel on each axis.
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10 + moved, 10 + moved, 0));
        // Runs posted work so the tap's effect is visible to the assertions.
        device.step();
    }

    private static WebView webView(View v) {
        // Depth-first search returning the first WebView in child order, or null.
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // The loop condition also ends at once for a view that is not a group.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    @Test
    public void floatLogoOpensTheMenuWhosePagesOpenAndLogoutAsksFirst() throws Exception {
        register();
        // Read reflectively so the same popup can be checked across taps.
        PopupWindow menu = (PopupWindow) field(FloatLogoWindow.getInstance(), "menu");
        touchLogo(0);
        assertTrue(menu.isShowing());
        ((ViewGroup) menu.getContentView()).getChildAt(0).performClick();
        device.step();
        assertFalse(menu.isShowing());
        List<View> windows = device.windows();
        String url = shadowOf(webView(windows.get(windows.size() - 1))).getLastLoadedUrl();
        assertTrue(url, url.matches("https://channel\\.cyvatix\\.example/web/game\\?uid=\\d+"));
        // Closing the page must leave the logo ready, so one tap opens the menu again.
        device.tap("关闭");
        touchLogo(0);
        assertTrue("one tap opens the menu again", menu.isShowing());
        ((ViewGroup) menu.getContentView()).getChildAt(5).performClick();
        device.step();
        assertNotNull(device.find("你确定要注销本账号吗？"));
        assertNull(lastEvent("logout"));
        // Confirming does what wdLogout does: the event is sent and the logo dropped.
        device.tap("确定");
        assertEquals("logout", lastEvent("logout"));
        assertNull(staticField(FloatLogoWindow.class, "instance"));
    }

    /** On a dense screen the touch slop is scaled too (8dp: 24 px), so a tap whose finger moves 10 px opens the menu. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void aTapThatMovesSlightlyOnADenseScreenOpensTheMenu() throws Exception {
        register();
        touchLogo(10);
        assertTrue(((PopupWindow) field(FloatLogoWindow.getInstance(), "menu")).isShowing());
    }

    /** The service's floating menu, hidden through the manager that the service joins on create. */
    @Test
    public void floatMenuManagerHidesTheServicesMenu() throws Exception {
        // create() runs the service's onCreate, which is expected to show its menu already.
        FloatMenuService service = Robolectric.buildService(FloatMenuService.class).create().get();
        PopupWindow menu = (PopupWindow) field(service, "menu");
        assertTrue(menu.isShowing());
        FloatMenuManager.getInstance().hide();
        assertFalse(menu.isShowing());
    }

    /**
     * Waits for a new notice-list request in the server log before looking for the notice, so the
     * answer reflects this login; the notice gets 1000 ms.
     */
    private boolean noticeShownAfterLogin(String[] account) {
        sdk.wdLogout();
        // Baseline count taken before logging in again.
        int asked = serverLines("/notice/list");
        login(account[0], account[1]);
        assertTrue(device.waitFor(() -> serverLines("/notice/list") > asked, 10000));
        return device.waitFor(() -> device.find("我知道了") != null, 1000);
    }

    /** register() has ticked "don't show again" on the first notice. */
    @Test
    public void noticeShowsUntilThePlayerOptsOutAndAgainForANewNotice() {
        String[] account = register();
        assertFalse("don't show again is remembered", noticeShownAfterLogin(account));
        // Changing the server's notice text makes it a new notice, which must show despite the
        // earlier opt-out.
        device.server.set("channel.notice", "<p>新活动</p>");
        assertTrue("a new notice shows", noticeShownAfterLogin(account));
        // The view with id 2 in the notice window unticks the don't-show-again option before
        // dismissing.
        device.find("我知道了").getRootView().findViewById(2).performClick();
        device.tap("我知道了");
        assertNull(device.find("我知道了"));
        assertTrue("unticked, it shows again", noticeShownAfterLogin(account));
        // Dismissed as shown, with the option left ticked, so the next login skips it.
        device.tap("我知道了");
        assertFalse(noticeShownAfterLogin(account));
    }
}
