/*
 * Keeps one UserPlugin whose IUser is built from USER_PLUGIN on the first getInstance call. Each
 * public method forwards its arguments unchanged to the IUser method of the same name. Each one
 * does nothing when no plugin was named or the class could not be built, so the game can call them
 * in any state without a null check.
 */
package com.cyvatix.mergeSdk.merge.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cyvatix.mergeSdk.merge.IUser;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;

/**
 * Hands the merge SDK's user calls to the channel's IUser named in the merge settings (USER_PLUGIN).
 */
public class UserPlugin {
    private static UserPlugin instance;
    private final IUser user;

    /**
     * PluginLoader returns null for a missing or failing class, and the null checks below turn
     * that into no-ops.
     */
    private UserPlugin(Activity activity) {
        user = (IUser) PluginLoader.load("USER_PLUGIN", activity);
    }

    /**
     * The activity matters only on the first call; later calls return the existing instance
     * whatever activity they pass.
     */
    public static UserPlugin getInstance(Activity activity) {
        if (instance == null) {
            instance = new UserPlugin(activity);
        }
        return instance;
    }

    /**
     * Building the plugin and initialising it are separate steps; login and the other calls still
     * reach the plugin if init was never called.
     */
    public void init(Activity activity) {
        if (user != null) {
            user.init(activity);
        }
    }

    /**
     * login returns nothing, so its outcome cannot come back through this call.
     */
    public void login() {
        if (user != null) {
            user.login();
        }
    }

    public void logout() {
        if (user != null) {
            user.logout();
        }
    }

    public void realNameRegister() {
        if (user != null) {
            user.realNameRegister();
        }
    }

    public void exit() {
        if (user != null) {
            user.exit();
        }
    }

    public void switchLogin() {
        if (user != null) {
            user.switchLogin();
        }
    }

    public void loginCustom(String type) {
        if (user != null) {
            user.loginCustom(type);
        }
    }

    public void postGiftCode(String code) {
        if (user != null) {
            user.postGiftCode(code);
        }
    }

    public void queryAntiAddiction() {
        if (user != null) {
            user.queryAntiAddiction();
        }
    }

    public void submitExtraData(UserExtraData extraData) {
        if (user != null) {
            user.submitExtraData(extraData);
        }
    }

    /**
     * Every activity result is passed on whatever its request code; any filtering is left to the
     * plugin.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (user != null) {
            user.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (user != null) {
            user.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Lifecycle calls carry the activity given on each call, which may differ from the one the
     * plugin was built with.
     */
    public void onCreate(Activity activity) {
        if (user != null) {
            user.onCreate(activity);
        }
    }

    public void onStart(Activity activity) {
        if (user != null) {
            user.onStart(activity);
        }
    }

    public void onPause(Activity activity) {
        if (user != null) {
            user.onPause(activity);
        }
    }

    public void onResume(Activity activity) {
        if (user != null) {
            user.onResume(activity);
        }
    }

    public void onStop(Activity activity) {
        if (user != null) {
            user.onStop(activity);
        }
    }

    public void onRestart(Activity activity) {
        if (user != null) {
            user.onRestart(activity);
        }
    }

    public void onDestroy(Activity activity) {
        if (user != null) {
            user.onDestroy(activity);
        }
    }

    public void onNewIntent(Intent intent) {
        if (user != null) {
            user.onNewIntent(intent);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (user != null) {
            user.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Writes into the game's own outState bundle, so keys the plugin adds are saved with the
     * activity's state.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (user != null) {
            user.onSaveInstanceState(outState);
        }
    }
}
