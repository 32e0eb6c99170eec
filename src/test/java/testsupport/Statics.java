package testsupport;

import java.lang.reflect.Field;

/**
 * The app's singletons live in static fields, and one JVM runs every test: each test class calls reset() after a
 * test so that the next test's application starts them afresh.
 */
public final class Statics {
    private static final String[][] FIELDS = {
        {"com.melredor.sdk.MLSDK", "instance"},
        {"com.melredor.sdk.MLPluginFactory", "instance"},
        {"com.melredor.sdk.plugin.UMLUser", "instance"},
        {"com.melredor.MelreDorPay", "instance"},
        {"com.melredor.sdk.plugin.UMLPush", "instance"},
        {"com.melredor.sdk.plugin.UMLShare", "instance"},
        {"com.melredor.sdk.plugin.MLAnalytics", "instance"},
        {"com.melredor.sdk.plugin.UMLDownload", "instance"},
        {"com.melredor.sdk.plugin.MLDataReport", "instance"},
        {"org.egret.launcher.platform.PlatformMgr", "gPlatformMgr"},
        {"org.egret.launcher.platform.PlatformMgr", "gContext"},
        // account screens
        {"com.solnomex.account.MelreDor", "loginCallBack"},
        {"com.solnomex.account.MelreDor", "preferences"},
        {"com.solnomex.account.MelreDor", "loadingDialog"},
    };

    private Statics() {
    }

    public static void reset() {
        for (String[] f : FIELDS) {
            try {
                Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot reset " + f[0] + "." + f[1], e);
            }
        }
    }
}
