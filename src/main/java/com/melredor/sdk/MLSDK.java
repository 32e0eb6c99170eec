/*
 * Acts as the shared hub of the SDK. The host app forwards its Application and Activity lifecycle
 * here, and MLSDK passes each event to its registered application listeners, activity callbacks
 * and game listeners, in the order they were added. onAppAttachBaseContext loads the SDK params
 * and meta-data that most getters and onAppCreate read. init stores the Activity, opens the
 * "AccountVists" preferences and starts InitTask, and postInit parses the init reply. Login
 * results start a VerifyTask, while enterGame and createRole events start a ping cycle whose
 * replies http_Ping handles. Background work reports back through handler or runOnMainThread.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.solnomex.utils.CustomDialog;
import com.melredor.CustomerServiceActivity;
import com.melredor.MelreDorPay;
import com.melredor.NetMessageActivity;
import com.melredor.download.MLUpdatePackage;
import com.melredor.sdk.solnomex.ProcessUtil;
import com.melredor.sdk.plugin.MLAnalytics;
import com.melredor.sdk.plugin.MLDataReport;
import com.melredor.sdk.plugin.UMLDownload;
import com.melredor.sdk.plugin.UMLPush;
import com.melredor.sdk.plugin.UMLShare;
import com.melredor.sdk.plugin.UMLUser;
import com.melredor.sdk.utils.PhoneIUtils;
import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.sdk.utils.SDKState;
import com.melredor.sdk.verify.MelreDorToken;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class MLSDK {

    static {
        // Loads the native library MLFunc once, when the class is first used; if the library is
        // missing, class loading fails with UnsatisfiedLinkError and no SDK call works.
        System.loadLibrary("MLFunc");
    }

    /**
     * The single shared instance, created on the first getInstance call and then kept.
     */
    private static MLSDK instance = null;

    private String publicKey = null;

    /**
     * Server time from a successful init reply minus requestTime, set in postInit.
     */
    private long curTime = 0;

    long requestTime = 0;

    /**
     * Cached result of getLogicChannel; 0 means none was found yet, so the lookup is tried again.
     */
    private int logicChannel;

    private String extInfo = null;
    private SharedPreferences preferences;
    /**
     * Count of successful inits, saved under "vists"; init reloads it with 1 as the default, and
     * postInit adds one per success.
     */
    private int visits = 0;

    /**
     * Written into every query that buildQueryString makes; set through setAccessToken.
     */
    String accessToken = null;

    /**
     * Set from a successful auth result only; a failed result leaves the earlier value.
     */
    String sdkUserId = null;

    /**
     * Last successful auth result; onLogout marks it failed and blanks its token but keeps the
     * object.
     */
    MelreDorToken uToken = null;

    private MLSDKParams sdkParams;

    private Bundle metaData;

    private String deviceId = null;
    String adVertisingId = null;

    private String gameName; // 游戏名称
    public static String channle; // 渠道号
    private int touTiaoAppId;// 头条分配的应用ID
    public static boolean isContainTouTiao = true, isPermission = true;

    /**
     * Delay in milliseconds before the ping timer fires; starts at 180000 (3 minutes) and is
     * replaced by nextPing from a 200 ping reply.
     */
    long pingInterval = 180000;
    /**
     * MelreDorListener objects; each dispatch method below walks them in the order they were
     * added.
     */
    protected List listeners = new ArrayList();

    /**
     * MLActivityCallback objects that receive the forwarded Activity lifecycle calls.
     */
    private List activityCallbacks = new ArrayList(1);

    /**
     * Rebuilt by each onAppAttachBaseContext call, with proxies first and the game application
     * last.
     */
    private List applicationListeners = new ArrayList(2);

    private Application application;

    Activity activity;


    Dialog dialog;
    MLUpdatePackage updatePackage;

    AlertDialog.Builder dialogBuilder;


    /**
     * Creates the instance on the first call; later calls return the same object, so all state
     * here is shared.
     */
    public static MLSDK getInstance() {
        if (instance == null) {
            instance = new MLSDK();
        }
        return instance;
    }

    protected MLSDK() {
    }

    /**
     * Builds a listener by reflection through its no-argument constructor; a null or empty name
     * gives null.
     */
    private static MLApplicationListener createApplicationListener(String classFullName) {
        if (classFullName != null && !MLSDKTools.isNullOrEmpty(classFullName)) {
            // A class name beginning with "." is taken relative to com.melredor.sdk. For example,
            // ".Foo" becomes com.melredor.sdk.Foo. A class that is missing or cannot be instantiated
            // yields null, and the caller skips it.
            if (classFullName.startsWith(".")) {
                classFullName = "com.melredor.sdk" + classFullName;
            }
            try {
                return (MLApplicationListener) Class.forName(classFullName).newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Builds the query for the customer-service page. It first writes the current access token
     * into the caller's map under accessToken. It then joins every entry except eventName (in any
     * case) as key=value with '&', URL-encoding values as UTF-8 and writing just key= for null
     * values. Non-null values must be Strings. With token "t1" and {eventName:"kf", role:"a b"}
     * the result is "role=a+b&accessToken=t1", in the map's iteration order. A null map gives "".
     */
    private String buildQueryString(Map map) {
        String query = "";
        if (map == null) {
            return query;
        }
        try {
            map.put("accessToken", getAccessToken());
            StringBuffer sb = new StringBuffer();
            for (Object o : map.keySet()) {
                String key = (String) o;
                if (!key.equalsIgnoreCase("eventName")) {
                    if (sb.length() != 0) {
                        sb.append("&");
                    }
                    if (map.get(key) != null) {
                        sb.append(key);
                        sb.append("=");
                        sb.append(URLEncoder.encode((String) map.get(key), "utf-8"));
                    } else {
                        sb.append(key);
                        sb.append("=");
                    }

                }
            }
            query = sb.toString();
        } catch (UnsupportedEncodingException e) {
            return query;
        }
        return query;
    }

    /**
     * Wraps content in a Message with what = mark and sends it to handler; nothing is sent while
     * handler is null.
     */
    final void sendHandlerMessage(int mark, String content) {
        Message msg = new Message();
        msg.what = mark;
        msg.obj = content;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    // 处理登录验证结果
    void onAuthResult(MelreDorToken authResult) {
        // A failed result leaves sdkUserId and uToken as they were, but listeners are still told.
        if (authResult.isSuc()) {
            sdkUserId = authResult.getSdkUserID();
            uToken = authResult;
        }
        for (Object listener : this.listeners) {
            MelreDorListener l = (MelreDorListener) listener;
            l.onAuthResult(authResult);
        }
        // The dialogs below read uToken, which the first check set to this same successful result,
        // and they use the activity stored by init.
        if (authResult.isSuc()) {
            // Real-name flag 1 shows the real-name warning dialog.
            if (uToken.getRealNameFlag() == 1) {
                CustomDialog.Builder cb = new CustomDialog.Builder(activity, "R.layout.ml_realname_warn", "");
                cb.setPositiveButton(new RealNameWarnClickListener(this), new RealNameWarnCancelListener(this));
                CustomDialog customDialog = cb.createCommon();
                customDialog.show();
            }
            String channel = Integer.toString(getInstance().getCurrChannel());
            // Takes the last two decimal digits of the channel, so channel 1033 gives "33". A
            // channel below 10, such as 0 when ML_Channel is absent, is taken whole.
            String channelSuffix = channel.substring(Math.max(0, channel.length() - 2), channel.length());
            // Guest accounts on a channel ending in 33 get a second dialog, so one login can show
            // both dialogs.
            if (uToken.getGuestFlag() == 1 && Integer.valueOf(channelSuffix).intValue() == 33) {
                CustomDialog.Builder cb = new CustomDialog.Builder(activity, "R.layout.ml_hw_dialog_toast", "");
                cb.setPositiveButton(new GuestWarnClickListener(this), new GuestWarnCancelListener(this));
                CustomDialog customDialog = cb.createCommon();
                customDialog.show();
            }
        }
    }

    void sendAdvertisingIdMessage(String content) {
        sendHandlerMessage(SDKState.MSG_ADVERID, content);
    }

    /**
     * Posts a PingRunnable with no delay on the main looper and keeps it in pendingRunnable, so
     * onLoginResult and onDestroy can remove it while it is still queued.
     */
    void startPingRunnable() {
        pendingRunnable = new PingRunnable(this);
        mainHandler.postDelayed(pendingRunnable, 0L);
    }

    /**
     * Returns the stored count minus one. With no stored value visits starts at 1, so after the
     * first successful init it is 2 and this returns 1; before any success it returns 0.
     */
    public int getVists() {
        return this.visits - 1;
    }

    private final int requestTimeout = 3000;


    Runnable pendingRunnable;
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * posts them.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * mainHandler is set when the object is built, so the activity fallback is reached only if
     * that field is cleared.
     */
    public void runOnMainThread(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(runnable);
        } else if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Target of sendHandlerMessage; init also passes it to MLUpdatePackage.
     */
    Handler handler = new MLSDKHandler(this);

    public long getCurTime() {
        return this.curTime;
    }

    public boolean isAuth() {
        String mainUrl = getMainURL();
        if (mainUrl != null) {
            return true;
        }
        return false;
    }

    /**
     * Opens the "AccountVists" preferences from activity on first use, so a call before init, with
     * no activity set, fails; a missing key reads as "".
     */
    public String getCache(String key) {
        if (preferences == null) {
            preferences = activity.getSharedPreferences("AccountVists", Context.MODE_PRIVATE);
        }
        return preferences.getString(key, "");
    }

    /**
     * Writes with commit, which saves synchronously before returning.
     */
    public void setCache(String key, String value) {
        if (preferences == null) {
            preferences = activity.getSharedPreferences("AccountVists", Context.MODE_PRIVATE);
        }
        preferences.edit().putString(key, value).commit();

    }

    // 获取初始化返回的public_key
    public String getPublicKey() {
        return publicKey;
    }

    // 获取游戏相关信息
    public String getExtInfo() {
        return extInfo;
    }

    // 获取与服务器进行交互的token
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    // 获取登录后的用户信息
    public MelreDorToken getUToken() {
        return uToken;
    }

    public Activity getContext() {
        return activity;
    }

    // 获取外网地址
    public String getMainURL() {
        // Reads ML_URL from the params loaded in onAppAttachBaseContext.
        if (sdkParams != null && sdkParams.contains("ML_URL")) {
            return sdkParams.getString("ML_URL");
        }
        return "";
    }

    /**
     * ML_APPID, or 0 when the params are not loaded or the key is absent.
     */
    public int getAppID() {
        if (sdkParams != null && sdkParams.contains("ML_APPID")) {
            return sdkParams.getInt("ML_APPID");
        }
        return 0;
    }

    public String getAppKey() {
        if (sdkParams != null && sdkParams.contains("ML_APPKEY")) {
            return sdkParams.getString("ML_APPKEY");
        }
        return "";
    }

    public String getSDKVersionCode() {
        if (sdkParams != null && sdkParams.contains("ML_SDK_VERSION_CODE")) {
            return sdkParams.getString("ML_SDK_VERSION_CODE");
        }
        return "";
    }

    /**
     * Channel id from ML_Channel, or 0; onAuthResult and getImei look at its last two digits.
     */
    public int getCurrChannel() {
        if (sdkParams != null && sdkParams.contains("ML_Channel")) {
            return sdkParams.getInt("ML_Channel");
        }
        return 0;
    }

    /**
     * Joins the channel number, the app version name and, when BId is present, "_" plus BId, with
     * no separator after the channel. For example, channel 1033, version 1.2 and BId 7 give
     * "10331.2_7".
     */
    public String getCurrChannelBid() {
        if (sdkParams != null && sdkParams.contains("BId")) {
            return getCurrChannel() + MLSDKTools.getAppVersionName(activity) + "_" + sdkParams.getString("BId");
        } else {
            return getCurrChannel() + MLSDKTools.getAppVersionName(activity);
        }

    }

    public Bundle getMetaData() {
        return metaData;
    }

    public MLSDKParams getSDKParams() {
        return sdkParams;
    }

    public String getSDKUserID() {
        return sdkUserId;
    }

    // 获取广告ID
    public String getAdVertisingID(Activity activity) {
        return adVertisingId;
    }

    /**
     * Asks ActivityManager for one running task and tests whether its top activity's class name
     * contains activityName. A short name such as "Main" therefore also matches
     * "com.x.MainActivity". Needs activity to be set.
     */
    public boolean isTopActivity(String activityName) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = manager.getRunningTasks(1);
        ComponentName cn = tasksInfo.get(0).topActivity;
        Log.d("classname", "isTopActivity = " + cn.getClassName());
        boolean isTop = cn.getClassName().contains(activityName);
        Log.d("classname", "isTop = " + isTop);
        return isTop;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * True only when meta-data holds app_channel_overseas equal to "haiwai"; missing meta-data or
     * a missing key gives false.
     */
    public boolean isOverseasChannel() {
        return this.metaData != null && this.metaData.containsKey("app_channel_overseas") ? this.metaData.getString("app_channel_overseas").equals("haiwai") : false;
    }

    /**
     * Handles a ping reply by its result code: 200 takes the next interval, 302 shows a notice
     * dialog and 301 opens a web page. Other codes, and null or empty text, change nothing.
     */
    public void http_Ping(String result) {
        if (result != null && !result.isEmpty()) {
            try {
                JSONObject json = new JSONObject(result);
                int status = json.getInt("result");
                if (status == 200) {
                    JSONObject data = json.getJSONObject("data");
                    // optLong gives 0 for a missing nextPing, which the next step maps back to
                    // 180000 ms.
                    pingInterval = data.optLong("nextPing");
                    if (pingInterval == 0) {
                        pingInterval = 3 * 60 * 1000;
                    }
                    return;
                } else if (status == 302) {
                    JSONObject data = json.getJSONObject("data");
                    // The message comes from the top level of the reply; the title and closeFlag
                    // come from data.
                    pingMsg = json.optString("msg");
                    pingTitle = data.optString("title");
                    closeFlag = data.optBoolean("closeFlag");
                    pingButtonId = ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.string.ml_tt_ping_btn");
                    // closeFlag picks the button text: ml_tt_ping_exit when true, ml_tt_ping_btn
                    // otherwise. All these fields are set before PingDialogRunnable is posted to
                    // the main thread.
                    if (closeFlag) {
                        pingButtonId = ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.string.ml_tt_ping_exit");
                    } else {
                        pingButtonId = ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.string.ml_tt_ping_btn");
                    }
                    MLSDK.getInstance().runOnMainThread(new PingDialogRunnable(this));
                    return;
                } else if (status == 301) {
                    JSONObject data = json.getJSONObject("data");
                    String url = data.optString("url");
                    String title = data.optString("title");
                    // Opens NetMessageActivity from the stored activity, with the reply's url and
                    // title as extras.
                    Intent intent = new Intent();
                    intent.setClass(MLSDK.getInstance().getContext(), NetMessageActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    MLSDK.getInstance().getContext().startActivity(intent);
                    return;
                }
            } catch (JSONException e) {
                // Unparseable text, or a missing data object or result code, resets the interval
                // to 3 minutes.
                pingInterval = 3 * 60 * 1000;
            }
        }
    }

    //游戏方接口回调
    public void setSDKListener(MelreDorListener listener) {
        // Ignores null and listeners already added, so a listener registered twice is still called
        // once per event.
        if ((!this.listeners.contains(listener)) && (listener != null))
            this.listeners.add(listener);
    }

    /**
     * Same rule as setSDKListener: null and duplicates are skipped.
     */
    public void setActivityCallback(MLActivityCallback callback) {
        if ((!this.activityCallbacks.contains(callback)) && (callback != null))
            this.activityCallbacks.add(callback);
    }

    // 退出后的回调
    public void onLogout() {
        // A token that exists but is already marked failed means the user is logged out, so a
        // second logout notifies nobody. With no token at all, listeners are still told.
        if (uToken != null && !uToken.isSuc()) {
            return;
        }

        // The token object is kept but marked failed with an empty token string, and this makes
        // the check above stop later calls.
        if (MLSDK.getInstance().getUToken() != null) {
            MLSDK.getInstance().getUToken().setSuc(false);
            MLSDK.getInstance().getUToken().setToken("");
        }
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            MelreDorListener l = (MelreDorListener) iterator.next();
            l.onLogout();
        }
    }


    // 切换账号登出结束后的回调
    public void onSwitchAccount() {
        for (Object listener : listeners) {
            MelreDorListener l = (MelreDorListener) listener;
            l.onSwitchAccount();
        }
    }

    /**
     * Tells the listeners first, then starts a VerifyTask with param on the thread pool, as
     * onLoginResult does.
     */
    public void onSwitchAccount(Map param) {
        for (Object listener : listeners) {
            MelreDorListener l = (MelreDorListener) listener;
            l.onSwitchAccount(param);
        }
        (new VerifyTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Map[]{param});
    }

    /**
     * postInit calls this with extension SUCCESS after a 200 init reply.
     */
    public void onInitResult(MLInitResult pluginResult) {
        for (Object listener : this.listeners) {
            MelreDorListener l = (MelreDorListener) listener;
            l.onInitResult(pluginResult);
        }
    }

    /**
     * Forwards to the listeners and starts a VerifyTask, then stops the ping cycle. The queued
     * PingRunnable is removed, the timer is cancelled and nulled, and extraData is cleared, so the
     * next enterGame or createRole event starts a fresh cycle.
     */
    public void onLoginResult(Map param) {
        for (Object listener : this.listeners) {
            MelreDorListener l = (MelreDorListener) listener;
            l.onLoginResult(param);
        }

        // isAuth is true whenever getMainURL is non-null, and getMainURL never returns null (it
        // falls back to ""). So the VerifyTask always runs.
        if (isAuth()) {
            (new VerifyTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Map[]{param});
        }
        if(pendingRunnable != null){
            mainHandler.removeCallbacks(pendingRunnable);
        }
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        extraData = null;
    }

    // 处理初始化请求的返回结果
    public void postInit(String result) {
        // Empty text, blank text or the literal "null" is an init failure, reported through the
        // handler.
        if (result == null || result.trim().equals("") || result.trim().equals("null")) {
            sendHandlerMessage(SDKState.MSG_INITSDKFAIL, "result is null");
            Log.e(TAG, "初始化失败：result is null");
            return;
        }

        // Text starting with sdkerror1 is passed on unchanged as the failure message.
        if (result.startsWith("sdkerror1")) {
            sendHandlerMessage(SDKState.MSG_INITSDKFAIL, result);
            return;
        }
        try {
            JSONObject jsonobj = new JSONObject(result);
            int status = jsonobj.getInt("result");
            // Success counts one more visit and saves it, which needs the preferences that init
            // opened before starting InitTask.
            if (status == 200) {
                ++this.visits;
                preferences.edit().putInt("vists", visits).commit();
                JSONObject data = jsonobj.getJSONObject("data");
                // A reply missing time, publicKey or extInfo throws, and the catch below reports
                // it as a failure; fields read before the missing key stay set.
                this.curTime = data.getLong("time") - requestTime;

                publicKey = data.getString("publicKey");
                extInfo = data.getString("extInfo");

                Log.d(TAG, "LOAD CONFIG suc");
                MLInitResult initResult = new MLInitResult();
                initResult.setExtension("SUCCESS");
                MLSDK.getInstance().onInitResult(initResult);
                return;
            } else if (status == 301) {
                JSONObject data = jsonobj.getJSONObject("data");
                String url = data.optString("url");
                sendHandlerMessage(SDKState.MSG_DOWNLOADAPK, url);
                return;

            } else {
                Log.e(TAG, "初始化失败:result =  " + status);

            }
            // Any other code ends here: a reply with result 500 and msg "busy" sends a failure
            // text holding "busy" and "code:500".
            String error = jsonobj.optString("msg");
            sendHandlerMessage(SDKState.MSG_INITSDKFAIL, "init fail：" + error + " code:" + status);
        } catch (Exception e) {
            e.printStackTrace();
            sendHandlerMessage(SDKState.MSG_INITSDKFAIL, "init fail：" + e.getMessage());
        }
    }

    // 支付结果
    public void onPayResult(MLPayResult payInfo) {
        for (Object listener : this.listeners) {
            MelreDorListener l = (MelreDorListener) listener;
            l.onPayResult(payInfo);
        }
    }

    // 从游戏获取Bitmap
    public Bitmap onBitmap() {
        Bitmap bitmap = null;
        for (Object listener : this.listeners) {
            MelreDorListener l = (MelreDorListener) listener;
            bitmap = l.onBitmap();
        }
        return bitmap;
    }

    // 分发自定义数据
    public void onCustomData(String data) {
        for (Object listener : this.listeners) {
            MelreDorListener l = (MelreDorListener) listener;
            l.onCustomData(data);
        }
    }

    // 截屏(ScreenCapturer)
    public void onScreenCapturer(IScreenCapturerCallBack callBack) {
        for (Object listener : this.listeners) {
            MelreDorListener l = (MelreDorListener) listener;
            l.onScreenCapturer(callBack);
        }
    }

    /**
     * Passes the code and text unchanged to every listener.
     */
    public void onResult(int nCode, String szResult) {
        for (Object listener : this.listeners) {
            MelreDorListener l = (MelreDorListener) listener;
            l.onResult(nCode, szResult);
        }
    }

    //------------------平台activity的生命周期相关----------------------

    public void onStart() {
        // Forwards onStart to each registered MLActivityCallback in registration order; the
        // lifecycle methods below do the same for their own call.
        if (this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                MLActivityCallback callback = (MLActivityCallback) iterator.next();
                callback.onStart();
            }
        }
    }

    public void onRestart() {
        if (this.activityCallbacks != null) {
            for (Object activityCallback : this.activityCallbacks) {
                MLActivityCallback callback = (MLActivityCallback) activityCallback;
                callback.onRestart();
            }
        }
    }

    public void onResume() {
        if (this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                MLActivityCallback callback = (MLActivityCallback) iterator.next();
                callback.onResume();
            }
        }
    }

    public void onPause() {
        if (this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                MLActivityCallback callback = (MLActivityCallback) iterator.next();
                callback.onPause();
            }
        }
    }

    public void onStop() {
        if (this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                MLActivityCallback callback = (MLActivityCallback) iterator.next();
                callback.onStop();
            }
        }
    }

    public void onDestroy() {
        Log.d(TAG,"onDestroy....");
        // Stops the ping cycle first, as onLoginResult does, so the queued PingRunnable and the
        // pending timer task are dropped. It then forwards onDestroy and drops extraData.
        if(pendingRunnable != null){
            mainHandler.removeCallbacks(pendingRunnable);
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (this.activityCallbacks != null) {
            Iterator iterator = activityCallbacks.iterator();
            while (iterator.hasNext()) {
                MLActivityCallback callback = (MLActivityCallback) iterator.next();
                callback.onDestroy();
            }
        }
        extraData = null;
    }

    public void onSaveInstanceState(Bundle outState) {
        if (this.activityCallbacks != null) {
            for (Object activityCallback : this.activityCallbacks) {
                MLActivityCallback callback = (MLActivityCallback) activityCallback;
                callback.onSaveInstanceState(outState);
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (this.activityCallbacks != null) {
            for (Object activityCallback : this.activityCallbacks) {
                MLActivityCallback callback = (MLActivityCallback) activityCallback;
                callback.onConfigurationChanged(newConfig);
            }
        }
    }

    public void onCreate() {
        if (this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                MLActivityCallback callback = (MLActivityCallback) iterator.next();
                callback.onCreate();
            }
        }
    }

    public void onNewIntent(Intent intent) {
        if (this.activityCallbacks != null) {
            for (Object activityCallback : this.activityCallbacks) {
                MLActivityCallback callback = (MLActivityCallback) activityCallback;
                callback.onNewIntent(intent);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.activityCallbacks != null) {
            for (Object activityCallback : this.activityCallbacks) {
                MLActivityCallback callback = (MLActivityCallback) activityCallback;
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (this.activityCallbacks != null) {
            for (Object activityCallback : this.activityCallbacks) {
                MLActivityCallback callback = (MLActivityCallback) activityCallback;
                callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void onBackPressed() {
        if (this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                MLActivityCallback callback = (MLActivityCallback) iterator.next();
                callback.onBackPressed();
            }
        }
    }


    static String TAG = "MLSDK";

    /**
     * Text, title and button string id for the 302 ping dialog, filled in by http_Ping.
     */
    String pingMsg;
    String pingTitle;
    int pingButtonId;
    boolean closeFlag = false;
    /**
     * Time of the previous isFastClick call in milliseconds; 0 until the first call.
     */
    private long lastClickTime;
    /**
     * Non-null while a ping cycle is scheduled; submitExtraData starts a new cycle only when this
     * is null.
     */
    private Timer timer;
    /**
     * Last upgrade, enterGame or createRole data; cleared on a login result and on destroy.
     */
    MLUserExtraData extraData;


    /**
     * Routes a game event by its eventName; a missing or empty name drops the event.
     */
    public void submitExtraData(MLUserExtraData extraData) {
        Map param = extraData.getMapUserExtraData();
        String type = (String) param.get("eventName");
        Log.d(TAG, "eventName:" + type);
        if (type == null || type.length() == 0) {
            return;
        }

        if (type.equals("kf")) {
            // buildQueryString adds accessToken into this same map, and the added entry stays in
            // it. The map then still goes to SubmitEventTask unchanged only for non-"kf"
            // events, because "kf" returns here.
            String paramString = this.buildQueryString(param);
            // Opens CustomerServiceActivity from the stored activity, with the query as
            // extContentUrl.
            Intent intent = new Intent(this.getContext(), CustomerServiceActivity.class);
            intent.putExtra("extContentUrl", paramString);
            this.getContext().startActivity(intent);
            return;
        }

        // SubmitEventTask sends every other event; a failure to start it is logged, and the steps
        // below still run.
        try {
            (new SubmitEventTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new MLUserExtraData[]{extraData});
        } catch (Exception e) {
            Log.e(TAG, "submitExtraData fail:" + e.getMessage());
        }

        // upgrade only stores the data; enterGame and createRole also store it and start pinging
        // if no timer exists.
        if (type.equals("upgrade")) {
            this.extraData = extraData;
        } else if (type.equals("enterGame") || type.equals("createRole")) {
            this.extraData = extraData;
            // A running cycle is kept, so repeated enterGame events do not stack timers.
            if (this.timer != null) {
                return;
            }

            (new PingTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
            // Runs one PingTask now and schedules PingTimerTask once, after pingInterval ms
            // (180000 by default).
            PingTimerTask timerTask = new PingTimerTask(this);
            this.timer = new Timer();
            this.timer.schedule(timerTask, this.pingInterval);
        }
    }

    /**
     * Posts ShowTipsRunnable, so the tip is shown on the main thread whatever thread calls this.
     */
    public void showTips(String tip) {
        runOnMainThread(new ShowTipsRunnable(this, tip));
    }

    /**
     * Shows the update dialog from layout ml_init_down_toast_warn, with UpdateClickListener
     * holding msg and ExitClickListener on the other button. It shows at once, so it needs the
     * main thread and the activity stored by init.
     */
    public void customDialog(int flag, String msg) {
        CustomDialog.Builder cb = new CustomDialog.Builder(activity, "R.layout.ml_init_down_toast_warn", "");
        cb.setPositiveButton(new UpdateClickListener(this, msg), new ExitClickListener(this));
        CustomDialog customDialog = cb.createCommon();
        customDialog.show();
    }

    /**
     * Shows msg in the ml_init_toast_warn dialog, with InitWarnClickListener and ExitClickListener
     * on its buttons.
     */
    public void customDialog(String msg) {
        CustomDialog.Builder cb = new CustomDialog.Builder(activity, "R.layout.ml_init_toast_warn", msg);
        cb.setPositiveButton(new InitWarnClickListener(this), new ExitClickListener(this));
        CustomDialog customDialog = cb.createCommon();
        customDialog.show();
    }


    /**
     * Stores the activity used by dialogs and preferences. It opens preferences and reads visits
     * before InitTask starts, because postInit writes both.
     */
    public void init(Activity activity) {

        this.activity = activity;
        //提前获取广告id
        if (adVertisingId == null || adVertisingId.length() <= 0) {
            new Thread(new AdvertisingIdRunnable(this)).start();
        }

        updatePackage = new MLUpdatePackage(activity, handler);
        preferences = activity.getSharedPreferences("AccountVists", Activity.MODE_PRIVATE);
        visits = preferences.getInt("vists", 1);

        // Plugin info is loaded before the plugin singletons are initialized, in this fixed order.
        MLPluginFactory.getInstance().loadPluginInfo(activity);
        UMLPush.getInstance().init();
        UMLUser.getInstance().init();
        MelreDorPay.getInstance().init();
        UMLShare.getInstance().init();
        MLAnalytics.getInstance().init();
        UMLDownload.getInstance().init();
        MLDataReport.getInstance().init();

        // InitTask runs on the shared thread pool; a failure to start it is only logged.
        try {
            (new InitTask(this))
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new Void[]{});
        } catch (Exception e) {
            Log.e(TAG, "init fail:" + e.getMessage());
        }
    }


    // 连点方法
    public boolean isFastClick() {
        // Returns true when at least 3000 ms have passed since the previous call, and false for a
        // quicker repeat. Every call records its own time, so taps 1000 ms apart keep returning
        // false; the first call returns true.
        boolean flag = false;
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) >= 3000) {
            flag = true;
        }
        lastClickTime = currentTime;
        return flag;
    }

    /**
     * Caches only a positive value, so 0 or a missing string is looked up again on each call. The
     * string from MLSDKTools.getLogicChannel must be decimal digits, or Integer.valueOf throws
     * NumberFormatException. Needs application to be set.
     */
    public int getLogicChannel() {
        if (this.logicChannel > 0) {
            return this.logicChannel;
        }
        String logicChannelStr = MLSDKTools.getLogicChannel(this.application, "MLchannel_");
        this.logicChannel = !TextUtils.isEmpty(logicChannelStr) ? Integer.valueOf(logicChannelStr).intValue() : 0;
        return this.logicChannel;
    }

    /**
     * Picks a device id and saves it in preferences, so init must have opened them. Channels
     * ending in 33 or 46, and overseas channels, try the saved deviceAdId first, then the IMEI,
     * then PhoneIUtils.getDefaultId. Other channels use the IMEI, and that general path saves its
     * result under deviceId.
     */
    public String getImei(Context context) {
        try {
            int channel = getInstance().getCurrChannel();
            String channelText = Integer.toString(channel);
            // Same last-two-digit rule as in onAuthResult: channel 2046 gives "46". A one-digit
            // channel is taken whole.
            String channelSuffix = channelText.substring(Math.max(0, channelText.length() - 2), channelText.length());
            if (Integer.valueOf(channelSuffix) == 33 || Integer.valueOf(channelSuffix) == 46 || getInstance().isOverseasChannel()) {
                deviceId = preferences.getString("deviceAdId", "");
                if (deviceId != null && deviceId.length() > 0) {
                    return deviceId;
                }

                deviceId = PhoneIUtils.getIMEI(context, 0);
                if (deviceId != null && deviceId.length() > 0) {
                    preferences.edit().putString("deviceAdId", deviceId).commit();
                    return deviceId;
                } else if (adVertisingId == null || adVertisingId.length() <= 0) {
                    deviceId = PhoneIUtils.getDefaultId();
                    return deviceId;
                }
                // With an advertising id known, the default id is saved under deviceAdId and
                // reused by later calls. If it is empty, control falls to the plain IMEI lookup
                // below.
                deviceId = PhoneIUtils.getDefaultId();
                preferences.edit().putString("deviceAdId", deviceId).commit();
                if (deviceId != null && deviceId.length() > 0) {
                    return deviceId;
                }

            }

            deviceId = PhoneIUtils.getIMEI(context, 0);
        } catch (SecurityException e) {
            if (adVertisingId != null && adVertisingId.length() > 0) {
                deviceId = PhoneIUtils.getDefaultId();
                preferences.edit().putString("deviceAdId", deviceId).commit();
                preferences.edit().putString("deviceId", deviceId).commit();
                if (deviceId != null && deviceId.length() > 0) {
                    return deviceId;
                }

            } else {
                deviceId = preferences.getString("deviceId", "");
                if (deviceId != null && deviceId.length() > 0) {
                    return deviceId;
                }
                deviceId = PhoneIUtils.getDefaultId();
            }
        }
        // The general path saves its result, either the IMEI or the default id, under deviceId.
        preferences.edit().putString("deviceId", deviceId).commit();
        return deviceId;
    }


    /**
     * Installs MultiDex, then loads sdkParams and metaData, which the getters and onAppCreate
     * read, and builds the application listeners from meta-data. metaData is read without a null
     * check, so it must be non-null.
     */
    public void onAppAttachBaseContext(Application application, Context context) {
        MultiDex.install(application);
        // Clearing first keeps a repeated call from adding the same listeners twice.
        this.applicationListeners.clear();
        this.application = application;
        this.sdkParams = MLPluginFactory.getInstance().getSDKParams(context);
        this.metaData = MLPluginFactory.getInstance().getMetaData(context);
        MLApplicationListener applicationListener;
        if (this.metaData.containsKey("ML_APPLICATION_PROXY_NAME")) {
            String proxy = this.metaData.getString("ML_APPLICATION_PROXY_NAME");
            // The value is a comma-separated list. For example, ".A,com.x.B" makes
            // com.melredor.sdk.A and com.x.B, in that order. Empty items such as the middle one in
            // "A,,B" are skipped, and classes that fail to load are left out.
            String[] proxies = proxy.split(",");

            for (String p : proxies) {
                if (!TextUtils.isEmpty(p)) {
                    Log.d("MLSDK", "add a new application listener:" + p);
                    applicationListener = createApplicationListener(p);
                    if (applicationListener != null) {
                        this.applicationListeners.add(applicationListener);
                    }
                }
            }
        }

        // The game's own application class, if named, is added after all proxies, so it is
        // attached and created last.
        if (this.metaData.containsKey("ML_Game_Application")) {
            String strGameApp = this.metaData.getString("ML_Game_Application");
            applicationListener = createApplicationListener(strGameApp);
            if (applicationListener != null) {
                Log.e(TAG, "add a game application listener:" + strGameApp);
                this.applicationListeners.add(applicationListener);
            }
        }

        // Each listener gets the base context, in list order.
        Iterator iterator = this.applicationListeners.iterator();

        while (iterator.hasNext()) {
            MLApplicationListener ali = (MLApplicationListener) iterator.next();
            ali.onProxyAttachBaseContext(context);
        }

    }

    /**
     * Calls onProxyCreate on each listener in the order built at attach time, then sets up
     * TeaAgent from the TouTiao_ params.
     */
    public void onAppCreate(Application application) {
        Iterator iterator = this.applicationListeners.iterator();
        while (iterator.hasNext()) {
            MLApplicationListener al = (MLApplicationListener) iterator.next();
            al.onProxyCreate();
        }

        // 初始化TouTiao SDK
        try {
            if (sdkParams != null && sdkParams.contains("TouTiao_gameName")) {
                if (sdkParams.getString("TouTiao_gameName") != null && sdkParams.getString("TouTiao_gameName").length() > 0) {
                    // Turns the name's characters back into ISO-8859-1 bytes and reads them again
                    // as UTF-8, which restores text whose UTF-8 bytes were read as Latin-1.
                    gameName = new String(sdkParams.getString("TouTiao_gameName").getBytes("ISO-8859-1"), "utf-8");
                } else {
                    // An empty name turns TouTiao off and ends onAppCreate; the listeners above
                    // have already been called.
                    isContainTouTiao = false;
                    return;
                }

                channle = sdkParams.getString("TouTiao_channle");
                touTiaoAppId = sdkParams.getInt("TouTiao_appid");
                // TeaAgent starts only when both static flags are true, and only in the main
                // process, the one whose name equals the package name, so other processes skip it.
                if (isContainTouTiao && isPermission) {
                    if (application.getPackageName().equals(ProcessUtil.getProcessName(application))) {
                        Log.d(TAG, "gameName:" + gameName + "   channle:" + channle + " appid:" + touTiaoAppId);
                        TeaAgent.init(TeaConfigBuilder.create(application)
                                .setAppName(gameName)
                                .setChannel(channle)
                                .setAid(touTiaoAppId)
                                .createTeaConfig()); //初始化
                    }
                }
            } else {
                Log.d("tttt", "TouTiao_gameName is null");
                // A missing TouTiao_gameName key also turns TouTiao off.
                isContainTouTiao = false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the new configuration to each application listener, in list order.
     */
    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        Iterator iterator = this.applicationListeners.iterator();
        while (iterator.hasNext()) {
            MLApplicationListener al = (MLApplicationListener) iterator.next();
            al.onProxyConfigurationChanged(newConfig);
        }
    }

}
