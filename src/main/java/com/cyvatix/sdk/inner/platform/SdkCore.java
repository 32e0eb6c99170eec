/*
 * Holds the shared state of the channel SDK in one lazily created instance: the game's listener,
 * the context, the app id and key, the current login and the current pay parameters. It turns the
 * game's calls into work for ControlUI, OrderCreator, AliPayFlow and RoleInfoUploader. init must
 * run first, because login, pay, role upload, showFloat and uiUtils all read the context it
 * stores. setListener must come before init, since init and every notify method call the listener.
 * The login result stored here is what BaseService.session sends as uid and token, and the float
 * logo follows the login: it is shown on success and hidden on logout.
 */
package com.cyvatix.sdk.inner.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;

import com.cyvatix.sdk.inner.base.AccountInfo;
import com.cyvatix.sdk.inner.base.ExtraData;
import com.cyvatix.sdk.inner.base.InitInfo;
import com.cyvatix.sdk.inner.base.LoginResult;
import com.cyvatix.sdk.inner.base.ReturnCode;
import com.cyvatix.sdk.inner.config.SdkConfig;
import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.pay.AliPayFlow;
import com.cyvatix.sdk.inner.pay.OrderCreator;
import com.cyvatix.sdk.inner.pay.RoleInfoUploader;
import com.cyvatix.sdk.inner.storage.StorageConfig;
import com.cyvatix.sdk.inner.ui.ResourceCache;
import com.cyvatix.sdk.inner.ui.floatwindow.FloatLogoWindow;
import com.cyvatix.sdk.inner.ui.floatwindow.UiHelper;

import java.io.File;

import org.json.JSONObject;

/**
 * Keeps the listener and the state of the channel SDK and runs its jobs: init, login, pay, role upload and logout.
 * It shows the floating logo while an account is logged in.
 */
public class SdkCore {

    /** The order of the current payment. */
    public static class PayParams {
        private String orderId = "";

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }
    }

    /**
     * Mutable state that other classes read through getSdkData: BaseService adds appId to every
     * request, and session() reads loginResult, which stays null until a login succeeds and again
     * after logout.
     */
    public static class SdkData {
        public String appId = "";
        public String appKey = "";
        public LoginResult loginResult;
        public PayParams payParams = new PayParams();
    }

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SdkCore instance;

    private IListener listener;
    private Context context;
    private SdkData sdkData = new SdkData();
    private AccountInfo accountInfo = new AccountInfo();
    /**
     * Lets showFloat skip a second show, and lets hideFloat tear down only a window that is
     * actually shown.
     */
    private boolean floatShown;

    public static SdkCore getInstance() {
        if (instance == null) {
            instance = new SdkCore();
        }
        return instance;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public SdkData getSdkData() {
        return sdkData;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void init(Context context, String appId, String appKey) {
        // The context and keys are stored before anything can throw, so they stay set even when
        // init reports a failure.
        this.context = context;
        sdkData.appId = appId;
        sdkData.appKey = appKey;
        try {
            InitInfo info = InitInfo.getInstance();
            info.setAndroidVersion(Build.VERSION.RELEASE);
            info.setManufacturer(Build.MANUFACTURER);
            info.setModel(Build.MODEL);
            // ResourceCache.load can throw an IOException; it lands in the catch below and is
            // reported as COM_INIT_SDK_FAIL.
            StorageConfig.tempFilePath = new File(context.getCacheDir(), "qiqu_account.png").getPath();
            ResourceCache.load(context);
            // Float windows need an Activity; when init gets a plain Context, no activity is set
            // here, and showFloat and FloatMenu.show do nothing while UiHelper.getActivity() is
            // null.
            if (context instanceof Activity) {
                UiHelper.setActivity((Activity) context);
            }
            Logger.info("init " + info);
        } catch (Exception e) {
            Logger.error("init failed: " + e);
            notifyFailure(ReturnCode.COM_INIT_SDK_FAIL, "初始化失败:" + e);
            // Returning here means that after a failure the game receives only onResult and never
            // onInit.
            return;
        }
        listener.onInit();
    }

    public void login() {
        ControlUI.getInstance().showLoginView(context, ControlUI.LOGIN_TYPE.LOGIN);
    }

    /** Called by ControlUI when the server accepted an account. */
    public void notifyLoginSuccess(LoginResult result) {
        // The result is stored before the listener runs, so session requests made from inside
        // onLoginResult already carry the uid and token.
        sdkData.loginResult = result;
        listener.onLoginResult(result);
        showFloat();
    }

    public void logout() {
        // The logo is hidden and the login cleared before onLogout, so any session request made
        // after this point sends an empty uid and token.
        hideFloat();
        sdkData.loginResult = null;
        listener.onLogout();
    }

    public void pay(String price, String serverName, String serverID, String roleName, String roleID, String roleLevel,
                    String goodsName, String goodsID, String cpOrderID, String extension) {
        String orderInfo;
        try {
            // The ten arguments become a single JSON string, which PayService.requestPay later
            // turns back into one form field per key.
            orderInfo = new JSONObject().put("price", price).put("serverName", serverName).put("serverID", serverID)
                    .put("roleName", roleName).put("roleID", roleID).put("roleLevel", roleLevel)
                    .put("goodsName", goodsName).put("goodsID", goodsID).put("cpOrderID", cpOrderID)
                    .put("extension", extension).toString();
        } catch (Exception e) {
            // The failure is reported with an empty message, and no pay flow starts.
            notifyFailure(ReturnCode.COM_PAY_COIN_FAIL, "");
            return;
        }
        // Each payment starts with a new PayParams, whose orderId stays empty until something sets
        // it.
        sdkData.payParams = new PayParams();
        // Only PAY_TYPE "order" goes through OrderCreator; any other value, including a missing
        // one, shows the loading dialog and starts AliPayFlow.
        if ("order".equals(SdkConfig.getValue(context, "PAY_TYPE"))) {
            new OrderCreator(context).createOrder(orderInfo);
        } else {
            ControlUI.getInstance().showLoading(goodsName, "正在创建订单...");
            new AliPayFlow(context).startPay(orderInfo);
        }
    }

    public void submitExtraData(String dataType, String serverID, String serverName, String roleID, String roleName,
                                String roleLevel, String payLevel, String extension) {
        new RoleInfoUploader(context).upload(new ExtraData(dataType, serverID, serverName, roleID, roleName, roleLevel, payLevel, extension));
    }

    public void notifyPaySuccess(String orderId) {
        listener.onPayResult(orderId);
    }

    public void notifyFailure(int code, String msg) {
        listener.onResult(code, msg);
    }

    public void notifyRoleInfoUploaded() {
        listener.onEnterGameResult();
    }

    /** Shows the floating logo at the top left of the game's window, unless the settings say SHOW_FLOAT=false. */
    public void showFloat() {
        String show = SdkConfig.getValue(context, "SHOW_FLOAT");
        // A missing SHOW_FLOAT means the logo is shown, and any set value other than "true" (in
        // any case) hides it; for example, "yes" parses to false.
        if (floatShown || (show != null && !Boolean.parseBoolean(show)) || UiHelper.getActivity() == null) {
            return;
        }
        FloatLogoWindow.getInstance().showAtLocation(UiHelper.getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        // The flag is set only after showAtLocation returns, so an exception there leaves it
        // false.
        floatShown = true;
    }

    public void hideFloat() {
        if (floatShown) {
            // The menu is closed before the logo window is destroyed; resetting the flag lets a
            // later showFloat show the logo again.
            FloatLogoWindow.getInstance().hideMenu();
            FloatLogoWindow.getInstance().destroy();
            floatShown = false;
        }
    }
}
