/*
 * Second registration step: shows where the SMS code went, takes the code, and verifies it with
 * the server before moving on. The phone number arrives as the "phone" extra from the previous
 * screen and is used for every request here. A 60-second CountDownTimer gates the resend button,
 * whose click restarts the timer and calls SettingApi.sendRegVcode again. The captcha field drives
 * refreshStatus, which makes submit clickable only for input LoginUtil.is6NumberCaptcha accepts;
 * submit calls SettingApi.checkCaptcha, and on code "0" next() forwards the typed code and the
 * phone to Register3Activity.
 */
package com.norrovex.mobile.android.activity.register;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrovex.mobile.android.R;
import com.norrovex.mobile.android.activity.BaseActivity;
import com.norrovex.mobile.android.api.SettingApi;
import com.norrovex.mobile.android.common.ApiMainCallback;
import com.norrovex.mobile.android.common.DefaultTextWatcher;
import com.norrovex.mobile.android.common.Env;
import com.norrovex.mobile.android.util.DialogUtil;
import com.norrovex.mobile.android.util.LoginUtil;
import com.norrovex.mobile.android.util.NetworkUtil;

import org.json.JSONObject;

public class Register2Activity extends BaseActivity implements View.OnClickListener, DefaultTextWatcher.Refreshable {

    private static final String TAG = Register2Activity.class.getSimpleName();

    /**
     * Phone number from the intent; there is no field to edit it on this screen.
     */
    private String fPhone;
    private EditText fCaptcha;
    private Button fSubmit;
    private Button fResendCaptcha;
    /**
     * Current countdown; replaced by each startTimer call and cancelled in onDestroy.
     */
    private CountDownTimer fTimer;

    private void initViews() {
        // Read first because the mark text below masks it with LoginUtil.secretCellphone.
        fPhone = getIntent().getStringExtra("phone");

        fCaptcha = (EditText) findViewById(R.id.register2_captcha);
        fCaptcha.addTextChangedListener(new DefaultTextWatcher(this));

        TextView text = (TextView) findViewById(R.id.register2_mark);
        text.setText("验证码短信已发送到 " + LoginUtil.secretCellphone(fPhone));

        findViewById(R.id.register2_back).setOnClickListener(this);

        fResendCaptcha = (Button) findViewById(R.id.register2_resend_captcha);
        fResendCaptcha.setOnClickListener(this);

        fSubmit = (Button) findViewById(R.id.register2_submit);
        // setOnClickListener makes the button clickable, so refreshStatus must run after it to
        // apply the unclickable state for the empty captcha.
        fSubmit.setOnClickListener(this);

        this.refreshStatus();
        // The countdown starts at once because the previous screen has just sent a code.
        this.startTimer();
    }

    private void next() {
        // Sends the captcha as typed now, under the "code" key that Register3Activity reads back.
        Env.open(this, Register3Activity.class, "code", fCaptcha.getText().toString(), "phone", fPhone);
    }

    private void sendRegVcode() {
        if (NetworkUtil.isAvailable()) {
            // Resends go to the same phone; the callback stays silent on code "0".
            SettingApi.sendRegVcode(fPhone, new SendRegVcodeCallback());
        }
    }

    private void startTimer() {
        // Runs for 60000 ms with a tick every 1000 ms.
        fTimer = new CountDownTimer(1 * 60 * 1000L, 1000L) {

            @Override
            public void onFinish() {
                fResendCaptcha.setEnabled(true);
                fResendCaptcha.setText("重新发送");
                fResendCaptcha.setBackgroundResource(R.drawable.shape_blue_button_r7);
                fResendCaptcha.setTextColor(getResources().getColor(R.color.white));
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, e.g. 59400 ms remaining shows 59 seconds.
                String text = "重发 (" + (millisUntilFinished / 1000) + "秒)";
                fResendCaptcha.setText(text);
            }
        };

        // The gray, disabled state is applied before start so the button cannot be pressed during
        // the countdown; onFinish restores the blue, enabled look.
        fResendCaptcha.setBackgroundResource(R.drawable.shape_gray_button_r7);
        fResendCaptcha.setTextColor(getResources().getColor(R.color.gray_FF919191));
        fResendCaptcha.setEnabled(false);

        fTimer.start();
    }

    @Override
    protected void onDestroy() {
        // The countdown ends with the screen.
        fTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.register2_back) {
            finish();
        } else if (id == R.id.register2_resend_captcha) {
            // The timer restarts before the request so the button is disabled immediately, whether
            // or not the network check lets the request go out.
            this.startTimer();
            this.sendRegVcode();
        } else if (id == R.id.register2_submit) {
            if (NetworkUtil.isAvailable()) {
                String captcha = fCaptcha.getText().toString();
                SettingApi.checkCaptcha(fPhone, captcha, new CheckRegVCodeCallback());
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        Log.d(TAG, "onCreate");
        super.onCreate(bundle);
        setContentView(R.layout.activity_register2);
        this.initViews();
    }

    @Override
    public void refreshStatus() {
        // Setting the button unclickable stops clicks from reaching onClick, so the check call
        // only runs for captcha input that passes is6NumberCaptcha.
        if (!LoginUtil.is6NumberCaptcha(fCaptcha.getText().toString())) {
            fSubmit.setBackgroundResource(R.drawable.shape_gray_button);
            fSubmit.setClickable(false);
        } else {
            fSubmit.setBackgroundResource(R.drawable.shape_blue_button);
            fSubmit.setClickable(true);
        }
    }

    class CheckRegVCodeCallback implements ApiMainCallback {

        private static final String TAG = "CheckRegVCodeCallback";

        @Override
        public void runCallback(JSONObject jsonObject) {
            Log.d(TAG, "runCallback");
            // A null or incomplete response is ignored with no feedback.
            if (jsonObject != null && jsonObject.has("data") && jsonObject.has("code")) {
                String code = jsonObject.optString("code");

                if (TextUtils.equals("0", code)) {
                    next();
                } else {
                    // Every nonzero code gets the same wrong-code toast; the server's msg is not
                    // shown.
                    DialogUtil.showToast(Register2Activity.this, "验证码填写错误，请重试！");
                }
            }
        }
    }

    class SendRegVcodeCallback implements ApiMainCallback {

        private static final String TAG = "SendRegVcodeCallback";

        @Override
        public void runCallback(JSONObject jsonObject) {
            Log.d(TAG, "runCallback," + jsonObject);
            if (jsonObject != null && jsonObject.has("data") && jsonObject.has("code")) {
                String code = jsonObject.optString("code");

                if (!TextUtils.equals("0", code)) {
                    // Shows msg, or an empty text when msg is absent.
                    DialogUtil.showToast(Register2Activity.this, jsonObject.optString("msg", ""));
                }
            }
        }
    }
}
