/*
 * Implements the user plugin interface for tests by appending the name of most calls it receives
 * to one shared static list, so a test can check which calls reached the channel and in what
 * order. init and login also answer at once through the ChannelBridge singleton, reporting init
 * done and a fixed login result, so flows that wait on those callbacks go on. Creating an instance
 * empties the list.
 */
package com.cyvatix.mergeSdk.merge;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cyvatix.mergeSdk.merge.param.UserExtraData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A channel's user plugin for tests: it records each call; init and login answer as a channel would. */
public class RecordingUser implements IUser {
    /**
     * Static so the record outlives any instance and tests can read it without a reference; the
     * copy-on-write list lets calls be appended on other threads while a test iterates it.
     */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    public RecordingUser(Activity activity) {
        // Clearing here ties the record to the latest plugin instance, so calls from an earlier
        // test do not show up in the next.
        CALLS.clear();
    }

    public void init(Activity activity) {
        CALLS.add("init");
        // Answers synchronously, so the init callback has already fired when init returns.
        ChannelBridge.getInstance().onInit();
    }

    public void login() {
        CALLS.add("login");
        // Reports a fixed JSON login result, with platform 1, open id o1 and token t1, before
        // login returns.
        ChannelBridge.getInstance().onLoginResult("{\"platform\":1,\"open_id\":\"o1\",\"accessToken\":\"t1\"}");
    }

    public void onCreate(Activity activity) {
        CALLS.add("onCreate");
    }

    public void onStart(Activity activity) {
        CALLS.add("onStart");
    }

    public void onPause(Activity activity) {
        CALLS.add("onPause");
    }

    public void onResume(Activity activity) {
        CALLS.add("onResume");
    }

    public void onStop(Activity activity) {
        CALLS.add("onStop");
    }

    public void onRestart(Activity activity) {
        CALLS.add("onRestart");
    }

    public void onDestroy(Activity activity) {
        CALLS.add("onDestroy");
    }

    /**
     * This and the next four callbacks are accepted but not recorded, so they never appear in
     * CALLS.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void submitExtraData(UserExtraData extraData) {
        CALLS.add("submitExtraData");
    }

    public void logout() {
        CALLS.add("logout");
    }

    public void realNameRegister() {
        CALLS.add("realNameRegister");
    }

    public void exit() {
        CALLS.add("exit");
    }

    public void postGiftCode(String code) {
        // The argument is recorded after a colon, e.g. code X becomes postGiftCode:X, so tests can
        // check what was passed.
        CALLS.add("postGiftCode:" + code);
    }

    public void loginCustom(String type) {
        CALLS.add("loginCustom:" + type);
    }

    public void queryAntiAddiction() {
        CALLS.add("queryAntiAddiction");
    }

    public void switchLogin() {
        CALLS.add("switchLogin");
    }

    /**
     * Always reports that no account center was shown, and records nothing.
     */
    public boolean showAccountCenter() {
        return false;
    }
}
