/*
 * Connects the YSDK channel to the shared ChannelBridge. init records the orientation, registers
 * the user, crash and share listeners, and reports init to the bridge. When the IsAuthGame
 * meta-data flag is set, it first runs a downloader authorization. login either replays a cached
 * successful login result or shows a login dialog, and the user listener feeds each login result
 * to handleLogin, which sends the bridge a JSON string or an error code. pay chooses between two
 * dialogs or a direct recharge, and the pay listener then starts a background verification through
 * the bridge for the order stored in mOrderId. The activity lifecycle methods forward to YSDKApi.
 */
package com.cyvatix.channel.ysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cyvatix.mergeSdk.merge.ChannelBridge;
import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.param.PayParams;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;
import com.tencent.qqdownloader.pay.api.IQQDownloaderApi;
import com.tencent.qqdownloader.pay.api.QQDownloaderApiFactory;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class YsdkSDK {
    /**
     * The shared object that getInstance creates on its first call and returns afterwards.
     */
    private static YsdkSDK instance;
    /**
     * Set by initYSDK. It is used to build dialogs, to post UI work and to finish on exit.
     */
    private Activity mActivity;
    private ChannelBridge sdkImpl;
    /**
     * Becomes true only after handleLogin reports a successful login, and logout clears it. It
     * gates pay, submitExtendData and whether login shows its dialog.
     */
    private boolean isLogin = false;
    /**
     * Stays false until login() is first called and is never reset in this class. Until then,
     * login notifications are cached in mLoginRet but not reported to the bridge.
     */
    private boolean canLogin =false;
    /**
     * Taken once in init from the context's current orientation. It picks the landscape or
     * portrait login dialog.
     */
    private boolean isLandScape;
    /**
     * Built lazily by login and reused. initYSDK sets it to null when it replaces the activity, so
     * the next login builds a dialog for the new activity.
     */
    private Dialog loginDialog;

    private PayDialog payDialog;
    private PayTwoDialog payTwoDialog;

    private boolean isInit = false;
    private int mPlatform;
    /**
     * Order id of the latest pay call. getPayResult reads it when its thread runs, so a second pay
     * before the first callback changes which order gets verified.
     */
    private String mOrderId;

    /**
     * Last login result from the listener, or null after logout. login() replays it when both flag
     * and ret are 0.
     */
    private UserLoginRet mLoginRet;

    /**
     * Crash-report hooks. No extra binary data is attached, and the extra message is a timestamp
     * formatted with 12-hour "hh" and no AM/PM marker.
     */
    BuglyListener mBuglyListener = new BuglyListener() {
        @Override
        public byte[] OnCrashExtDataNotify() {
            return null;
        }

        @Override
        public String OnCrashExtMessageNotify() {
            LogUtil.e("OnCrashExtMessageNotify called");

            final Date date = new Date();
            final SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd hh:mm:ss");
            LogUtil.e("time:" + dateFormat.format(date));
            return "new Upload extra crashing message for bugly on "
                    + dateFormat.format(date);
        }
    };
    /**
     * 用户态发生变化的监听器，包括登录及拉起事件
     */
    UserListener mUserListener = new UserListener() {
        // The result is cached even when canLogin is false, so a later login() call can still
        // report it. The dialog is closed first whatever the outcome.
        @Override
        public void OnLoginNotify(UserLoginRet loginRet) {
            Log.d("MergeSDK","OnLoginNotify:" + loginRet);
            dismissLoginDialog();
            mLoginRet = loginRet;
            handleLogin(loginRet);
        }

        // 查询应用邀请关系结果回包
        @Override
        public void OnRelationNotify(UserRelationRet relationRet) {
            // Builds diagnostic text that is only logged. Only the first entry of the persons list
            // is included.
            String dialogMessage = "";
            dialogMessage += "flag:" + relationRet.flag + "\n";
            dialogMessage += "msg:" + relationRet.msg + "\n";
            dialogMessage += "platform:" + relationRet.platform + "\n";

            if (relationRet.persons != null
                    && relationRet.persons.size() > 0) {
                PersonInfo relation = relationRet.persons.firstElement();
                String nickname = "nick_name: " + relation.nickName + "\n";
                String openid = "open_id: " + relation.openId + "\n";
                String usrId = "userId: " + relation.userId + "\n";
                String gender = "gender: " + relation.gender + "\n";
                String pictureSmall = "picture_small: "
                        + relation.pictureSmall + "\n";
                String pictureMedium = "picture_middle: "
                        + relation.pictureMiddle + "\n";
                String pictureLarge = "picture_large: "
                        + relation.pictureLarge + "\n";
                String provice = "provice: " + relation.province + "\n";
                String city = "city: " + relation.city + "\n";
                String country = "country: " + relation.country + "\n";
                dialogMessage += "UserInfoResponse json: \n" + nickname
                        + openid + usrId + gender + pictureSmall
                        + pictureMedium + pictureLarge + provice + city
                        + country;
            } else {
                dialogMessage += "relationRet.persons is bad";
            }
            LogUtil.e("OnRelationNotify:" + dialogMessage);
        }

        // 游戏从后台被微信或手Q拉回
        @Override
        public void OnWakeupNotify(WakeupRet wakeupRet) {
            LogUtil.d("OnWakeupNotify");
            LogUtil.d("flag:" + wakeupRet.flag);
            LogUtil.d("msg:" + wakeupRet.msg);
            LogUtil.d("platform:" + wakeupRet.platform);
            mPlatform = wakeupRet.platform;
            // Flag 3302 leads to no action. 3303 asks the user to pick an account, and every other
            // flag, 3301 included, logs out.
            if (3302 != wakeupRet.flag) {
                if (wakeupRet.flag == 3303) {
                    // 拉起的账号与本地账号不一致
                    LogUtil.d("diff account");
                    showDiffLogin();
                } else if (wakeupRet.flag == 3301) {
                    // 需要重新登录
                    LogUtil.d("need login");
                    logout();
                } else {
                    // 游戏需要做登出处理
                    LogUtil.d("logout");
                    logout();
                }
            }
        }
    };
    /******************************************************************
     **********************************充值功能************************
     *****************************************************************/
    /**
     * 充值的监听器，游戏拉起ysdk后的回调
     */
    PayListener mPayListener = new PayListener() {

        @Override
        public void OnPayNotify(PayRet ret) {
            // Zero ret.ret means payState decides the outcome. States -1 and 0 both start server
            // verification with that state as the result, 1 reports 60 and 2 reports -50. A
            // non-zero ret.ret switches on ret.flag instead. The bridge gets no result for
            // unlisted states or flags.
            LogUtil.e("OnPayNotify:"+ret.toString());
            LogUtil.e("orderId:"+mOrderId);
            if (ret.ret == 0) {
                switch (ret.payState) {
                case -1:
                    getPayResult(-1,0);
                    break;
                case 0:
                    getPayResult(0,0);
                    break;
                case 1:
                    sdkImpl.onResult(60, "取消支付");
                    break;
                case 2:
                    sdkImpl.onResult(-50, "支付失败");
                    break;
                default:
                    break;
                }
            } else {
                switch (ret.flag) {
                case -1:
                    // 支付发生错误，应该提示用户支付失败
                    sdkImpl.onResult(-50, "支付错误");
                    break;
                case 3100:
                    // 登录态过期
                    logout();
                    break;
                case 4001:
                    // 用户操作取消支付
                    sdkImpl.onResult(60, "用户取消支付");
                    break;
                case 4002:
                    // 支付参数错误
                    sdkImpl.onResult(-50, "支付参数错误");
                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * Lazy creation with no locking. The public constructor can still create separate objects that
     * share nothing with this one.
     */
    public static YsdkSDK getInstance(){
        if(instance == null){
            instance = new YsdkSDK();
        }
        return instance;
    }
    /**
     * The bridge reference is fixed at construction and used for every report this class makes.
     */
    public YsdkSDK(){
        sdkImpl = ChannelBridge.getInstance();
    }

    /**
     * Orientation is read before initYSDK and login relies on it. With IsAuthGame true (the
     * default is false), the context must be an Activity. onInit then follows only a successful
     * authorization, and a failure reports -10 with isInit false. Otherwise onInit and isInit =
     * true happen at once.
     */
    public void init(Context context){
        isLandScape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        initYSDK(context);
        boolean isYYB = sdkImpl.getMetaData().getBoolean("IsAuthGame", false);

        if(isYYB){
            IQQDownloaderApi mQQDownloaderApi = QQDownloaderApiFactory
                    .createApi((Activity) context);
            mQQDownloaderApi.auth(new IQQDownloaderApi.AuthListener() {
                @Override
                public void onAuthSuceed() {
                    Log.i("YYB SDK Auth", "鉴权成功");
                    sdkImpl.onInit();
                    isInit = true;
                }

                @Override
                public void onAuthFailed(int errorCode) {
                    Log.e("YYB SDK Auth", "鉴权失败");
                    sdkImpl.onResult(-10, "鉴权失败");
                    isInit = false;
                }
            });
        } else {
            sdkImpl.onInit();
            isInit = true;
        }
    }

    /**
     * A different activity arriving while one is held is treated as a duplicate. Its intent goes
     * to YSDK, the old activity is finished, and YSDKApi.onCreate is not called again. The context
     * is cast to Activity in both branches.
     */
    private void initYSDK(Context context){
        if(this.mActivity != null && !this.mActivity.equals(context)) {
            LogUtil.d("Warning!Reduplicate game activity was detected.Activity will finish immediately.");
            YSDKApi.handleIntent(((Activity) context).getIntent());
            this.mActivity.finish();
            loginDialog = null;
        } else {
            YSDKApi.onCreate((Activity)context);
            YSDKApi.handleIntent(((Activity) context).getIntent());
        }
        LogUtil.e("initYSDK..........."+((Activity)context).getIntent());
        this.mActivity = (Activity)context;
        // Listeners are registered again on every init, after mActivity already points at the new
        // activity.
        YSDKApi.setUserListener(this.mUserListener);
        //  buggly的回调接口设置
        YSDKApi.setBuglyListener(this.mBuglyListener);
        LogUtil.e("init:ysdk"+this.mActivity);

        // The share callbacks only log the share type, codes and pass-through info.
        ShareApi.getInstance().regShareCallBack(new ShareCallBack() {

            @Override
            public void onSuccess(ShareRet shareRet) {
                Log.d("Share", "分享成功！  分享路径："
                        + shareRet.shareType.name() + " 透传信息：" + shareRet.extInfo);
            }

            @Override
            public void onError(ShareRet shareRet) {
                Log.d("Share", "分享失败  分享路径：" + shareRet.shareType.name()
                        + " 错误码：" + shareRet.retCode + " 错误信息："
                        + shareRet.retMsg + " 透传信息：" + shareRet.extInfo);
            }

            @Override
            public void onCancel(ShareRet shareRet) {
                Log.d("Share", "分享用户取消！  分享路径："
                        + shareRet.shareType.name() + " 透传信息：" + shareRet.extInfo);
            }
        });
    }

    /**
     * canLogin is set first so that handleLogin no longer ignores results. Example: a cached
     * result with flag 0 and ret 0 is sent to the bridge again without any UI. Otherwise the
     * dialog is shown only if it is not already showing and isLogin is false.
     */
    public void login(){
        canLogin = true;
        if (mLoginRet != null && mLoginRet.flag == 0 && mLoginRet.ret == 0) {
            handleLogin(mLoginRet);
        } else {
            LogUtil.e("loginActivity:" + mActivity);
            if(loginDialog == null) {
                if(isLandScape){
                    loginDialog = new LoginLandscapeDialog(mActivity);
                } else {
                    loginDialog = new LoginPortraitDialog(mActivity);
                }
            }
            if (!loginDialog.isShowing()&&!isLogin) {
                loginDialog.show();
            }
        }
    }

    /**
     * Results arriving before login() has been called are dropped here but stay cached in
     * mLoginRet.
     */
    private void handleLogin(UserLoginRet loginRet){
        LogUtil.e("canLogin:"+canLogin);
        if(!canLogin)
            return;
        switch (loginRet.flag) {
        case 0:
            if (loginRet.ret == 0) {
                // 登录成功
                mPlatform = loginRet.platform;
                // The platform kept is the one YSDKApi.getLoginRecord returns. Per the log lines,
                // 1 is QQ, 2 is WeChat and 7 is a guest.
                mPlatform = YSDKApi.getLoginRecord(loginRet);

                if (mPlatform == 1) {
                    LogUtil.e("QQ登录成功");
                    sdkImpl.showToast("QQ授权成功");
                } else if (mPlatform == 2) {
                    LogUtil.e("微信登录成功");
                    sdkImpl.showToast("微信授权成功");
                } else if(mPlatform == 7) {
                    LogUtil.e("游客登录成功");
                }
                // A JSONException is only printed, so a partly filled object is still sent to the
                // bridge.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("platform", mPlatform);
                    obj.put("flag", loginRet.flag);
                    obj.put("msg", loginRet.msg);
                    obj.put("user_type", loginRet.getUserType());
                    obj.put("login_type", loginRet.getLoginType());
                    obj.put("open_id", loginRet.open_id);
                    obj.put("pf", loginRet.pf);
                    obj.put("pf_key", loginRet.pf_key);
                    obj.put("payToken", loginRet.getPayToken());
                    obj.put("accessToken", loginRet.getAccessToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sdkImpl.onLoginResult(obj.toString());
                // Set only after the bridge has received the login JSON.
                isLogin = true;
            } else {
                // Flag 0 with a non-zero ret is treated as a failed session and logs out.
                LogUtil.e("UserLogin error!!!");
                logout();
            }
            break;
        // Flags 1001, 2002 and 2003 report 40, and the other listed errors report -30. 2002 to
        // 2004 also close the dialog, while 1002, 3100, 3101 and any unlisted flag log out.
        case 1001:
            sdkImpl.onResult(40, "用户取消授权，请重试");
            break;
        case 1002:
            sdkImpl.onResult(-30, "登录失败.");
            LogUtil.e("您尚未登录或者之前的登录已过期，请重试"+loginRet.msg);
            logout();
            break;
        case 1003:
            sdkImpl.onResult(-30, "QQ登录异常，请重试");
            break;
        case 1004:
            sdkImpl.onResult(-30, "手机未安装手Q，请安装后重试");
            break;
        case 1005:
            sdkImpl.onResult(-30, "手机手Q版本太低，请升级后重试");
            break;
        case 2000:
            sdkImpl.onResult(-30, "手机未安装微信，请安装后重试");
            break;
        case 2001:
            sdkImpl.onResult(-30, "手机微信版本太低，请升级后重试");
            break;
        case 2002:
            sdkImpl.onResult(40, "用户取消授权，请重试");
            dismissLoginDialog();
            break;
        case 2003:
            sdkImpl.onResult(40, "用户拒绝了授权，请重试");
            dismissLoginDialog();
            break;
        case 2004:
            sdkImpl.onResult(-30, "微信登录失败，请重试");
            dismissLoginDialog();
            break;
        case 3100:
            // 登陆态过期，请重新登陆
            LogUtil.e("您尚未登录或者之前的登录已过期，请重试");
            logout();
            break;
        case 3101:
            // 账号未实名认证
            sdkImpl.onResult(-30, "您的账号没有进行实名认证，请实名认证后重试");
            logout();
            break;
        default:
            logout();
            break;
        }
    }

    /**
     * Clears the YSDK session and tells the bridge. Resetting isLogin and mLoginRet makes the next
     * login() show the dialog instead of replaying.
     */
    public void logout(){
        LogUtil.d("logout ysdk");
        YSDKApi.logout();
        sdkImpl.onLogout();
        isLogin = false;
        mLoginRet = null;
    }

    public void submitExtendData(UserExtraData data){
        LogUtil.d("submitExtendData ysdk");
        if (!isLogin) {
            return;
        }
    }
    public void exit(){
        // The dialog is cancelable, so dismissing it behaves like the positive button.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("退出确认");
        builder.setMessage("现在还早，要不要再玩一会？");
        builder.setCancelable(true);
        builder.setPositiveButton("好吧", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ChannelBridge.getInstance().onExit();
                mActivity.finish();
                // The game hears onExit, then this finishes the activity and ends the whole process;
                // the positive button only closes the dialog.
                System.exit(0);
            }
        });
        builder.show();
    }


    /**
     * Safe to call at any time. It does nothing when no dialog exists or none is showing.
     */
    private void dismissLoginDialog(){
        if(loginDialog!=null && loginDialog.isShowing()){
            Log.d("MergeSDK","dismiss:"+loginDialog);
            loginDialog.dismiss();
        }
    }
    /**
     * initYSDK also calls YSDKApi.onCreate for the first activity, so a host that calls both calls
     * it twice.
     */
    public void onCreate(Activity activity){
        LogUtil.e("onCreate");
        YSDKApi.onCreate(activity);
    }

    public void onStart(Activity activity){
    	 // Only logs. YSDK gets no start callback from this class.
    	 LogUtil.d("onStart..."+activity);
    }

    public void onResume(Activity activity){
        LogUtil.e("onResume:"+activity);
        YSDKApi.onResume(activity);
    }
    /**
     * Lets YSDK read wake-up or login data from intents that arrive after launch.
     */
    public void onNewIntent(Intent intent){
        LogUtil.e("onNewIntent:"+intent);
        YSDKApi.handleIntent(intent);
    }
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        LogUtil.e("onActivityResult");
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    public void onStop(Activity activity){
        LogUtil.e("onStop:");
        YSDKApi.onStop(activity);
    }

    public void onDestroy(Activity activity){
        YSDKApi.onDestroy(activity);
    }

    public void onRestart(Activity activity){
        LogUtil.e("onRestart:");
        YSDKApi.onRestart(activity);
    }

    public void onPause(Activity activity){
        LogUtil.e("onPause:");
        YSDKApi.onPause(activity);
    }


    /**
     * Dropped silently when not logged in. The extension JSON gives money in hundredths, which is
     * divided by 100, and turn. A null or invalid extension throws, which leaves num at 0 and flag
     * empty, so allowPay runs. A missing money gives NaN, so with turn "1" every comparison is
     * false and PayDialog is shown.
     */
    public void pay(PayParams payBean){
        if(!isLogin)
            return;

        mOrderId = payBean.getOrderID();

        Double num = 0d;
        String flag="";
        String us = payBean.getUsExtension();
        try {
            JSONObject usObj = new JSONObject(us == null ? "" : us);
            num =  usObj.optDouble("money");
            flag =  usObj.optString("turn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("money:"+num/100d);

        if("1".equals(flag)){
            // Example: price 6, buyNum 2 and money 1500 give 12 <= 15, so PayTwoDialog is shown.
            // With money 1000, 12 <= 10 fails and PayDialog is shown.
            if(payBean.getPrice()*payBean.getBuyNum()<=num/100d){
                showPayTwoDialog(payBean,num);
            }else {
                showPayDialog(payBean,num);
            }
        }else {
            allowPay(payBean);
        }
    }

    public void allowPay(PayParams payBean){
        // Whatever ratio the params carry, 10 is used.
        int ysdkRatio = payBean.getRatio();
        if(ysdkRatio != 10){
            ysdkRatio = 10;
        }
        LogUtil.d("ratio:"+ysdkRatio);
        // The cast truncates. A price of 6.0 gives "60", and 6.99 gives "69".
        String amt = ""+(int)(payBean.getPrice()*ysdkRatio);
        LogUtil.d("ratio: "+ysdkRatio + "dddd"+amt);

        // The icon is looked up by the drawable name "yuanbao" in the host's own package.
        Bitmap iconBitmap = BitmapFactory.decodeResource( mActivity.getResources(), mActivity.getResources().getIdentifier("yuanbao", "drawable", mActivity.getPackageName()));

        //定义字节数据流，这个类的内部有个buf属性[byte类型]，用来保存数据的，初始容量为32个byte，不够的话翻倍
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect on the bytes.
        iconBitmap.compress(Bitmap.CompressFormat.PNG,100,baos);
        byte[] buffer = baos.toByteArray();
        LogUtil.e("serverId:"+"1" +";price:"+ amt+";isCanChange:"+false+
                ";ysdkExt:"+"ysdkExt"+";appResData:"+buffer.toString()+",");
        // Zone "1", isCanChange false and the fixed ext string go to YSDK with the icon bytes.
        // mPayListener receives the outcome.
        YSDKApi.recharge("1", amt, false, buffer, "ysdkExt", mPayListener);
    }

    /**
     * The bridge's onPayNotify call runs on a new thread, and any toast is posted back to the UI
     * thread. type is passed unchanged to onPayResult, and the pay listener always passes 0.
     */
    public void getPayResult(int result,int type){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String s = sdkImpl.onPayNotify(mOrderId, result, "");
                // Removes every backslash, then unwraps objects that were quoted as strings.
                // Example: {"data":"{\"a\":1}"} becomes {"data":{"a":1}}.
                s = s.replaceAll("\\\\","").replaceAll("\"\\{","\\{").replaceAll("\\}\"","\\}");
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only code 1 counts as a verified payment. A missing code defaults to 0 and
                    // shows the failure toast.
                    int code = jsonObject.optInt("code", 0);
                    if(code == 1){
                        sdkImpl.onPayResult(s,type);
                    }else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sdkImpl.showToast("查询支付结果失败");
                            }
                        });
                    }
                } catch (JSONException e) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sdkImpl.showToast("解析支付结果发生异常");
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void showPayDialog(PayParams payBean,Double num) {
        // Each order gets its own dialog, with its params and amount.
        payDialog = new PayDialog(mActivity, payBean,num);
        payDialog.show();
    }

    /**
     * Used when the order total fits within money/100. PayDialog handles the other case.
     */
    private void showPayTwoDialog(PayParams payBean,Double num) {
        payTwoDialog = new PayTwoDialog(mActivity, payBean,num);
        payTwoDialog.show();
    }


    /**
     * Called from the wakeup callback, so the dialog is posted to the UI thread. The local-account
     * button passes false to switchUser and the wake-up-account button passes true. When
     * switchUser returns false, logout runs.
     */
    public void showDiffLogin() {

        // 让用户选择使用本地账号还是拉起账号
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("异账号提示");
                builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
                builder.setPositiveButton("本地账号", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if(!YSDKApi.switchUser(false)) {
                            logout();
                        }
                    }
                });

                builder.setNeutralButton("拉起账号", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!YSDKApi.switchUser(true)) {
                            logout();
                        }
                    }
                });
                builder.show();
            }
        });
    }
}
