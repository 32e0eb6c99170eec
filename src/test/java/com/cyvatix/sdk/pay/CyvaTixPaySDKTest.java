/*
 * Robolectric tests of the pay SDK as a merge layer calls it: each pay initialises the singleton
 * with the PayBackend app id and a key, sets a listener that records results as text, and calls
 * wdPay. The server's answer decides whether a pay page opens in a WebView or the listener hears a
 * failure. Closing the page with back makes the SDK report the order's state, which a test
 * switches to paid through the server's PayBackend part.
 */
package com.cyvatix.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.cyvatix.sdk.inner.base.LoginResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PayBackend;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class CyvaTixPaySDKTest {
    private Device device;
    private Activity activity;
    /**
     * Filled by listener callbacks as "code msg" or "paid id", and read only after waitFor sees it
     * non-empty.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        device = Device.start();
        activity = device.launch(Activity.class);
    }

    @After
    public void tearDown() {
        device.close();
    }

    /** As MergeSdk.startNativePay calls it: init, listener, pay with its 11 Strings. */
    private void pay(String appKey, String orderNo) {
        CyvaTixPaySDK sdk = CyvaTixPaySDK.getInstance();
        // Init runs before every pay, so each pay uses the key passed in.
        sdk.wdInital(activity, PayBackend.APP_ID, appKey);
        sdk.wdSetListener(new CyvaTixPayListener() {
            @Override
            public void onResult(int code, String msg) {
                results.add(code + " " + msg);
            }

            @Override
            public void onPayResult(String orderId) {
                results.add("paid " + orderId);
            }

            @Override
            public void onLoginResult(LoginResult result) {
            }

            @Override
            public void onLogout() {
            }

            @Override
            public void onInit() {
            }

            @Override
            public void onIDVerification() {
            }

            @Override
            public void onEnterGameResult() {
            }
        });
        // The caller's order number goes in the tenth of the eleven strings.
        sdk.wdPay("6.0", "u1", "S1", "1", "role", "r1", "10", "60 gems", "p60", orderNo, "{\"userName\":\"u1\"}");
    }

    /** Opens the pay page the server returned, closes it, and returns what the listener got. */
    private String payAndClosePage(String orderNo) {
        pay(PayBackend.APP_KEY, orderNo);
        assertTrue(device.waitFor(() -> device.find("wechat_pay_webview") != null, 5000));
        String url = shadowOf((WebView) device.find("wechat_pay_webview")).getLastLoadedUrl();
        // The page URL carries the server's order id after the first '='.
        assertTrue(url, url.startsWith("http://qd.example/pay?order_id=QD"));
        // Cleared so only the report caused by closing the page is returned.
        results.clear();
        device.back();
        assertTrue(device.waitFor(() -> !results.isEmpty(), 5000));
        assertNull(device.find("wechat_pay_webview"));
        // E.g. a URL ending order_id=QD7 gives the first result followed by " @QD7".
        return results.get(0) + " @" + url.substring(url.indexOf('=') + 1);
    }

    /** Init then pay: the pay page opens; closing it reports the order unpaid, or paid once the test has paid it. */
    @Test
    public void payShowsThePageAndReportsTheOrderState() {
        String unpaid = payAndClosePage("cp-1");
        assertTrue(unpaid, unpaid.startsWith(CyvaTixPayCode.COM_PAY_COIN_FAIL + " 订单未支付 @QD"));

        // From here the server marks orders paid, so the next close reports paid with its id.
        device.server.part(standin.PayBackend.class).payOrders(true);
        String paid = payAndClosePage("cp-2");
        // The id comes from the URL, so the assertion checks that the paid id equals the page's
        // order id.
        String orderId = paid.substring(paid.indexOf('@') + 1);
        assertEquals("paid " + orderId + " @" + orderId, paid);
    }

    /** The server refuses an order it cannot verify (wrong app key): a pay failure, and no page. */
    @Test
    public void refusedOrderIsAPayFailure() {
        // A wrong key makes the server refuse the order, so no page opens and the failure comes
        // with the server's message.
        pay("not-the-key", "cp-3");
        assertTrue(device.waitFor(() -> !results.isEmpty(), 5000));
        assertEquals(CyvaTixPayCode.COM_PAY_COIN_FAIL + " 签名错误", results.get(0));
        assertNull(device.find("wechat_pay_webview"));
    }
}
