/*
 * Acts as the single entry point a game uses for SDK init, login, payment, role reporting and
 * activity lifecycle forwarding, sending each call either to the channel adapters
 * (UserAdapter/PayAdapter) when channelType is 2 and mergeChannel is not "2", or to
 * UserPlugin/PayPlugin otherwise. The expected order is setupSdk, which loads config, params and
 * adapters, then init with the game activity, which checks permissions and fires an async init
 * request. The init response fills channel ids, payment keys, saved credentials and update flags
 * before initPlugins runs. initialized only turns true in onInitSuccess, and login, logout, pay,
 * share, exit and the order calls refuse to proceed until then. Login results arrive through
 * handleLoginResult, which stores the token that later pay and role calls read, and outcomes reach
 * the game through the one registered IListener.
 */
package com.cyvatix.mergeSdk.merge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.cyvatix.mergeSdk.merge.channel.PayAdapter;
import com.cyvatix.mergeSdk.merge.channel.UserAdapter;
import com.cyvatix.mergeSdk.merge.callback.CallbackQueue;
import com.cyvatix.mergeSdk.merge.callback.LifecycleCallback;
import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.login.LoginDialog;
import com.cyvatix.mergeSdk.merge.param.OrderParams;
import com.cyvatix.mergeSdk.merge.param.PayParams;
import com.cyvatix.mergeSdk.merge.param.SDKParams;
import com.cyvatix.mergeSdk.merge.param.ShareParams;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;
import com.cyvatix.mergeSdk.merge.permission.PermissionCallback;
import com.cyvatix.mergeSdk.merge.permission.PermissionRequest;
import com.cyvatix.mergeSdk.merge.plugin.PayPlugin;
import com.cyvatix.mergeSdk.merge.plugin.SharePlugin;
import com.cyvatix.mergeSdk.merge.plugin.UserPlugin;
import com.cyvatix.mergeSdk.merge.utils.GdtActionTracker;
import com.cyvatix.mergeSdk.merge.verify.SdkRequests;
import com.cyvatix.mergeSdk.merge.verify.SDKToken;
import com.cyvatix.sdk.pay.CyvaTixPayListener;
import com.cyvatix.sdk.pay.CyvaTixPaySDK;
import com.cyvatix.sdk.inner.base.LoginInfo;
import com.cyvatix.sdk.inner.base.LoginResult;
import com.cyvatix.sdk.permission.CyvaTixPermission;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MergeSdk {
    /**
     * Created lazily by getInstance; the pay SDK callbacks reach shared state through this same
     * object rather than through a captured reference.
     */
    private static MergeSdk instance;
    private UserAdapter userAdapter;
    private PayAdapter payAdapter;

    private String mergeChannel;
    private String gameId;
    private String gameKey;
    private String gameUserName;
    private String ysdkLoginData;
    /**
     * sdkUserId, userId and token6k hold "0" until handleLoginResult replaces them; userId is
     * parsed with Integer.parseInt whenever an order is built, so the default gives uid 0.
     */
    private String sdkUserId = "0";
    private String userId = "0";
    private String token6k = "0";
    private String initResponse;

    /**
     * channelType, payChannelId and sdkChannelId start at 0 and are overwritten from the init
     * response's sdkChannelID, from mergeChannel in doLogin, and (payChannelId only) from each
     * order response. channelType 2 with mergeChannel other than "2" selects the adapter path
     * throughout the class.
     */
    private int channelType = 0;
    private int payChannelId = 0;
    private int sdkChannelId = 0;
    /**
     * isReg and isNextDayLogin come from the login token and decide which GDT event
     * handleLoginResult reports.
     */
    private int isReg = 0;
    private int isNextDayLogin = 0;

    /**
     * Non-null only between a successful handleLoginResult and onLogoutSuccess; prepareOrderParams
     * and submitExtraData dereference it, so they rely on the loggedIn check made before them.
     */
    private SDKToken loginToken = null;
    /**
     * Set from an order response in createOrder or pay, or from the merge order id in
     * buildMergeOrderParams, and read back by the pay result callbacks to identify the order.
     */
    private String orderId = "";
    private String appId = ""; // 支付提交的参数
    private String cpLoginKey = ""; // 支付提交的参数
    private String cpPayKey = ""; // 支付提交的参数
    private String sdkVersion = "4.0.5";

    /**
     * initialized becomes true only in onInitSuccess and goes back to false after a failed init or
     * any onResult call with code -10.
     */
    private boolean initialized = false;
    private boolean loggedIn = false;
    private boolean showLog = false;
    private boolean pluginLoaded = false;
    /**
     * When true, paramJson already holds decoded JSON text (saveLoginInfo decodes it), which
     * changes how prepareOrderParams reads it.
     */
    public boolean autoLoginMode = false;
    public boolean showUpdate = false;
    /**
     * String flag holding "0" or "1": taken from the init response only when mergeChannel is "15",
     * reset to "0" by doLogin, and set to "1" before the delayed auto login in onInitSuccess.
     */
    private String checkAccountPwd = "0";
    /**
     * Credentials for auto login, filled from the init response, the login token's extension or
     * shared preferences; saveLoginInfo writes a non-empty pair back to preferences.
     */
    String account = "";
    String password = "";

    private SDKParams sdkParams;
    private Activity activity;
    private Handler mainHandler;
    private Bundle config;
    private String lastOrderResult = null;
    /**
     * Lifecycle forwards are queued here and flushed with runAll only when initialized is true, so
     * forwards made before init completes wait until onInitSuccess runs the queue.
     */
    CallbackQueue callbackRunner = new CallbackQueue();

    /**
     * Holds at most one listener, because addListener only adds when the list is empty.
     */
    private List<IListener> listeners;
    /**
     * Holds the Base64 extension from the init response, or, after saveLoginInfo in auto login
     * mode, the decoded JSON text carrying appid, cpLoginKey and cpPayKey.
     */
    private String paramJson;
    private String subChannelCode;
    private String subChannelId, subChannelInfo, subChannelMeta;

    private String isUpdate;
    private String updateUrl;
    /**
     * Default text for the not-initialised dialog; isSuccessResponse and onResult(-10) replace it
     * with the server or error message.
     */
    private String initError = "SDK未初始化";

    private ForceUpdateDialog updateDialog;
    private CanUpdateDialog noticeDialog;
    private LoginDialog loginDialog;
    /**
     * Account history loaded from shared preferences in init and updated by
     * SDKTools.update_loginList whenever a non-empty account is seen.
     */
    public ArrayList<LoginInfo> loginList;

    /**
     * Read from manifest metadata in init; parseInitResponse only starts GDT reporting when both
     * this and gdtSecretKey are non-empty.
     */
    private String gdtActionSetId = "";
    private String gdtSecretKey = "";


    private MergeSdk() {
        // The handler is bound to the main looper so runOnMainThread can post from any thread,
        // including AsyncTask workers and pay SDK callbacks.
        listeners = new ArrayList<>();
        mainHandler = new Handler(Looper.getMainLooper());
    }


    private void showUpdateDialog() {
        // Reuses one dialog and skips show() while it is visible, so repeated login attempts or
        // init callbacks do not stack copies; the URL is the one current when the dialog is first
        // built.
        if (updateDialog == null) {
            updateDialog = new ForceUpdateDialog(activity, updateUrl);
        }
        if (!updateDialog.isShowing())
            updateDialog.show();
    }

    private void showNoticeDialog() {
        // Same reuse rule as showUpdateDialog, applied to the non-forced update notice.
        if (noticeDialog == null) {
            noticeDialog = new CanUpdateDialog(activity, updateUrl);
        }
        if (!noticeDialog.isShowing())
            noticeDialog.show();
    }

    private void showNotInitDialog() {
        // Builds a new dialog on every call showing initError; the retry button calls initSdk,
        // which returns at once if initialized is already true, and the exit button finishes the
        // activity and ends the process with System.exit(0).
        LogUtil.e("context:" + activity);
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("错误");
        dialog.setMessage("未初始化成功:" + initError);
        dialog.setCancelable(true);
        dialog.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                initSdk();
            }
        });
        dialog.setNeutralButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                System.exit(0);
            }
        });
        dialog.show();
    }

    /**
     * Runs the account/password sign-in off the main thread and delivers the token on the main
     * thread through handleLoginResult; its single argument is the JSON string built by autoLogin.
     */
    public class LoginTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return verifyLogin((String[]) objects);
        }

        protected SDKToken verifyLogin(String... args) {
            String param = args[0];
            // Waits 500 ms on the worker thread before sending; an interrupt is only logged and
            // the request still goes out.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return SdkRequests.signIn(param);
        }

        @Override
        protected void onPostExecute(Object o) {
            onPostLogin((SDKToken) o);
        }

        protected void onPostLogin(SDKToken result) {
            handleLoginResult(result);
        }
    }

    /**
     * Exchanges the data passed to setYsdkLoginData for an SDKToken in the background, then
     * handles it on the main thread exactly as LoginTask does.
     */
    class TokenTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchToken((String[]) objects);
        }

        protected SDKToken fetchToken(String... args) {
            String ysdkData = args[0];
            return SdkRequests.authenticate(ysdkData);
        }

        @Override
        protected void onPostExecute(Object o) {
            onTokenReady((SDKToken) o);
        }

        protected void onTokenReady(SDKToken result) {
            handleLoginResult(result);
        }
    }

    private void autoLogin() {
        LogUtil.d("autoLogin");
        // Packs the stored credentials as {"user":...,"pwd":...}; autoLoginMode is switched on
        // before the task starts so that saveLoginInfo and prepareOrderParams treat the returned
        // extension and paramJson as auto login data.
        JSONObject object = new JSONObject();
        try {
            object.put("user", account);
            object.put("pwd", password);
            autoLoginMode = true;
            new LoginTask().execute(new String[]{object.toString()});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startLoginFlow() {
        LogUtil.d("login:" + channelType + mergeChannel);
        // The adapter path posts userAdapter.login to the main thread; every other case falls
        // through to doLogin.
        if (channelType == 2 && !"2".equals(mergeChannel)) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    userAdapter.login();
                }
            });
        } else {
            doLogin();
        }
    }

    private void doLogin() {
        LogUtil.d("doLogin start");
        // With the game_emergency config flag set, the local login dialog replaces plugin login.
        if (config.getBoolean("game_emergency", false)) {
            showLoginDialog();
        } else {
            checkAccountPwd = "0"; // 置为默认值
            // On the main thread: starts plugin login, sets pluginLoaded so routePay later uses
            // PayPlugin, and rewrites all three channel ids from mergeChannel, e.g. "15" gives 15
            // for each; Integer.parseInt throws if mergeChannel is not numeric.
            runOnMainThread(new Runnable() {
                public void run() {
                    UserPlugin.getInstance(activity).login();
                    pluginLoaded = true;

                    channelType = Integer.parseInt(mergeChannel);
                    payChannelId = Integer.parseInt(mergeChannel);
                    sdkChannelId = Integer.parseInt(mergeChannel);

                    // All four sub-channel fields receive the same subChannelId manifest value
                    // here.
                    subChannelCode = SDKTools.getMetaData(activity, "subChannelId");
                    subChannelMeta = SDKTools.getMetaData(activity, "subChannelId");
                    subChannelId = SDKTools.getMetaData(activity, "subChannelId");
                    subChannelInfo = SDKTools.getMetaData(activity, "subChannelId");
                }
            });

        }
    }


    private void showLoginDialog() {
        // The login dialog is built once and shown only if not already visible.
        if (loginDialog == null) {
            loginDialog = new LoginDialog(this.activity);
        }

        if (!loginDialog.isShowing()) {
            loginDialog.show();
        }
    }


    public static MergeSdk getInstance() {
        // Creates the shared instance on the first call; every later call returns that same
        // object.
        if (instance == null) {
            instance = new MergeSdk();
        }
        return instance;
    }

    /**
     * Hands the payment to CyvaTixPaySDK: initialises it with appId and cpLoginKey, installs a
     * listener that maps its codes back into this class, then calls wdPay with fields copied out
     * of payParams.
     */
    private void startNativePay(PayParams payParams, String appId, String cpLoginKey, String cpPayKey) {
        LogUtil.d("PayParams:" + payParams);
        // Total is quantity times unit price turned into text by concatenation, e.g. buyNum 2 and
        // price 6 give the string form of 12 in whatever numeric type getPrice returns.
        String total = "" + payParams.getBuyNum() * payParams.getPrice();
        String serverName = payParams.getServerName();
        String serverId = "" + payParams.getServerID(); // 游戏服务器对应的区ID
        String uid = "" + payParams.getUserName(); // 用户名

        LogUtil.d("userName:" + uid);
        String roleName = payParams.getRoleName(); // 游戏角色名称
        String roleId = payParams.getRoleID(); // 游戏角色ID
        String roleLevel = "" + payParams.getRoleLevel(); // 游戏角色等级
        String productName = payParams.getProductName(); // 道具名称
        String productID = payParams.getProductID(); // 道具ID

        String orderNO = payParams.getOrderID(); // 订单号
        String usExtension = payParams.getExtension();
        // 跳转原生Pay插件进行支付
        CyvaTixPaySDK mSDK = CyvaTixPaySDK.getInstance();
        mSDK.wdInital(activity, appId, cpLoginKey);
        mSDK.wdSetListener(new CyvaTixPayListener() {

            @Override
            public void onResult(int code, String msg) {
                // Maps the pay SDK's negative codes before notifying listeners: -4 becomes -70, -3
                // becomes -50, -2 becomes -30 and -1 becomes -10; any other code passes through
                // unchanged.
                switch (code) {
                    case -4:
                        MergeSdk.getInstance().onResult(-70, msg);// 返回客户端
                        break;
                    case -3:
                        MergeSdk.getInstance().onResult(-50, msg);// 返回客户端
                        break;
                    case -2:
                        MergeSdk.getInstance().onResult(-30, msg);// 返回客户端
                        break;
                    case -1:
                        MergeSdk.getInstance().onResult(-10, msg);// 返回客户端
                        break;
                    default:
                        MergeSdk.getInstance().onResult(code, msg);// 返回客户端
                        break;
                }
            }

            @Override
            public void onPayResult(String s) {
                // For mergeChannel "15" a success is confirmed with the server: after 3 seconds a
                // worker thread calls checkPay for the current orderId and the parsed reply is
                // handled on the main thread. new Handler() binds to the looper of the thread
                // delivering this callback. Other channels report success at once with an empty
                // result.
                if ("15".equals(mergeChannel)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String checked = SdkRequests.checkPay(MergeSdk.getInstance().getOrderId(), 0, "");
                                    // Unescapes nested JSON text: {"data":"{\"a\":1}"} loses its
                                    // backslashes to {"data":"{"a":1}"}, then the quotes around
                                    // the braces go, leaving {"data":{"a":1}}, so data parses as
                                    // an object.
                                    final String result = checked.replaceAll("\\\\", "").replaceAll("\"\\{", "\\{").replaceAll("\\}\"", "\\}");
                                    MergeSdk.getInstance().runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                final JSONObject json = new JSONObject(result);
                                                final int err = json.optInt("code", 0);

                                                // Code 1 passes the full JSON so onPayResult can
                                                // report the GDT payment; any other code, or a parse
                                                // failure, still calls onPayResult with an empty
                                                // string, which shows the success toast and notifies
                                                // listeners without that report.
                                                if (err == 1) { // 支付成功
                                                    MergeSdk.getInstance().onPayResult(result, 0);
                                                } else {
                                                    MergeSdk.getInstance().onPayResult("", 0);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                MergeSdk.getInstance().onPayResult("", 0);
                                            }
                                        }
                                    });
                                }
                            }).start(); // 二次确认接口在子线程请求, 结果回到主线程
                        }
                    }, 3000); // 3秒后 调用二次确认接口
                } else {
                    MergeSdk.getInstance().onPayResult("", 0);
                }
            }

            @Override
            public void onLoginResult(LoginResult arg0) {

            }

            @Override
            public void onLogout() {

            }

            @Override
            public void onInit() {
            }

            @Override
            public void onIDVerification() {
                LogUtil.e("onIDVerification......");
            }

            @Override
            public void onEnterGameResult() {

            }
        });
        mSDK.wdPay(total, uid, serverName, serverId, roleName, roleId, roleLevel, productName, productID, orderNO, usExtension);
    }


    /**
     * Fills payParams' userName and extension with channel keys and user identity, then picks the
     * pay path, in three stages: read appId, cpLoginKey and cpPayKey from paramJson, optionally
     * rebuild from the order's usExtension, then dispatch to startNativePay or routePay. Any
     * JSONException ends the method after logging, so no payment starts.
     */
    private void prepareOrderParams(final PayParams payParams) {
        // Runs first so that, in auto login mode, paramJson and the three keys are refreshed from
        // the login token before being read below; loginToken must be non-null here.
        saveLoginInfo(loginToken);
        LogUtil.d("paySdkChannelID:" + payParams.getPrice());
        try {
            // In auto login mode paramJson is already plain JSON; otherwise it still holds the
            // Base64 text from the init response and is decoded first.
            if (autoLoginMode) {
                if (!TextUtils.isEmpty(paramJson)) {
                    JSONObject jsonObject = new JSONObject(paramJson);
                    appId = jsonObject.optString("appid");
                    cpLoginKey = jsonObject.optString("cpLoginKey");
                    cpPayKey = jsonObject.optString("cpPayKey");

                    // The user name joins gameId, subChannelMeta and the SDK user id with
                    // underscores and is cut to 30 characters, e.g. "1001_abc_123" stays whole
                    // while a 35-character result keeps only its first 30.
                    gameUserName = gameId + "_" + subChannelMeta + "_" + loginToken.getSdkUserID();
                    if (gameUserName.length() > 30) {
                        gameUserName = gameUserName.substring(0, 30);
                    }
                    jsonObject.put("userName", gameUserName);
                    jsonObject.put("payCooperation", payChannelId);

                    payParams.setUserName(gameUserName);
                    payParams.setExtension(jsonObject.toString());
                }
            } else {
                String decodedParam = new String(Base64.decode(paramJson, Base64.DEFAULT));
                if (!TextUtils.isEmpty(decodedParam)) {
                    JSONObject jsonObject = new JSONObject(decodedParam);
                    appId = jsonObject.optString("appid");
                    cpLoginKey = jsonObject.optString("cpLoginKey");
                    cpPayKey = jsonObject.optString("cpPayKey");

                    // The adapter path names the user by SDK user name, falling back to the SDK
                    // user id when the name is empty; getString then reads back whichever was
                    // stored.
                    if (channelType == 2 && !"2".equals(mergeChannel)) {
                        String sdkUsername = loginToken.getSdkUsername();
                        if (TextUtils.isEmpty(sdkUsername)) {
                            jsonObject.put("userName", loginToken.getSdkUserID());
                        } else {
                            jsonObject.put("userName", loginToken.getSdkUsername());
                        }
                        jsonObject.put("payCooperation", payChannelId);

                        payParams.setUserName(jsonObject.getString("userName"));
                        payParams.setExtension(jsonObject.toString());
                    } else {
                        gameUserName = gameId + "_" + subChannelMeta + "_" + loginToken.getSdkUserID();
                        if (gameUserName.length() > 30) {
                            gameUserName = gameUserName.substring(0, 30);
                        }
                        jsonObject.put("userName", gameUserName);
                        jsonObject.put("payCooperation", payChannelId);

                        payParams.setUserName(gameUserName);
                        payParams.setExtension(jsonObject.toString());
                    }
                }
            }
            // A non-empty usExtension from the order response overrides what was built above: when
            // mergeChannel is "15" but payChannelId is not 15 it is Base64 JSON carrying the keys,
            // otherwise it is plain JSON and only userName and payCooperation are added.
            String usExtension = payParams.getUsExtension(); // 获取UsExtension
            if (!TextUtils.isEmpty(usExtension)) {
                if (payChannelId != 15 && "15".equals(mergeChannel)) {
                    usExtension = new String(Base64.decode(usExtension, Base64.DEFAULT)); // 解码
                    JSONObject jsonObject = new JSONObject(usExtension);
                    appId = jsonObject.optString("appid");
                    cpLoginKey = jsonObject.optString("cpLoginKey");
                    cpPayKey = jsonObject.optString("cpPayKey");

                    if (channelType == 2 && !"2".equals(mergeChannel)) {
                        String sdkUsername = loginToken.getSdkUsername();
                        if (TextUtils.isEmpty(sdkUsername)) {
                            jsonObject.put("userName", loginToken.getSdkUserID());
                        } else {
                            jsonObject.put("userName", loginToken.getSdkUsername());
                        }
                        jsonObject.put("payCooperation", payChannelId);

                        payParams.setUserName(jsonObject.getString("userName"));
                        payParams.setExtension(jsonObject.toString());
                    } else {
                        gameUserName = gameId + "_" + subChannelMeta + "_" + loginToken.getSdkUserID();
                        if (gameUserName.length() > 30) {
                            gameUserName = gameUserName.substring(0, 30);
                        }
                        jsonObject.put("userName", gameUserName);
                        jsonObject.put("payCooperation", payChannelId);

                        payParams.setUserName(gameUserName);
                        payParams.setExtension(jsonObject.toString());
                    }
                } else {
                    JSONObject jsonObject = new JSONObject(usExtension);
                    String sdkUsername = loginToken.getSdkUsername();
                    if (TextUtils.isEmpty(sdkUsername)) {
                        jsonObject.put("userName", loginToken.getSdkUserID());
                    } else {
                        jsonObject.put("userName", loginToken.getSdkUsername());
                    }
                    jsonObject.put("payCooperation", payChannelId);

                    payParams.setUserName(jsonObject.getString("userName"));
                    payParams.setExtension(jsonObject.toString());
                }
            }


            // Dispatch: mergeChannel "15" with a different pay channel always goes to the native
            // pay SDK; with checkAccountPwd "1" a non-empty key also chooses native pay, otherwise
            // the usExtension JSON is enriched and sent via routePay; every other case uses
            // routePay directly.
            if (payChannelId != 15 && "15".equals(mergeChannel)) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        startNativePay(payParams, appId, cpLoginKey, cpPayKey);
                    }
                });
            } else if (TextUtils.equals(checkAccountPwd, "1")) {
                if (!TextUtils.isEmpty(appId) || !TextUtils.isEmpty(cpLoginKey) || !TextUtils.isEmpty(cpPayKey)) {
                    // The extension here is a new object holding only userName and payCooperation,
                    // replacing the one built from paramJson.
                    JSONObject jsonObject = new JSONObject();
                    if (channelType == 2 && !"2".equals(mergeChannel)) {
                        String sdkUsername = loginToken.getSdkUsername();
                        if (TextUtils.isEmpty(sdkUsername)) {
                            jsonObject.put("userName", loginToken.getSdkUserID());
                        } else {
                            jsonObject.put("userName", loginToken.getSdkUsername());
                        }
                        jsonObject.put("payCooperation", payChannelId);

                        payParams.setUserName(jsonObject.getString("userName"));
                        payParams.setExtension(jsonObject.toString());
                    } else {
                        gameUserName = gameId + "_" + subChannelMeta + "_" + loginToken.getSdkUserID();
                        if (gameUserName.length() > 30) {
                            gameUserName = gameUserName.substring(0, 30);
                        }
                        jsonObject.put("userName", gameUserName);
                        jsonObject.put("payCooperation", payChannelId);

                        payParams.setUserName(gameUserName);
                        payParams.setExtension(jsonObject.toString());
                    }

                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            startNativePay(payParams, appId, cpLoginKey, cpPayKey);
                        }
                    });
                } else {
                    // Reached when all three keys are empty; an empty usExtension makes this
                    // constructor throw JSONException, which abandons the payment.
                    JSONObject jsonObject = new JSONObject(usExtension);

                    String sdkUsername = loginToken.getSdkUsername();
                    if (TextUtils.isEmpty(sdkUsername)) {
                        jsonObject.put("userName", loginToken.getSdkUserID());
                    } else {
                        jsonObject.put("userName", loginToken.getSdkUsername());
                    }
                    jsonObject.put("payCooperation", payChannelId);

                    payParams.setUserName(jsonObject.getString("userName"));
                    payParams.setExtension(jsonObject.toString());

                    routePay(payParams);
                }
            } else {
                routePay(payParams);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveLoginInfo(SDKToken token) {
        // Acts only when the token extension contains "{". It copies user and pwd into the
        // credential fields; in auto login mode it also takes sdkChannelID, subChannelId and the
        // Base64 param, decoding it into paramJson and reading the three keys with getString,
        // which throws on a missing key and so skips the preference writes below.
        String jsonExtension = token.getExtension();
        if (jsonExtension.contains("{")) {
            try {
                final JSONObject json = new JSONObject(jsonExtension);
                account = json.optString("user", ""); // 设置user
                password = json.optString("pwd", ""); // 设置pwd

                if (autoLoginMode) {
                    sdkChannelId = json.optInt("sdkChannelID", 0);
                    subChannelInfo = json.optString("subChannelId");
                    paramJson = new String(Base64.decode(json.optString("param", ""),Base64.DEFAULT));
                    JSONObject obj = new JSONObject(paramJson);
                    appId = obj.getString("appid");
                    cpLoginKey = obj.getString("cpLoginKey");
                    cpPayKey = obj.getString("cpPayKey");
                }

                // 密钥与密码不写入日志
                LogUtil.d("params:" + (TextUtils.isEmpty(paramJson) ? "" : "***"));
                LogUtil.d("appid:" + appId);
                LogUtil.d("cpLoginKey:" + (TextUtils.isEmpty(cpLoginKey) ? "" : "***"));
                LogUtil.d("cpPayKey:" + (TextUtils.isEmpty(cpPayKey) ? "" : "***"));

                LogUtil.d("user:" + account);
                LogUtil.d("pwd:" + (TextUtils.isEmpty(password) ? "" : "***"));
                // Only a non-empty account is persisted, both as the auto login pair and in the
                // account history list.
                if (!TextUtils.isEmpty(account)) {
                    // 更新自动登录的账号密码
                    SDKTools.setSharePreferences(activity, "user", account);
                    SDKTools.setSharePreferences(activity, "pwd", password);

                    // 缓存历史登录账号
                    SDKTools.update_loginList(activity, loginList, account, password);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void routePay(final PayParams payParams) {
        // Uses PayPlugin once doLogin has run in this session (pluginLoaded), otherwise the
        // channel PayAdapter; both run on the main thread, and onLogoutSuccess clears
        // pluginLoaded.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (pluginLoaded) {
                    PayPlugin.getInstance(activity).pay(payParams);
                } else {
                    payAdapter.pay(payParams);
                }
            }
        });
    }

    private OrderParams buildOrderParams(final PayParams payParams) {
        // Converts the game's request into a client-side order; money and total are price times
        // 100, e.g. price 6 and buyNum 2 give money 600 and total 1200. uid comes from userId via
        // Integer.parseInt.
        OrderParams orderParams = new OrderParams();
        orderParams.setIsClientPay("1");
        orderParams.setUid(Integer.parseInt(userId));
        orderParams.setNums(payParams.getBuyNum());
        orderParams.setMoney(payParams.getPrice() * 100);
        orderParams.setTotal(payParams.getPrice() * payParams.getBuyNum() * 100);
        orderParams.setGameOrder(payParams.getOrderID());
        orderParams.setProductID(payParams.getProductID());
        orderParams.setProductName(payParams.getProductName());
        orderParams.setRoleID(payParams.getRoleID());
        orderParams.setRoleName(payParams.getRoleName());
        orderParams.setRoleLevel(payParams.getRoleLevel());
        orderParams.setServerID(payParams.getServerID());
        orderParams.setServerName(payParams.getServerName());
        orderParams.setNotifyUrl(payParams.getPayNotifyUrl());
        orderParams.setExtension(payParams.getExtension());
        orderParams.setYsdkLoginData(ysdkLoginData);
        orderParams.setPayLevel(payParams.getPayLevel());
        return orderParams;
    }

    private OrderParams buildMergeOrderParams(final PayParams payParams) {
        // Only the merge order id and login data are sent. The id is also stored in orderId, which
        // pay later copies into payParams, so this must run before the response is handled.
        OrderParams orderParams = new OrderParams();
        orderParams.setMergeOrder(payParams.getMergeOrderID());
        orderId = payParams.getMergeOrderID();
        orderParams.setYsdkLoginData(ysdkLoginData);
        return orderParams;
    }

    private boolean isSuccessResponse(String response) {
        // Returns false for a null or empty response, unparsable JSON, or a code of 0 (also the
        // default when code is missing); any other code returns true. The server msg is copied
        // into initError whenever the JSON parses.
        boolean success = false;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject result = new JSONObject(response);
                int state = result.optInt("code", 0);
                initError = result.optString("msg");
                if (state == 0)
                    return success;
            } catch (JSONException e) {
                e.printStackTrace();
                return success;
            }
            success = true;
        }
        return success;
    }

    /**
     * When code is 1, copies channel ids, sub-channel ids, the extension (into paramJson), update
     * flags, saved credentials and GDT setup out of data, and may show an update dialog. It
     * returns channelType, which keeps its earlier value when code is not 1 or parsing fails.
     */
    private int parseInitResponse(String response) {
        // Same unescaping as the pay check: backslashes are removed and quotes wrapping nested
        // braces are dropped so data can be read as an object.
        response = response.replaceAll("\\\\", "").replaceAll("\"\\{", "\\{").replaceAll("\\}\"", "\\}");
        try {
            JSONObject object = new JSONObject(response);
            int state = object.optInt("code", 0);
            if (state == 1) { // 验证成功，初始化成功
                JSONObject data = object.optJSONObject("data");
                channelType = data.optInt("sdkChannelID", 0);
                subChannelCode = data.optString("subChannelId");
                subChannelId = data.optString("subChannelId");
                payChannelId = data.optInt("sdkChannelID", 0);
                sdkChannelId = data.optInt("sdkChannelID", 0);
                subChannelInfo = data.optString("subChannelId");
                paramJson = data.optString("extension");
                // Only mergeChannel "15" takes isCheckAccountPwd from the server, defaulting to
                // "0"; other channels keep the current value.
                if ("15".equals(mergeChannel)) {
                    checkAccountPwd = data.optString("isCheckAccountPwd", "0"); // 默认为0
                }
                isUpdate = data.optString("isUpdate", "");

                String isUpdateGame = data.optString("isUpdateGame", "");
                // The update URL is decoded from Base64 only when isUpdateGame is "1"; otherwise
                // any earlier value is kept.
                if ("1".equals(isUpdateGame)) {
                    updateUrl = new String(Base64.decode(data.optString("updateURL", ""),Base64.DEFAULT));
                }

                account = data.optString("user", ""); // 设置user
                password = data.optString("pwd", ""); // 设置pwd

                // Credentials returned with init are added to the history list here, but are
                // written as the auto login pair only later, in onInitSuccess or saveLoginInfo.
                if (!TextUtils.isEmpty(account)) {
                    // 缓存历史登录账号
                    SDKTools.update_loginList(activity, loginList, account, password);
                }

                // 初始化GDT上报
                if (!TextUtils.isEmpty(gdtActionSetId) && !TextUtils.isEmpty(gdtSecretKey)) {
                    LogUtil.d("gdtActionSetId:" + gdtActionSetId + "   " + "***");
                    GdtActionTracker.getInstance().init(activity, gdtActionSetId, gdtSecretKey);
                }

                String adExtension = data.optString("adExtension");
                if (!TextUtils.isEmpty(adExtension)) {
                    adExtension = new String(Base64.decode(adExtension,Base64.DEFAULT));
                }

                // A non-empty updateUrl turns on showUpdate, which also makes login() and
                // onInitSuccess show the dialog instead of continuing; isUpdate "1" selects the
                // forced dialog, any other value the notice.
                if (!TextUtils.isEmpty(updateUrl)) {
                    showUpdate = true;
                }
                if (showUpdate) {
                    if ("1".equals(isUpdate)) {
                        showUpdateDialog(); // 强制更新
                    } else { // 公告通知
                        showNoticeDialog();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channelType;
    }

    public SDKToken getLoginToken() {
        return loginToken;
    }

    public void checkPermissionsAndInit() {
        // Below Android 6.0 runtime permissions do not apply, so init starts at once; otherwise
        // phone-state and storage permissions are requested, and init runs whether they are
        // granted, denied or permanently refused.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LogUtil.d("onRationale:" + "initSDK");
            initSdk();
            return;
        }

        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (CyvaTixPermission.isHasPermission(activity, permissions)) {
            initSdk();
        } else {
            new PermissionRequest(activity)
                    .permissions(permissions)
                    .request(new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            initSdk();
                        }

                        @Override
                        public void onDenied() {
                            initSdk();
                        }

                        @Override
                        public void onNeverAskAgain() {
                            initSdk();
                        }
                    });
        }
    }

    /**
     * 初始化SDK
     */
    @SuppressLint("StaticFieldLeak")
    public void initSdk() {
        LogUtil.d("GameVersion:" + getGameVersion());
        LogUtil.d("initSDK:" + initialized);
        // Once onInitSuccess has set initialized, repeated calls, such as retries from the
        // not-initialised dialog, do nothing.
        if (initialized) {
            return;
        }

        // The request runs on the AsyncTask worker; handleInitResponse runs on the main thread, so
        // dialogs shown while parsing are created on the UI thread.
        @SuppressLint("StaticFieldLeak")
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                return fetchInitResponse(objects);
            }

            protected String fetchInitResponse(Object... args) {
                return SdkRequests.initSdk();
            }

            @Override
            protected void onPostExecute(Object o) {
                handleInitResponse((String) o);
            }

            protected void handleInitResponse(String response) {
                // On success the raw response is kept for getInitResponse, parsed and the plugins
                // are initialised; on failure onResult(-10) reports initError, which
                // isSuccessResponse set from the server msg.
                boolean success = isSuccessResponse(response);
                if (success) {
                    initResponse = response; // 保存此返回值
                    // Each call parses the whole response and returns the sdkChannelID value, so
                    // all three ids end with the same number.
                    channelType = parseInitResponse(response);
                    payChannelId = parseInitResponse(response);
                    sdkChannelId = parseInitResponse(response);

                    // initPlugins does not set initialized; that happens only when onInitSuccess
                    // is called.
                    initPlugins();
                } else {
                    LogUtil.e("init faile." + initError);
                    initialized = false;
                    onResult(-10, initError);
                }
            }
        };
        asyncTask.execute();
    }

    // 获取初始化后的返回值
    public String getInitResponse() {
        return initResponse;
    }


    public void initPlugins() {
        // Initialises both plugins with the stored activity, plus the channel adapters on the
        // adapter path; any exception from these calls is only logged.
        try {
            UserPlugin.getInstance(activity).init(activity);
            PayPlugin.getInstance(activity).init(activity);
            if (channelType == 2 && !"2".equals(mergeChannel)) {
                LogUtil.i("initPlg......");

                userAdapter.init(activity);             // 完成初始化
                payAdapter.init(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void login() {
        LogUtil.d("login start");
        // A pending update always wins: the forced dialog or notice is shown and no login happens.
        // Otherwise login needs an initialised SDK and no current session, then chooses between
        // adapter login, stored-credential auto login, the login dialog and the normal login flow.
        if (showUpdate) {
            if ("1".equals(isUpdate)) {
                showUpdateDialog(); // 强制更新
            } else { // 公告通知
                showNoticeDialog();
            }
        } else {
            if (!initialized) {
                showNotInitDialog(); // 如果没有初始化过，弹出警告
                return;
            }

            if (loggedIn && loginToken != null) {
                showToast("账号已登录！");
                return;
            }

            // In emergency mode non-adapter logins use saved credentials when available and fall
            // back to the login dialog when none exist.
            if (config.getBoolean("game_emergency", false)) {
                if (channelType == 2 && !"2".equals(mergeChannel)) {
                    LogUtil.d("pUser6kw.login");
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            userAdapter.login();
                        }
                    });
                } else {
                    // Stored preferences are read only if neither the init response nor an earlier
                    // login filled the account.
                    if (TextUtils.isEmpty(account)) {
                        account = SDKTools.getStringKeyForValue(activity, "user");
                        password = SDKTools.getStringKeyForValue(activity, "pwd");
                    }
                    if (TextUtils.isEmpty(account)) {
                        showLoginDialog();
                        return;
                    } else {
                        // 自动登录
                        autoLogin();
                    }
                }
            } else {
                LogUtil.d("isCheckAccountPwd:" + checkAccountPwd); // 默认读取的是0
                // With checkAccountPwd "1" saved credentials trigger autoLogin and their absence
                // falls back to startLoginFlow; with any other value startLoginFlow runs directly.
                if ("1".equals(checkAccountPwd)) {
                    if (channelType == 2 && !"2".equals(mergeChannel)) {
                        LogUtil.d("pUser6kw.login");
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                userAdapter.login();
                            }
                        });
                    } else {
                        if (TextUtils.isEmpty(account)) {
                            account = SDKTools.getStringKeyForValue(activity, "user");
                            password = SDKTools.getStringKeyForValue(activity, "pwd");
                        }
                        if (TextUtils.isEmpty(account)) {
                            startLoginFlow();
                        } else {
                            autoLogin();
                        }
                    }
                } else {
                    startLoginFlow();
                }
            }
        }
    }

    public void realNameRegister() {
        // Needs an initialised SDK; the request itself is posted to the main thread for the
        // plugin.
        if (!initialized) {
            showNotInitDialog();
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserPlugin.getInstance(activity).realNameRegister();
            }
        });
    }

    public void logout() {
        LogUtil.d("logout start");
        if (!initialized) {
            showNotInitDialog();
            return;
        }

        // Needs an initialised SDK and a logged-in user, else code -40. The adapter path calls
        // userAdapter.logout on the caller's thread while the plugin path posts to the main
        // thread; session state is cleared later in onLogoutSuccess, not here.
        if (!loggedIn) {
            onResult(-40, "用户未登录");
            return;
        }

        if ("1".equals(checkAccountPwd)) {
            if (channelType == 2 && !"2".equals(mergeChannel)) {
                LogUtil.d("dengchu ");
                userAdapter.logout();
            } else {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        UserPlugin.getInstance(activity).logout();
                    }
                });
            }
        } else {
            if (channelType == 2 && !"2".equals(mergeChannel)) {
                userAdapter.logout();
            } else {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        UserPlugin.getInstance(activity).logout();
                    }
                });
            }
        }
    }

    public void exit() {
        // Exit is always sent to UserPlugin, on either channel path.
        if (!initialized) {
            showNotInitDialog();
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserPlugin.getInstance(activity).exit();
            }
        });
    }

    public Activity getActivity() {
        return activity;
    }

    public void queryAntiAddiction() {
        // Unlike the calls around it, this has no initialisation check and runs on the caller's
        // thread.
        UserPlugin.getInstance(activity).queryAntiAddiction();
    }

    public void switchLogin() {
        // Switching accounts is delegated to the plugin on the main thread after the init check.
        if (!initialized) {
            showNotInitDialog();
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserPlugin.getInstance(activity).switchLogin();
            }
        });
    }

    public void delayedLogin() {
        // Posts doLogin after 500 ms; it skips the initialised and already-logged-in checks that
        // login() performs.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doLogin();
            }
        }, 500);
    }

    public void onLogoutSuccess() {
        // Resets the session so that login() can run again and routePay falls back to PayAdapter
        // until the next doLogin.
        loggedIn = false;
        loginToken = null;
        pluginLoaded = false;
        autoLoginMode = false;
        showToast("登出成功");
        for (IListener i : listeners) {
            i.onLogout();
        }
    }

    public void onInitSuccess() {
        // Queued lifecycle forwards are flushed before initialized is set and listeners are told.
        // A pending update then shows its dialog; otherwise, for mergeChannel "15" with
        // checkAccountPwd "1", channelType not 2 and both credentials present, the pair is saved
        // and autoLogin runs after one second.
        callbackRunner.runAll();
        initialized = true;

        for (IListener i : listeners) {
            i.onInit();
            LogUtil.e("init success!!!");
        }

        LogUtil.d("isShowUpdateDialog:" + showUpdate);
        if (showUpdate) {
            if ("1".equals(isUpdate)) {
                showUpdateDialog(); // 强制更新
            } else {
                showNoticeDialog();
            }
        } else {
            // 不用更新走自动登录
            if (channelType != 2 && TextUtils.equals(checkAccountPwd, "1") && TextUtils.equals(mergeChannel, "15") && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SDKTools.setSharePreferences(activity, "user", account);
                        SDKTools.setSharePreferences(activity, "pwd", password);

                        checkAccountPwd = "1";
                        autoLogin();
                    }
                }, 1000);
            }
        }
    }

    public void onExit() {
        // Only forwards the exit event to the listener; it changes no state.
        for (IListener i : listeners) {
            i.onExit();
        }
    }

    public String createOrder(OrderParams orderParams) {
        // Returns null without a request when not initialised; otherwise sets uid from userId,
        // submits on the calling thread and keeps the raw reply in lastOrderResult.
        String result = null;
        if (!initialized) {
            showNotInitDialog();
            return result;
        }

        orderParams.setUid(Integer.parseInt(userId));
        result = SdkRequests.submitOrder(orderParams);
        lastOrderResult = result;
        return result;
    }

    public String createOrder(PayParams payParams) {
        // Needs init, a login and a non-zero ratio; every failure path returns an empty string,
        // success returns the server orderID.
        if (!initialized) {
            showNotInitDialog();
            return "";
        }
        if (!loggedIn) {
            onResult(-40, "用户未登录");
            return "";
        }
        if (payParams.getRatio() == 0) {
            onResult(-50, "ratio不能是0");
            return "";
        }
        // Any non-zero ratio other than 10 is forced to 10, e.g. 5 becomes 10.
        if (payParams.getRatio() != 10) {
            payParams.setRatio(10);
        }
        String result = createOrder(buildOrderParams(payParams));
        if (result == null) {
            LogUtil.e("获取订单失败,result:" + result);
            onResult(-50, "获取订单失败,result:" + result);
        } else {
            try {
                JSONObject jobj = new JSONObject(result);
                JSONObject data = jobj.optJSONObject("data");
                int state = jobj.optInt("code", 0);

                if (state == 1) {
                    LogUtil.e("获取订单成功,result:" + result);
                    // On code 1 the server order id and usExtension are written back into
                    // payParams, so the game can pass the same object on.
                    orderId = data.optString("orderID");
                    String jsonExtension = data.optString("usExtension");
                    payParams.setOrderID(orderId);
                    payParams.setExtension(jsonExtension);

                    return orderId;
                } else {
                    String message = jobj.optString("msg", "获取订单失败");
                    onResult(-50, "获取订单失败");
                    LogUtil.e("获取订单失败. state = " + state + "; msg = " + message);
                }
            } catch (JSONException e) {
                LogUtil.e("获取订单异常,result:" + result);
                e.printStackTrace();
            }
        }
        return "";
    }


    /**
     * Thin pass-through to the server check; payState and notifyParams are sent as given.
     */
    public String checkPay(String orderId, int payState, String notifyParams) {
        return SdkRequests.checkPay(orderId, payState, notifyParams);
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Dropped until init has stored an activity; otherwise queued like the other lifecycle
        // forwards.
        if (activity == null) {
            return;
        }

        callbackRunner.add(new LifecycleCallback() {
            @Override
            public void invoke() {
                LogUtil.d("onActivityResult!!!");
                UserPlugin.getInstance(activity).onActivityResult(requestCode, resultCode, data);
            }
        });
        if (initialized) {
            callbackRunner.runAll();
        }
    }

    public void onResult(int code, String info) {
        // Every result is shown as a toast when toasts are enabled and sent to the listener; code
        // -10 also marks the SDK uninitialised and keeps the message for the retry dialog.
        showToast(info);
        if (code == -10) {
            initialized = false;
            initError = info;
            LogUtil.e("init faile!!!" + initError);
        }

        for (IListener listener : listeners)
            listener.onResult(code, info);
    }

    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Unlike onActivityResult this is queued even before an activity is stored; the plugin
        // lookup then runs with whatever activity is current at flush time.
        callbackRunner.add(new LifecycleCallback() {
            @Override
            public void invoke() {
                LogUtil.d("wdonRequestPermissionsResult!!!");
                UserPlugin.getInstance(activity).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        });
        if (initialized) {
            callbackRunner.runAll();
        }
    }


    public void onCreate(final Activity activity) {
        Log.d("MergeSDK", "onCreate:" + activity);
        // The plugin's onCreate is queued and only runs once init has completed.
        callbackRunner.add(new LifecycleCallback() {
            @Override
            public void invoke() {
                LogUtil.d("onCreate!!!");
                UserPlugin.getInstance(activity).onCreate(activity);
            }
        });
        if (initialized) {
            callbackRunner.runAll();
        }
    }

    public void init(Activity activity, Boolean showLog) {
        // Must follow setupSdk because config is read here. A different activity replacing an
        // earlier one finishes the earlier one; the new activity is stored before onCreate and the
        // permission check, which both use it.
        if (null != this.activity && !this.activity.equals(activity)) {
            Log.d("MergeSDK", "Warning!Reduplicate game activity was detected.Activity will finish immediately!");
            this.activity.finish();
        }
        this.activity = activity;
        onCreate(this.activity);

        loginList = SDKTools.getLoginListFromSharePreferences(this.activity);
        // The SHOW_LOG config value overrides the argument, which only serves as its default.
        this.showLog = config.getBoolean("SHOW_LOG", showLog.booleanValue());
        subChannelMeta = SDKTools.getMetaData(this.activity, "subChannelId");
        subChannelId = SDKTools.getMetaData(this.activity, "subChannelId");
        subChannelInfo = SDKTools.getMetaData(this.activity, "subChannelId");
        gdtActionSetId = SDKTools.getMetaData(this.activity,"GDTActionSetId");
        gdtSecretKey = SDKTools.getMetaData(this.activity,"GDTSecretKey");   // 初始化广点通参数
        Log.e("MergeSDK", "" + this.showLog);
        checkPermissionsAndInit();

    }

    public void setupSdk(final Context context, final String gameId, final String gameKey) {
        // Loads config and SDK params and builds the adapters; context must be an Activity because
        // it is cast for them. sdkParams is assigned before setDevInfo because setDevInfo reads
        // the field, not its argument.
        ConfigLoader.getInstance().load(context);
        sdkParams = ConfigLoader.getInstance().getSDKParams(context);
        setDevInfo(gameId, gameKey, sdkParams);
        config = ConfigLoader.getInstance().getConfig(context);
        userAdapter = new UserAdapter((Activity) context);
        payAdapter = new PayAdapter((Activity) context);
    }


    public void onNewIntent(final Intent intent) {
        // Ignored until an activity is stored, then queued for the plugin like the other forwards.
        if (activity == null) {
            return;
        }
        callbackRunner.add(new LifecycleCallback() {
            @Override
            public void invoke() {
                LogUtil.d("onNewIntent!!!");
                UserPlugin.getInstance(activity).onNewIntent(intent);
            }
        });
        if (initialized) {
            callbackRunner.runAll();
        }
    }

    public void onConfigurationChanged(final Configuration configuration) {
        // Queued for the plugin and delivered once init has completed.
        callbackRunner.add(new LifecycleCallback() {
            @Override
            public void invoke() {
                LogUtil.d("wdonConfigurationChanged!!!");
                UserPlugin.getInstance(activity).onConfigurationChanged(configuration);
            }
        });
        if (initialized) {
            callbackRunner.runAll();
        }
    }

    public void onSaveInstanceState(final Bundle bundle) {
        // Queued like the other forwards; a bundle saved before init reaches the plugin only after
        // onInitSuccess.
        callbackRunner.add(new LifecycleCallback() {
            @Override
            public void invoke() {
                LogUtil.d("wdonSaveInstanceState!!!");
                UserPlugin.getInstance(activity).onSaveInstanceState(bundle);
            }
        });
        if (initialized) {
            callbackRunner.runAll();
        }
    }


    /**
     * 注册接口的回调方法
     *
     * @param listener 监听器
     */
    public void addListener(IListener listener) {
        // Duplicate and null listeners are ignored, and once one listener is registered any other
        // is dropped without notice.
        if (listeners.contains(listener)) {
            return;
        }
        // 游戏应用里至多只能设置一个监听器
        if (listeners.size() == 0 && null != listener) {
            listeners.add(listener);
        }
    }

    public void pay(final PayParams payParams, boolean isGetOrderInternal) {
        // Two order paths: with isGetOrderInternal the game's own PayParams are sent as a full
        // order; otherwise only the merge order id is sent and the server returns product, price,
        // role and server details that overwrite payParams. Both record payChannelId,
        // subChannelId, usExtension and the decoded notify URL before prepareOrderParams picks how
        // to pay.
        if (!initialized) {
            showNotInitDialog();
            return;
        }

        if (!loggedIn) {
            onResult(-40, "用户未登录");
            return;
        }
        // A zero ratio is reported with code -40 on this path; non-zero ratios are left as given.
        if (payParams.getRatio() == 0) {
            onResult(-40, "ratio不能是0");
            return;
        }

        if (isGetOrderInternal) {
            String result = createOrder(buildOrderParams(payParams));
            if (result == null) {
                LogUtil.e("获取订单失败,result:" + result);
                onResult(-50, "获取订单失败,result:" + result);
                return;
            } else {
                try {
                    JSONObject jobj = new JSONObject(result);
                    JSONObject data = jobj.optJSONObject("data");
                    int state = jobj.optInt("code", 0);

                    if (state == 1) {
                        LogUtil.e("获取订单成功,result:" + result);
                        orderId = data.optString("orderID");
                        String jsonExtension = data.optString("extension");
                        payParams.setOrderID(orderId);
                        payParams.setExtension(jsonExtension);
                        payParams.setUsExtension(data.optString("usExtension"));
                        payChannelId = data.optInt("sdkChannelID", 0);// 获取到支付渠道ID
                        subChannelId = data.optString("subChannelId");
                        // The notify URL arrives Base64-encoded and is stored decoded for
                        // buildOrderParams and the pay plugins.
                        payParams.setPayNotifyUrl(new String(Base64.decode(data.optString("notifyUrl"),Base64.DEFAULT)));
                    } else {
                        String message = jobj.optString("msg", "获取订单失败");
                        if (!TextUtils.isEmpty(jobj.optString("msg"))) {
                            onResult(-50, jobj.optString("msg"));
                            // Besides reporting -50, the token-verification-failure message logs
                            // the user out.
                            if ("令牌校验失败".equals(jobj.optString("msg"))) {
                                logout();
                            }
                        } else {
                            onResult(-50, "获取订单失败");
                        }
                        LogUtil.e("获取订单失败. state = " + state + "; msg = " + message);
                        return;
                    }
                } catch (JSONException e) {
                    LogUtil.e("获取订单异常,result:" + result);
                    e.printStackTrace();
                    return;
                }
            }
        } else {
            String orderResult = createMergeOrder(buildMergeOrderParams(payParams));
            if (orderResult == null) {
                LogUtil.e("获取订单失败,result:" + orderResult);
                onResult(-50, "获取订单失败,result:" + orderResult);
                return;
            } else {
                try {
                    JSONObject jobj = new JSONObject(orderResult);
                    JSONObject data = jobj.optJSONObject("data");
                    int state = jobj.optInt("code", 0);

                    if (state == 1) {
                        LogUtil.e("获取订单成功,result:" + orderResult);
                        String jsonExtension = data.optString("extension");
                        // orderId already holds the merge order id set by buildMergeOrderParams.
                        payParams.setOrderID(orderId);
                        LogUtil.d("orderID: " + orderId);
                        payParams.setExtension(jsonExtension);

                        // 获取到商品相关信息
                        payParams.setProductID(data.optString("productID"));
                        payParams.setProductName(data.optString("productName"));
                        // money arrives as text in hundredths, e.g. "600" becomes price 6; the
                        // ratio is fixed at 10 for merge orders.
                        payParams.setPrice(Float.parseFloat(data.optString("money")) / 100);
                        payParams.setBuyNum(Integer.parseInt(data.optString("nums")));
                        payParams.setRoleID(data.optString("roleID"));
                        payParams.setRoleName(data.optString("roleName"));
                        payParams.setRoleLevel(data.optString("roleLevel"));
                        payParams.setServerID(data.optString("serverID"));
                        payParams.setServerName(data.optString("serverName"));
                        payParams.setRatio(10);

                        payChannelId = data.optInt("sdkChannelID", 0);// 获取到支付渠道ID
                        subChannelId = data.optString("subChannelId");
                        payParams.setUsExtension(data.optString("usExtension"));
                        payParams.setPayLevel(data.optString("payLevel"));
                        payParams.setPayNotifyUrl(new String(Base64.decode(data.optString("notifyUrl"), Base64.DEFAULT)));
                    } else {
                        String message = jobj.optString("msg", "获取订单失败");
                        if (!TextUtils.isEmpty(jobj.optString("msg"))) {
                            onResult(-50, jobj.optString("msg"));
                            if ("令牌校验失败".equals(jobj.optString("msg"))) {
                                logout();
                            }
                        } else {
                            onResult(-50, "获取订单失败");
                        }
                        LogUtil.e("获取订单失败. state = " + state + "; msg = " + message);
                        return;
                    }
                } catch (JSONException e) {
                    LogUtil.e("获取订单异常,result:" + orderResult);
                    e.printStackTrace();
                    return;
                }
            }
        }
        // Reached only when an order was obtained; every failure above returns first.
        prepareOrderParams(payParams);
    }

    public void share(final ShareParams shareParams) {
        // Sharing goes to SharePlugin on the main thread for both channel paths.
        if (!initialized) {
            showNotInitDialog();
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SharePlugin.getInstance().share(shareParams);
            }
        });
    }

    public void submitExtraData(final UserExtraData extraData) {
        LogUtil.d("submitExtraData start");
        // Needs a login because loginToken supplies the user id and name. The adapter path gets
        // the data directly, the plugin on the main thread, and the role is then submitted to the
        // server on the calling thread with handleRoleResponse reading the reply.
        if (!loggedIn) {
            onResult(-40, "用户未登录");
            return;
        }

        extraData.setUserID(loginToken.getUserID());
        extraData.setUserName(loginToken.getSdkUsername());

        if (channelType == 2 && !"2".equals(mergeChannel)) {
            userAdapter.submitExtraData(extraData);
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserPlugin.getInstance(activity).submitExtraData(extraData);
            }
        });

        String result = SdkRequests.submitRole(extraData);
        handleRoleResponse(result);
    }

    public void handleLoginResult(SDKToken token) {
        // On success the session fields and loginToken are set and loggedIn turns true before the
        // listener is told, so the listener can already call pay or submitExtraData.
        if (token.isSuc()) {
            sdkUserId = token.getSdkUserID();

            userId = token.getUserID();
            token6k = token.get6kToken();
            loginToken = token;
            isReg = token.getIsReg();
            isNextDayLogin = token.getIsNextDayLogin();

            loggedIn = true;
            for (IListener listener : listeners) {
                listener.onLoginResult(token);
            }

            saveLoginInfo(loginToken);
            showToast("登录成功!");
            // Exactly one of isReg and isNextDayLogin being 1 logs an event: a registration for a
            // new account, a start-app event for a next-day login; both 0 or both 1 log nothing.
            if (isReg == 1 && isNextDayLogin == 0) {
                LogUtil.d("GDTUtil!!!" + isReg);
                GdtActionTracker.getInstance().logRegister();
            }
            if (isNextDayLogin == 1 && isReg == 0) {
                LogUtil.d("GDTUtil0000!!!" + isNextDayLogin);
                GdtActionTracker.getInstance().logStartApp();
            }
        } else {
            // A failure with checkAccountPwd "1" only shows a toast; other failures report -60 to
            // the listener.
            if ("1".equals(checkAccountPwd)) {
                showToast("登录失败:" + token.getErrorMsg());
            } else {
                LogUtil.e("验证失败:" + token.getErrorMsg());
                onResult(-60, "msg:" + token.getErrorMsg());
            }
        }
    }

    public void runOnMainThread(Runnable runnable) {
        // mainHandler is created in the constructor, so the runnable is posted even when already
        // on the main thread and runs after the current message finishes.
        if (mainHandler != null) {
            mainHandler.post(runnable);
        } else if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    public void loginCustom(final String type) {
        // Only acts when no user is logged in; when already logged in it returns without feedback.
        if (!initialized) {
            showNotInitDialog();
            return;
        }
        if (!loggedIn) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    UserPlugin.getInstance(activity).loginCustom(type);
                }
            });
            return;
        }
    }

    public void onPayResult(String result, int type) {
        // The GDT payment is logged only when result parses and data.payResult is 1, using
        // data.total and the current orderId; the toast and listener call happen whatever result
        // holds. type 1 selects the consumption toast, any other value the top-up toast.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                JSONObject data = obj.optJSONObject("data");
                int completed = data.optInt("payResult", 0);
                if (completed == 1) {
                    String money = data.optString("total");
                    GdtActionTracker.getInstance().logPayment(money, orderId);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (type == 1) {
            showToast("消费成功");
        } else {
            showToast("充值成功");
        }
        for (IListener i : listeners) {
            i.onPayResult(orderId);
        }
    }

    public void setDevInfo(String gameId, String gameKey, SDKParams sdkParams) {
        this.gameId = gameId;
        this.gameKey = gameKey;
        // The merge channel comes from the MERGE_CHANNEL param and defaults to "2" when missing;
        // the sdkParams argument is used only for logging.
        this.mergeChannel = (this.sdkParams != null && this.sdkParams.contains("MERGE_CHANNEL")) ? this.sdkParams.getString("MERGE_CHANNEL") : "2";
        Log.i("MergeSDK", "developInfo:" + sdkParams.toJSONString());
    }

    public void setAutoLoginMode(boolean autoLoginMode) {
        this.autoLoginMode = autoLoginMode;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public String getYsdkLoginData() {
        return ysdkLoginData;
    }

    public String createMergeOrder(OrderParams orderParams) {
        // Returns null without a request when not initialised; otherwise the merge order is
        // requested on the calling thread and the reply kept in lastOrderResult.
        String result = null;
        if (!initialized) {
            showNotInitDialog();
            return result;
        }

        result = SdkRequests.createOrder(orderParams);
        lastOrderResult = result;
        return result;
    }

    public void setYsdkLoginData(String ysdkLoginData) {
        // Stores the login data, which buildOrderParams and buildMergeOrderParams also send, and
        // starts TokenTask to turn it into a login token.
        this.ysdkLoginData = ysdkLoginData;
        new TokenTask().execute(new String[]{ysdkLoginData}); // 获取登录的token
    }

    public boolean isShowLog() {
        return showLog;
    }

    public Bundle getConfigBundle() {
        return config;
    }

    public void showToast(final String message) {
        // Always logs; the toast needs a stored activity and SHOW_TOAST (default true) in config,
        // which setupSdk must have loaded. It is posted to the main thread, so worker threads may
        // call it.
        LogUtil.e(""+ message);
        if (this.activity == null || !this.config.getBoolean("SHOW_TOAST", true))
            return;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(activity, null, Toast.LENGTH_SHORT);
                toast.setText(message);
                toast.show();
            }
        });
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameKey() {
        return gameKey;
    }

    public String getMergeChannel() {
        return mergeChannel;
    }

    public boolean isAutoLoginMode() {
        return autoLoginMode;

    }

    public int getChannelType() {
        return channelType;
    }

    public int getPayChannelId() {
        return payChannelId;
    }

    public String getSubChannelId() {
        return subChannelId;
    }

    public String getSubChannelCode() {
        return subChannelCode;
    }

    public String getSubChannelMeta() {
        return subChannelMeta;
    }

    public int getSdkChannelId() {
        return sdkChannelId;
    }

    public String getSubChannelInfo() {
        return subChannelInfo;
    }

    public String getDeviceUuid() {
        // Delegates to SDKTools using the stored activity, so it needs init to have run.
        return SDKTools.createUUID(activity);
    }

    public String getLastOrderResult() {
        return lastOrderResult;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSdkVersion() {
        // A SDK_VERSION_CODE param replaces the built-in default and is kept in the field for
        // later calls.
        if (sdkParams != null && sdkParams.contains("SDK_VERSION_CODE")) {
            sdkVersion = sdkParams.getString("SDK_VERSION_CODE");
        }

        return sdkVersion;
    }

    public String getGameVersion() {
        // Falls back to "1" when params are not loaded or lack GAME_VERSION.
        return (sdkParams != null && sdkParams.contains("GAME_VERSION")) ? sdkParams.getString("GAME_VERSION") : "1";
    }

    public String getSdkUserId() {
        return sdkUserId;
    }

    public int getIsReg() {
        return isReg;
    }

    public int getIsNextDayLogin() {
        return isNextDayLogin;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken6k() {
        return token6k;
    }


    public void onStart(final Activity activity) {
        // Forwarded to the plugin only through the queue, whatever the channel path.
        callbackRunner.add(new LifecycleCallback() {
            @Override
            public void invoke() {
                LogUtil.d("onStart!!!");
                UserPlugin.getInstance(activity).onStart(activity);
            }
        });
        if (initialized) {
            callbackRunner.runAll();
        }
    }

    public void postGiftCode(final String data) {
        // The gift code is posted to the plugin on the main thread after the init check.
        if (!initialized) {
            showNotInitDialog();
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserPlugin.getInstance(activity).postGiftCode(data);
            }
        });
    }

    public void onPause(final Activity activity) {
        // The adapter gets onPause immediately and the plugin forward is still queued, so both can
        // be reached here, unlike onResume and onDestroy.
        if (channelType == 2 && !"2".equals(mergeChannel)) {
            userAdapter.onPause(activity);
        }
        callbackRunner.add(new LifecycleCallback() {
            @Override
            public void invoke() {
                LogUtil.d("onPause!!!");
                UserPlugin.getInstance(activity).onPause(activity);
            }
        });
        if (initialized) {
            callbackRunner.runAll();
        }
    }

    public void onResume(final Activity activity) {
        LogUtil.d("onResume!!!" + this.activity);
        // Does nothing before init has stored an activity. Every resume after init reports a GDT
        // start-app event; the adapter path is then called directly with nothing queued, otherwise
        // the plugin forward is queued.
        if (this.activity == null)
            return;
        if (initialized) { // GDT激活接口调用
            GdtActionTracker.getInstance().logStartAppSimple();
        }

        if (channelType == 2 && !"2".equals(mergeChannel)) {
            LogUtil.d("onResume!!!");
            userAdapter.onResume(activity);
        } else {
            callbackRunner.add(new LifecycleCallback() {
                @Override
                public void invoke() {
                    LogUtil.d("onResume!!!");
                    UserPlugin.getInstance(activity).onResume(activity);
                }
            });
            if (initialized) {
                callbackRunner.runAll();
            }
        }
    }

    public void onStop(final Activity activity) {
        // Always queued for the plugin, on either channel path.
        callbackRunner.add(new LifecycleCallback() {
            @Override
            public void invoke() {
                LogUtil.d("onStop!!!");
                UserPlugin.getInstance(activity).onStop(activity);
            }
        });
        if (initialized) {
            callbackRunner.runAll();
        }
    }

    public void onRestart(final Activity activity) {
        // Always queued for the plugin, like onStop.
        callbackRunner.add(new LifecycleCallback() {
            @Override
            public void invoke() {
                LogUtil.d("onRestart!!!");
                UserPlugin.getInstance(activity).onRestart(activity);
            }
        });
        if (initialized) {
            callbackRunner.runAll();
        }
    }

    public void onDestroy(final Activity activity) {
        // Either the adapter receives the call directly or the plugin forward is queued, never
        // both.
        if (channelType == 2 && !"2".equals(mergeChannel)) {
            userAdapter.onDestroy(activity);
        } else {
            callbackRunner.add(new LifecycleCallback() {
                @Override
                public void invoke() {
                    LogUtil.d("onDestroy!!!");
                    UserPlugin.getInstance(activity).onDestroy(activity);
                }
            });

            if (initialized) {
                callbackRunner.runAll();
            }
        }

    }


    public void handleRoleResponse(String result) {
        // Unescapes the reply like the init response; code 1 is silent, otherwise the server msg
        // or a default failure text is toasted, and the token-verification-failure msg also logs
        // the user out.
        result = result.replaceAll("\\\\", "").replaceAll("\"\\{", "\\{").replaceAll("\\}\"", "\\}");
        try {
            final JSONObject json = new JSONObject(result);
            final int err = json.optInt("code", 0);
            if (err == 1) { // 成功
            } else {
                if (!TextUtils.isEmpty(json.optString("msg"))) {
                    showToast(json.optString("msg"));
                    if ("令牌校验失败".equals(json.optString("msg"))) {
                        logout();
                    }
                } else {
                    showToast("提交角色信息失败！！");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
