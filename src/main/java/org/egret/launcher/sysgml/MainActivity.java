/*
 * Shows layout activity_main, routes each JS message into PlatformMgr.handleMessage, initialises
 * the platform SDK and forwards every lifecycle and result callback to MelreDorSDK. In the
 * callbacks that create, start or resume the activity, super runs first and then the SDK. In
 * pause, stop and destroy the SDK goes first, while the activity is still fully alive.
 * getIsNormalVer reads a flag file to pick the client branch.
 */
package org.egret.launcher.sysgml;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.melredor.MelreDorSDK;

import org.egret.launcher.platform.PlatformMgr;
import org.egret.launcher.sylib.DeviceInfo;
import org.egret.launcher.sylib.JsBridge;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;

/**
 * The game's activity: it hosts the Egret game, hands the game's messages to PlatformMgr and PlatformMgr's answers
 * to the game, and passes its lifecycle on to the SDK.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name at run time; if it is missing the id is 0 and
        // setContentView throws.
        setContentView(getResources().getIdentifier("activity_main", "layout", getPackageName()));
        DeviceInfo.init(this);
        // Registered before initSdk so that messages from the game reach PlatformMgr from the
        // start; onDestroy clears it.
        JsBridge.setNativeReceiver(new JsBridge.Receiver() {
            @Override
            public void onMessage(String message) {
                PlatformMgr.handleMessage(message);
            }
        });
        PlatformMgr.getInstance().initSdk(this);
        PlatformMgr.getInstance().setHideNavigationStatus();
        MelreDorSDK.getInstance().onCreate();
    }

    /** Hands a message to the game's JS. */
    public void sendMessageToJs(String message) {
        JsBridge.sendToJs(message);
    }

    /** Which client branch runs: the one switchClient last wrote to branchFile.json (the normal one by default). */
    public boolean getIsNormalVer() {
        File branch = new File(DeviceInfo.getAppInsidePath() + "branchFile.json");
        if (!branch.exists()) {
            return true;
        }
        try (FileInputStream in = new FileInputStream(branch)) {
            // The array is sized to the file and filled by a single read; the clamp keeps a -1
            // result from becoming a negative length.
            byte[] data = new byte[(int) branch.length()];
            int n = in.read(data);
            // {"isNormal":false} selects the other branch; a file without the key counts as true.
            return new JSONObject(new String(data, 0, Math.max(n, 0), "UTF-8")).optBoolean("isNormal", true);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        MelreDorSDK.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MelreDorSDK.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MelreDorSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        MelreDorSDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        MelreDorSDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        MelreDorSDK.getInstance().onDestroy();
        // Cleared so that JS messages arriving after destruction are no longer passed to
        // PlatformMgr.
        JsBridge.setNativeReceiver(null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MelreDorSDK.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MelreDorSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MelreDorSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MelreDorSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MelreDorSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity here; the SDK alone decides
        // what back does.
        MelreDorSDK.getInstance().onBackPressed();
    }
}
