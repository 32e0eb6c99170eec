package testsupport;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * The app's singletons live in static fields, and one JVM runs every test: each test class calls reset() after a
 * test so that the next test's application starts them afresh.
 */
public final class Statics {
    /** Classes whose static "instance" is their singleton. */
    private static final String[] SINGLETONS = {
        "com.melredor.sdk.MLSDK", "com.melredor.sdk.MLPluginFactory", "com.melredor.sdk.plugin.UMLUser",
        "com.melredor.MelreDorPay", "com.melredor.sdk.plugin.UMLPush", "com.melredor.sdk.plugin.UMLShare",
        "com.melredor.sdk.plugin.MLAnalytics", "com.melredor.sdk.plugin.UMLDownload", "com.melredor.sdk.plugin.MLDataReport",
        "com.melredor.sdk.HG6KWSDK",
        "com.cyvatix.mergeSdk.CyvaTixSDK", "com.cyvatix.mergeSdk.merge.facade.MergeFacade", "com.cyvatix.mergeSdk.merge.MergeSdk",
        "com.cyvatix.mergeSdk.merge.ChannelBridge", "com.cyvatix.mergeSdk.merge.ConfigLoader",
        "com.cyvatix.mergeSdk.merge.plugin.UserPlugin", "com.cyvatix.mergeSdk.merge.plugin.PayPlugin",
        "com.cyvatix.mergeSdk.merge.plugin.SharePlugin", "com.cyvatix.mergeSdk.merge.utils.GdtActionTracker",
        "com.cyvatix.mergeSdk.merge.channel.ChannelController",
        "com.cyvatix.sdk.CyvaTixChannelSDK", "com.cyvatix.sdk.inner.platform.SdkCore", "com.cyvatix.sdk.inner.platform.ControlUI",
        "com.cyvatix.sdk.inner.ui.floatwindow.FloatLogoWindow", "com.cyvatix.sdk.inner.ui.dialog.PayProgressDialog",
        "com.cyvatix.sdk.inner.data.notice.RecordStore", "com.cyvatix.sdk.pay.CyvaTixPaySDK",
        // YSDK channel
        "com.cyvatix.channel.ysdk.YsdkSDK",
    };

    private Statics() {
    }

    public static void reset() {
        // Every listed class must have a static field "instance", or reset throws
        // IllegalStateException.
        for (String cls : SINGLETONS) {
            set(cls, "instance");
        }
        set("org.egret.launcher.platform.PlatformMgr", "gPlatformMgr");
        set("org.egret.launcher.platform.PlatformMgr", "gContext");
        // account screens
        set("com.solnomex.account.MelreDor", "loginCallBack");
        set("com.solnomex.account.MelreDor", "preferences");
        set("com.solnomex.account.MelreDor", "loadingDialog");
        // YSDK channel: the YSDK stand-in's signed-in user
        set("com.tencent.ysdk.api.YSDKApi", "record");
        // FileProvider's roots, kept for the process: each test has an external storage directory of its own
        set("android.support.v4.content.FileProvider", "sCache", new HashMap<>());
    }

    private static void set(String cls, String name) {
        set(cls, name, null);
    }

    /**
     * Only static fields, since the target object is null. Class.forName also initialises a class
     * the test never loaded, running its static initialisers. A missing class or field, or a
     * failed write, throws IllegalStateException.
     */
    private static void set(String cls, String name, Object value) {
        try {
            Field field = Class.forName(cls).getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot reset " + cls + "." + name, e);
        }
    }
}
