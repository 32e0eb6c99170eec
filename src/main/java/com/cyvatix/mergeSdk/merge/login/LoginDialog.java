/*
 * Builds the emergency login form in the constructor from layout and view ids looked up by name,
 * pre-filled with the last saved account from MergeSdk.loginList. The arrow opens a list of the
 * saved account names under the account field, and choosing one fills both fields. Enter checks
 * both fields, packs them into JSON and starts MergeSdk's LoginTask, closing the dialog without
 * waiting for the result.
 */
package com.cyvatix.mergeSdk.merge.login;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.Toast;

import com.cyvatix.mergeSdk.merge.MergeSdk;
import com.cyvatix.sdk.inner.base.LoginInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The emergency login (config game_emergency): account and password, a drop-down of the accounts used before, and
 * the merge server's account sign-in.
 */
public class LoginDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;
    private EditText account;
    private EditText password;

    public LoginDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // The content view is set in the constructor, so the fields can be looked up and filled
        // straight away.
        setContentView(id("com_hg6kw_merge_sdk_login", "layout"));
        account = (EditText) findViewById(id("com_hg6kw_merge_sdk_login_et_account", "id"));
        password = (EditText) findViewById(id("com_hg6kw_merge_sdk_login_et_password", "id"));
        findViewById(id("com_hg6kw_merge_sdk_login_close", "id")).setOnClickListener(this);
        findViewById(id("com_hg6kw_merge_sdk_login_arrow", "id")).setOnClickListener(this);
        findViewById(id("com_hg6kw_merge_sdk_login_enter", "id")).setOnClickListener(this);
        List<LoginInfo> saved = MergeSdk.getInstance().loginList;
        if (saved != null && !saved.isEmpty()) {
            // Pre-fills with the list's last entry; with no saved accounts the fields stay empty.
            fill(saved.get(saved.size() - 1));
        }
    }

    private int id(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    private void fill(LoginInfo info) {
        account.setText(info.getU());
        password.setText(info.getP());
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved again on each click; any view other than close and arrow, which is the
        // enter button, logs in.
        if (v.getId() == id("com_hg6kw_merge_sdk_login_close", "id")) {
            dismiss();
        } else if (v.getId() == id("com_hg6kw_merge_sdk_login_arrow", "id")) {
            showSavedAccounts();
        } else {
            login();
        }
    }

    private void showSavedAccounts() {
        final List<LoginInfo> saved = MergeSdk.getInstance().loginList;
        if (saved == null || saved.isEmpty()) {
            return;
        }
        List<String> names = new ArrayList<>();
        // Names are added in list order, so a popup position indexes the same entry in saved.
        for (LoginInfo info : saved) {
            names.add(info.getU());
        }
        final ListPopupWindow popup = new ListPopupWindow(activity);
        popup.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        popup.setAnchorView(account);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fill(saved.get(position));
                popup.dismiss();
            }
        });
        popup.show();
    }

    private void login() {
        // The account is trimmed; the password is used exactly as typed.
        String user = account.getText().toString().trim();
        String pwd = password.getText().toString();
        // With either field empty, a toast asks for both and the dialog stays open.
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(activity, "请输入账号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("user", user);
            object.put("pwd", pwd);
        } catch (JSONException e) {
            return;
        }
        MergeSdk.getInstance().setAutoLoginMode(true);
        // The task gets one argument, a JSON text such as {"user":"abc","pwd":"123"}; the dialog
        // closes at once, so a failed login is not reported here.
        MergeSdk.getInstance().new LoginTask().execute(new String[]{object.toString()});
        dismiss();
    }
}
