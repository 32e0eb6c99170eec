/*
 * Tracks one current dialog: show dismisses the previous one if it is still visible and remembers
 * the new one, and close dismisses the remembered dialog only when it is of the requested type. A
 * login starts in showLoginView and runs UserService.login on a new thread. It returns to the main
 * thread in onLogin, which on success tells SdkCore and fetches the notice the same way. openWeb
 * builds a titled WebView page for a WEB_TYPE.
 */
package com.cyvatix.sdk.inner.platform;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvatix.sdk.inner.base.AccountInfo;
import com.cyvatix.sdk.inner.base.LoginResult;
import com.cyvatix.sdk.inner.base.ReturnCode;
import com.cyvatix.sdk.inner.config.SdkConfig;
import com.cyvatix.sdk.inner.data.notice.RecordStore;
import com.cyvatix.sdk.inner.net.ApiResponse;
import com.cyvatix.sdk.inner.service.NoticeService;
import com.cyvatix.sdk.inner.service.UserService;
import com.cyvatix.sdk.inner.ui.BaseDialog;
import com.cyvatix.sdk.inner.ui.dialog.LoadingDialog;
import com.cyvatix.sdk.inner.ui.dialog.RegisterDialog;
import com.cyvatix.sdk.inner.ui.notice.NoticeDialog;
import com.cyvatix.sdk.inner.ui.uiUtils;

import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Owns the one current dialog of the channel SDK: the login and register views, the web pages, the loading views
 * and the notice. Showing one closes the one before.
 */
public class ControlUI {

    /**
     * LOGIN shows the sign-in form; REG shows the same form as a one-click registration.
     */
    public enum LOGIN_TYPE { LOGIN, REG }

    /**
     * Each page has a Chinese title for its top bar, and its lowercase name forms the page path in
     * openWeb.
     */
    public enum WEB_TYPE {
        USER("用户中心"), GAME("游戏"), NEWS("资讯"), GIFT("礼包"), SERVICE("客服");

        final String title;

        WEB_TYPE(String title) {
            this.title = title;
        }
    }

    private static ControlUI instance;
    /** The handler of the dialog whose request is running; it receives the request's result code. */
    private static Handler handler;
    /**
     * The last dialog passed to show. Its own button may already have dismissed it, which show
     * tolerates by checking isShowing.
     */
    private Dialog current;

    public static ControlUI getInstance() {
        if (instance == null) {
            instance = new ControlUI();
        }
        return instance;
    }

    public static void setHandler(Handler h) {
        handler = h;
    }

    public static Handler getHandler() {
        return handler;
    }

    /**
     * The previous dialog is dismissed only while it is showing; current is replaced in every
     * case.
     */
    private void show(Dialog dialog) {
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
        current = dialog;
        dialog.show();
    }

    /**
     * Does nothing when another kind of dialog has replaced the one requested, so a late
     * closeLoading cannot close, say, the login view that followed it.
     */
    private void close(Class<? extends Dialog> kind) {
        if (kind.isInstance(current)) {
            current.dismiss();
            current = null;
        }
    }

    public void showLoading(String message, String tip) {
        show(new LoadingDialog(SdkCore.getInstance().getContext(), message, tip));
    }

    public void closeLoading() {
        close(LoadingDialog.class);
    }

    public void closeNotice() {
        close(NoticeDialog.class);
    }

    /** The login view, or the one-click register view with the account it will register. */
    public void showLoginView(final Context context, final LOGIN_TYPE type) {
        // The form is filled from the shared AccountInfo, so values written there before this
        // call, such as a generated account, appear in the fields.
        final AccountInfo account = SdkCore.getInstance().getAccountInfo();
        final boolean reg = type == LOGIN_TYPE.REG;
        BaseDialog dialog = new BaseDialog(BaseDialog.TYPE.LOGIN, context);
        LinearLayout root = uiUtils.createLayout(uiUtils.LAYOUT.DIALOG, context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(reg ? "一键注册" : "账号登录");
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        final EditText user = field(context, "请输入账号", account.username, InputType.TYPE_CLASS_TEXT);
        final EditText pwd = field(context, "请输入密码", account.password,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(user);
        root.addView(pwd);
        Button submit = new Button(context);
        submit.setText(reg ? "注册" : "登录");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String u = user.getText().toString().trim();
                String p = pwd.getText().toString();
                // In register mode the typed values go to RegisterDialog, which replaces this form
                // through show.
                if (reg) {
                    show(new RegisterDialog(context, u, p));
                } else {
                    login(u, p);
                }
            }
        });
        Button other = new Button(context);
        other.setText(reg ? "返回登录" : "一键注册");
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving login mode first makes a fresh account. A nextInt(90000000) of 23456789
                // gives "cx33456789", and a nextInt(900000) of 4321 gives the password "104321",
                // so names always carry 8 digits and passwords 6. Going back from register keeps
                // the generated values in AccountInfo.
                if (!reg) {
                    Random random = new Random();
                    account.username = "cx" + (10000000 + random.nextInt(90000000));
                    account.password = Integer.toString(100000 + random.nextInt(900000));
                }
                // The view rebuilds itself in the other mode, and show dismisses this one.
                showLoginView(context, reg ? LOGIN_TYPE.LOGIN : LOGIN_TYPE.REG);
            }
        });
        root.addView(submit);
        root.addView(other);
        dialog.setContentView(root);
        dialog.setCancelable(false);
        show(dialog);
    }

    private static EditText field(Context context, String hint, String text, int inputType) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setText(text);
        field.setSingleLine(true);
        field.setInputType(inputType);
        return field;
    }

    /** Logs the account in on the channel server; the result goes to the game. */
    public void login(final String user, final String pwd) {
        final Context context = SdkCore.getInstance().getContext();
        // The loading dialog replaces the login form; onLogin closes it and shows the form again
        // on failure.
        showLoading(user, "正在登录...");
        new Thread() {
            @Override
            public void run() {
                // The network call runs off the main thread, and its result is posted back because
                // dialogs and toasts must be touched on the main thread.
                final ApiResponse response = new UserService().login(user, pwd);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onLogin(context, user, pwd, response);
                    }
                });
            }
        }.start();
    }

    private void onLogin(Context context, String user, String pwd, ApiResponse response) {
        closeLoading();
        AccountInfo account = SdkCore.getInstance().getAccountInfo();
        // The typed account is stored before the result is checked, so a failed attempt comes back
        // pre-filled.
        account.username = user;
        account.password = pwd;
        // Success needs a response, state code 1 and a data object; anything else, including a
        // null response, takes the failure path.
        if (response != null && response.state.optInt("code") == 1 && response.data != null) {
            LoginResult result = new LoginResult();
            result.setUuid(response.data.optString("uid"));
            result.setUsername(response.data.optString("username"));
            result.setSessionId(response.data.optString("token"));
            result.setExtension(response.data.optString("extension"));
            SdkCore.getInstance().notifyLoginSuccess(result);
            loadNotice(context);
        } else {
            // A null response gives a fixed message; otherwise the server's msg is shown and
            // passed to the game.
            String msg = response == null ? "登录失败" : response.state.optString("msg");
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            showLoginView(context, LOGIN_TYPE.LOGIN);
            SdkCore.getInstance().notifyFailure(ReturnCode.COM_LOGIN_ACCOUNT_FAIL, msg);
        }
    }

    /** Fetches the server's notice and shows it unless the player chose not to see it again. */
    private void loadNotice(final Context context) {
        new Thread() {
            @Override
            public void run() {
                final ApiResponse response = new NoticeService().getNotices();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // No response, no data or an empty notices array ends quietly, with
                        // nothing shown.
                        JSONArray notices = response == null || response.data == null ? null : response.data.optJSONArray("notices");
                        if (notices == null || notices.length() == 0) {
                            return;
                        }
                        // Only the first notice is stored. put keeps the player's choice when its
                        // id matches the stored one, and otherwise resets need_shown to "1".
                        JSONObject notice = notices.optJSONObject(0);
                        RecordStore store = RecordStore.getInstance(context);
                        // The store is opened just for put and the read and is closed before the
                        // dialog shows; all of it runs on the main thread.
                        store.open();
                        store.put(notice.optString("id"), notice.optString("content"));
                        boolean shown = "1".equals(store.getNotices().get(0).getNeedShown());
                        store.close();
                        if (shown) {
                            show(new NoticeDialog(context));
                        }
                    }
                });
            }
        }.start();
    }

    /** One of the channel's web pages, served under the SDK's server. */
    public void openWeb(WEB_TYPE type) {
        Context context = SdkCore.getInstance().getContext();
        final BaseDialog dialog = new BaseDialog(BaseDialog.TYPE.WEB, context);
        LinearLayout root = uiUtils.createLayout(uiUtils.LAYOUT.DIALOG, context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        title.setText(type.title);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button close = new Button(context);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dismisses the dialog directly, leaving it as current; the next show skips
                // it because it is no longer showing.
                dialog.dismiss();
            }
        });
        bar.addView(close);
        root.addView(bar);
        WebView web = new WebView(context);
        // JavaScript is on, and a plain WebViewClient keeps link clicks inside this WebView
        // instead of an outside browser.
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        LoginResult login = SdkCore.getInstance().getSdkData().loginResult;
        // For GIFT with a logged-in uid of 42, the URL is SERVER_URL followed by
        // "web/gift?uid=42"; with no login the uid is empty. Locale.ROOT keeps the lowercasing the
        // same under every device locale.
        web.loadUrl(SdkConfig.getValue(context, "SERVER_URL") + "web/" + type.name().toLowerCase(Locale.ROOT)
                + "?uid=" + (login == null ? "" : login.getUuid()));
        // Weight 1 with zero height lets the page fill the space left under the title bar.
        root.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        dialog.setContentView(root);
        show(dialog);
    }
}
