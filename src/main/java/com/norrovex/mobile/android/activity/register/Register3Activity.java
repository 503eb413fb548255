/*
 * Last registration step: takes a password and its confirmation, registers the account, then logs
 * in with it. The phone and the verified code come in as intent extras from Register2Activity.
 * Both password fields drive refreshStatus, which only recolours submit; the real gate is checkPwd
 * in onClick, which must return an empty string before SettingApi.register is called. A register
 * response with code "0" triggers SettingApi.login, and LoginCallbackMain passes the returned
 * token and uid to LoginUtil.login and opens MainActivity on a set tab.
 */
package com.norrovex.mobile.android.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norrovex.mobile.android.R;
import com.norrovex.mobile.android.activity.BaseActivity;
import com.norrovex.mobile.android.activity.MainActivity;
import com.norrovex.mobile.android.activity.WebViewActivity;
import com.norrovex.mobile.android.api.SettingApi;
import com.norrovex.mobile.android.common.ApiMainCallback;
import com.norrovex.mobile.android.common.DefaultTextWatcher;
import com.norrovex.mobile.android.common.Env;
import com.norrovex.mobile.android.util.DialogUtil;
import com.norrovex.mobile.android.util.LoginUtil;
import com.norrovex.mobile.android.util.NetworkUtil;

import org.json.JSONObject;

public class Register3Activity extends BaseActivity implements View.OnClickListener, DefaultTextWatcher.Refreshable {

    private static final String TAG = Register3Activity.class.getSimpleName();

    private String fPhone;
    /**
     * The verification code accepted on the previous screen, sent again with the registration.
     */
    private String fCode;
    private EditText fPassword;
    private EditText fConfirmPassword;
    private Button fSubmit;

    // Returns an error message, or an empty string if the passwords are acceptable
    private String checkPwd(String password, String confirmPassword) {
        String message = "";
        // Checks run in order and the first failure wins: an empty password is reported even if
        // the confirmation is empty too, and a mismatch is only reported once both fields are
        // filled and the password passes isPasswordValid.
        if (TextUtils.isEmpty(password)) {
            message = "请设置登录密码！";
        } else if (!LoginUtil.isPasswordValid(password)) {
            message = "密码长度应为6到20位！";
        } else if (TextUtils.isEmpty(confirmPassword)) {
            message = "请重复登录密码！";
        } else if (!TextUtils.equals(password, confirmPassword)) {
            message = "您前后两次输入的密码不匹配！";
        }
        return message;
    }

    private void initViews() {
        Log.d(TAG, "initViews");
        Intent intent = getIntent();
        fPhone = intent.getStringExtra("phone");
        fCode = intent.getStringExtra("code");

        fPassword = (EditText) findViewById(R.id.register3_password);
        fPassword.addTextChangedListener(new DefaultTextWatcher(this));
        fConfirmPassword = (EditText) findViewById(R.id.register3_confirm_password);
        fConfirmPassword.addTextChangedListener(new DefaultTextWatcher(this));

        fSubmit = (Button) findViewById(R.id.register3_submit);
        fSubmit.setOnClickListener(this);

        findViewById(R.id.register3_back).setOnClickListener(this);
        // refreshStatus is not called here, so until the first edit the submit button keeps the
        // background set by the layout.
        findViewById(R.id.register3_protocol).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.register3_back) {
            finish();
        } else if (id == R.id.register3_protocol) {
            // Opens the protocol URL from Env in a WebViewActivity.
            Env.open(this, WebViewActivity.class, "url", Env.H5_REG_PROTOCOL());
        } else if (id == R.id.register3_submit) {
            String password = fPassword.getText().toString();
            String message = checkPwd(password, fConfirmPassword.getText().toString());

            if (!TextUtils.isEmpty(message)) {
                DialogUtil.showToast(this, message);
            } else if (NetworkUtil.isAvailable()) {
                // The callback keeps the submitted password so the follow-up login uses exactly
                // that value.
                SettingApi.register(fPhone, password, fCode, new RegisterCallback(password));
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        Log.d(TAG, "onCreate");
        super.onCreate(bundle);
        setContentView(R.layout.activity_register3);
        this.initViews();
    }

    @Override
    public void refreshStatus() {
        Log.d(TAG, "refreshStatus," + (fSubmit.getVisibility() == View.VISIBLE));
        String password = fPassword.getText().toString();
        String confirmPassword = fConfirmPassword.getText().toString();

        // Blue only when the fields are equal and both pass isPasswordValid; any other
        // combination, including two empty fields, shows gray.
        if (TextUtils.equals(password, confirmPassword) && LoginUtil.isPasswordValid(password) &&
                LoginUtil.isPasswordValid(confirmPassword)) {
            fSubmit.setBackgroundResource(R.drawable.shape_blue_button);
        } else {
            fSubmit.setBackgroundResource(R.drawable.shape_gray_button);
        }
    }

    /**
     * Handles the login response; unlike the other callbacks it tests a boolean success field
     * instead of code, and shows a toast on every failure path, including a null response.
     */
    class LoginCallbackMain implements ApiMainCallback {

        @Override
        public void runCallback(JSONObject jsonObject) {
            if (jsonObject == null) {
                DialogUtil.showToast(Register3Activity.this, "网络异常");
            } else if (!jsonObject.optBoolean("success")) {
                DialogUtil.showToast(Register3Activity.this, jsonObject.optString("msg", "网络异常"));
            } else if (!jsonObject.has("data")) {
                DialogUtil.showToast(Register3Activity.this, "网络异常");
            } else {
                JSONObject data = jsonObject.optJSONObject("data");
                // Both fToken and fUid must be present; otherwise the account exists but the user
                // only gets a network-error toast and stays on this screen.
                if (data.has("fToken") && data.has("fUid")) {
                    LoginUtil.login(data.optString("fToken"), data.optString("fUid"));
                    // Opens the main screen on TAB_3; this screen is not finished here.
                    Env.open(Register3Activity.this, MainActivity.class, MainActivity.KEY_TAB, MainActivity.TAB_3);
                } else {
                    DialogUtil.showToast(Register3Activity.this, "网络异常");
                }
            }
        }
    }

    class RegisterCallback implements ApiMainCallback {

        private static final String TAG = "RegisterCallback";

        private final String fRegisteredPassword;

        RegisterCallback(String password) {
            fRegisteredPassword = password;
        }

        @Override
        public void runCallback(JSONObject jsonObject) {
            Log.d(TAG, "runCallback");
            // A null response, or one missing data or code, is ignored silently.
            if (jsonObject != null && jsonObject.has("data") && jsonObject.has("code")) {
                String code = jsonObject.optString("code");

                // On successful registration, log in straight away with the new credentials
                if (TextUtils.equals("0", code)) {
                    // The password is the one that was registered, whatever the field holds now.
                    SettingApi.login(fPhone, fRegisteredPassword, new LoginCallbackMain());
                } else {
                    // A failed registration shows the server's msg, or a network-error fallback
                    // when msg is absent.
                    DialogUtil.showToast(Register3Activity.this, jsonObject.optString("msg", "网络异常"));
                }
            }
        }
    }
}
