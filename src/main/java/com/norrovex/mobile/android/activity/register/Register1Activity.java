/*
 * Collects a phone number as the first registration step and asks the server to send a
 * verification code to it. Typing in the phone field is wired through DefaultTextWatcher to
 * refreshStatus, which recolours the submit button and mirrors the number in a formatted label.
 * Submitting checks the number locally and the network, then hands the number to
 * SettingApi.sendRegVcode with a SendRegVcodeCallback that keeps its own copy. The response code
 * decides whether the user is offered the login screen, moved on to Register2Activity with the
 * number, or shown the server's message.
 */
package com.norrovex.mobile.android.activity.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrovex.mobile.android.R;
import com.norrovex.mobile.android.activity.BaseActivity;
import com.norrovex.mobile.android.activity.LoginActivity;
import com.norrovex.mobile.android.api.SettingApi;
import com.norrovex.mobile.android.common.ApiMainCallback;
import com.norrovex.mobile.android.common.DefaultTextWatcher;
import com.norrovex.mobile.android.common.Env;
import com.norrovex.mobile.android.util.DialogUtil;
import com.norrovex.mobile.android.util.LoginUtil;
import com.norrovex.mobile.android.util.NetworkUtil;

import org.json.JSONObject;

public class Register1Activity extends BaseActivity implements View.OnClickListener, DefaultTextWatcher.Refreshable {

    private static final String TAG = Register1Activity.class.getSimpleName();

    private EditText fPhone;
    private TextView fMark;
    private Button fSubmit;

    private void initViews() {
        Log.d(TAG, "initViews");
        fPhone = (EditText) findViewById(R.id.register1_phone);
        fMark = (TextView) findViewById(R.id.register1_mark);
        fSubmit = (Button) findViewById(R.id.register1_submit);
        // Hands this activity to the watcher as its Refreshable, the interface whose refreshStatus
        // is implemented below.
        fPhone.addTextChangedListener(new DefaultTextWatcher(this));

        findViewById(R.id.register1_submit).setOnClickListener(this);
        findViewById(R.id.register1_back).setOnClickListener(this);
        // Runs only after all three fields are assigned, because refreshStatus dereferences
        // fSubmit, fPhone and fMark; with the field still empty it sets the gray button and hides
        // the mark.
        this.refreshStatus();
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick");
        int id = view.getId();
        if (id == R.id.register1_back) {
            finish();
        } else if (id == R.id.register1_submit) {
            String phone = fPhone.getText().toString();

            // An invalid number only produces a toast and no request; if the network check fails,
            // nothing happens at all.
            if (!LoginUtil.isPhoneValid(phone)) {
                DialogUtil.showToast(this, "请输入正确的手机号！");
            } else if (NetworkUtil.isAvailable()) {
                // The callback gets the number as submitted, so edits made while the request is in
                // flight do not change which number the next screen receives.
                SettingApi.sendRegVcode(phone, new SendRegVcodeCallback(phone));
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        Log.d(TAG, "onCreate");
        super.onCreate(bundle);

        setContentView(R.layout.activity_register1);
        this.initViews();
    }

    @Override
    public void refreshStatus() {
        // Submit stays clickable in every state and only its background changes, so the validity
        // check in onClick is what actually blocks a bad number.
        Log.d(TAG, "refreshStatus," + (fSubmit.getVisibility() == View.VISIBLE));

        String phone = fPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            fSubmit.setBackgroundResource(R.drawable.shape_gray_button);
            fMark.setVisibility(View.GONE);
        } else {
            fSubmit.setBackgroundResource(R.drawable.shape_blue_button);
            fMark.setVisibility(View.VISIBLE);
            fMark.setText(LoginUtil.addMinusToCellphone(phone));
        }
    }

    class SendRegVcodeCallback implements ApiMainCallback {

        private static final String TAG = "SendRegVcodeCallback";

        private final String fSentPhone;

        SendRegVcodeCallback(String phone) {
            fSentPhone = phone;
        }

        @Override
        public void runCallback(JSONObject jsonObject) {
            Log.d(TAG, "runCallback," + jsonObject);
            // A null response, or one lacking either data or code, is dropped without any message.
            if (jsonObject != null && jsonObject.has("data") && jsonObject.has("code")) {
                // The number the code was sent to, whatever the field holds now.
                final String phone = fSentPhone;
                String code = jsonObject.optString("code");

                // 10011: the phone number is already registered
                if (TextUtils.equals("10011", code)) {
                    DialogUtil.showDialog(Register1Activity.this, "温馨提示", "该手机号已被注册，是否登录？", "前往登录", new Runnable() {
                        @Override
                        public void run() {
                            // Passes the number to the login screen and closes this one; the
                            // cancel button is given null as its action.
                            Env.open(Register1Activity.this, LoginActivity.class, "phone", phone);
                            finish();
                        }
                    }, "取消", null);
                } else if (TextUtils.equals("0", code)) {
                    // Unlike the already-registered path, finish is not called here.
                    Env.open(Register1Activity.this, Register2Activity.class, "phone", phone);
                } else {
                    // Any other code shows the server's msg, falling back to a generic
                    // network-error text when msg is absent.
                    DialogUtil.showToast(Register1Activity.this, jsonObject.optString("msg", "网络异常"));
                }
            }
        }
    }
}
