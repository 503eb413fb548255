/*
 * Username and password login screen. A shared text watcher on both fields lets refreshStatus
 * recolour the login button, and onClick dispatches the eye toggle, register, back,
 * forgot-password and login buttons. LoginCallbackMain handles the login reply: on success it
 * stores token and uid through LoginUtil and opens MainActivity on tab "3"; every failure shows a
 * toast and leaves the screen open. onNewIntent reuses a running instance by refilling the
 * username from a "phone" extra and clearing the password.
 */
package com.norrovex.mobile.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;

import com.norrovex.mobile.android.R;
import com.norrovex.mobile.android.activity.register.Register1Activity;
import com.norrovex.mobile.android.api.SettingApi;
import com.norrovex.mobile.android.common.ApiMainCallback;
import com.norrovex.mobile.android.common.DefaultTextWatcher;
import com.norrovex.mobile.android.common.DefaultTextWatcher.Refreshable;
import com.norrovex.mobile.android.common.Env;
import com.norrovex.mobile.android.util.DialogUtil;
import com.norrovex.mobile.android.util.LoginUtil;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements OnClickListener, Refreshable {

	private static final String	TAG	= LoginActivity.class.getSimpleName();

	private EditText			fLoginUsername;
	private EditText			fLoginPassword;
	private ImageView			fLoginEye;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String user = "";
		// Without a phone extra, or with a null intent, the username is cleared as well, so a
		// reused screen never keeps earlier input.
		if (intent != null && intent.hasExtra("phone")) {
			user = intent.getStringExtra("phone");
		}
		fLoginUsername.setText(user);
		fLoginPassword.setText("");
	}

	private void initViews() {
		fLoginUsername = (EditText) findViewById(R.id.login_username);
		fLoginPassword = (EditText) findViewById(R.id.login_password);
		fLoginEye = (ImageView) findViewById(R.id.login_eye);
		// One watcher serves both fields and is handed this activity as its Refreshable.
		final DefaultTextWatcher textWatcher = new DefaultTextWatcher(LoginActivity.this);
		fLoginUsername.addTextChangedListener(textWatcher);
		fLoginPassword.addTextChangedListener(textWatcher);
		fLoginEye.setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);
		findViewById(R.id.login_forget_password).setOnClickListener(this);
		findViewById(R.id.login_login).setOnClickListener(this);
		findViewById(R.id.login_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.login_register) { // 注册
			Env.open(LoginActivity.this, Register1Activity.class);
		} else if (id == R.id.login_back) { // 返回
			finish();
		} else if (id == R.id.login_eye) { // 明/暗文
			Editable e = fLoginPassword.getText();
			// The eye's tag records its state. A null tag, as on the first click, counts as
			// closed, so the first tap reveals the password.
			String eyeStatus = (String) fLoginEye.getTag();
			Log.d(TAG, "onClick,eyeStatus=" + eyeStatus);
			if (eyeStatus == null || "close".equals(eyeStatus)) { // 是关闭状态，改为开启状态，显示明文
				fLoginEye.setTag("open");
				fLoginEye.setBackgroundResource(R.drawable.icon_eye_open);
				fLoginPassword.setInputType(InputType.TYPE_CLASS_TEXT);
				// Changing the input type can move the caret, so it is put back at the end of the
				// text.
				fLoginPassword.setSelection(e.length());
			} else { // 是开启状态，改为关闭状态，显示暗文
				fLoginEye.setTag("close");
				fLoginEye.setBackgroundResource(R.drawable.icon_eye_close);
				fLoginPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				fLoginPassword.setSelection(e.length());
			}
		} else if (id == R.id.login_login) { // 登录
			// Field text is sent as typed, even when empty; the reply arrives in
			// LoginCallbackMain.
			SettingApi.login(fLoginUsername.getText().toString(), fLoginPassword.getText().toString(), new LoginCallbackMain());
		} else if (id == R.id.login_forget_password) { // 忘记密码
			Env.open(LoginActivity.this, WebViewActivity.class, "url", Env.H5_FORGET_LOGIN_PWD_1());
		}
	}

	/**
	 * 登录回调
	 */
	class LoginCallbackMain implements ApiMainCallback {
		@Override
		public void runCallback(JSONObject result) {
			// Checks run in order and stop at the first failure: a null reply, success false
			// (shows the server's msg, or the default when msg is absent), no data key, or data
			// lacking fToken or fUid.
			String msg = "网络异常";
			if (result == null) {
				msg = "网络异常";
				DialogUtil.showToast(LoginActivity.this, msg);
			} else if (!result.optBoolean("success")) {
				msg = result.optString("msg", "网络异常");
				DialogUtil.showToast(LoginActivity.this, msg);
			} else if (!result.has("data")) {
				msg = "网络异常";
				DialogUtil.showToast(LoginActivity.this, msg);
			} else {
				JSONObject data = result.optJSONObject("data");
				if (!data.has("fToken") || !data.has("fUid")) { // 没有"fToken" || "fUid"
					msg = "网络异常";
					DialogUtil.showToast(LoginActivity.this, msg);
				} else { // 缓存，跳转主页
					// Token and uid are stored before MainActivity opens. "3" maps to
					// MainActivity's tab that openFragment shows only when LoginUtil.isLogin() is
					// true.
					LoginUtil.login(data.optString("fToken"), data.optString("fUid"));
					finish();
					Env.open(LoginActivity.this, MainActivity.class, MainActivity.KEY_TAB, MainActivity.TAB_3);
				}
			}
		}
	}

	@Override
	public void refreshStatus() {
		View login_login = findViewById(R.id.login_login);
		Log.d(TAG, "refreshStatus");
		String username = fLoginUsername.getText().toString();
		String password = fLoginPassword.getText().toString();
		// The button is gray while either field is empty and blue once both hold text; only the
		// background changes.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			login_login.setBackgroundResource(R.drawable.shape_gray_button);
		} else {
			login_login.setBackgroundResource(R.drawable.shape_blue_button);
		}
	}
}
