/*
 * Gesture-lock screen whose behaviour is picked by the "action" extra: "login" checks the stored
 * pattern before entering MainActivity, "close" checks it and then clears it, "edit" checks it and
 * then opens SetLoginLockActivity, "open" opens SetLoginLockActivity when no lock is set, and
 * "clear" removes the pattern. Each checking mode loads the saved pattern into CustomLockView with
 * four allowed errors and reacts through an OnCompleteListener. Whenever LockUtil reports no lock,
 * the login, close and edit modes skip the check.
 */
package com.norrovex.mobile.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.norrovex.mobile.android.R;
import com.norrovex.mobile.android.common.Env;
import com.norrovex.mobile.android.util.LockUtil;
import com.norrovex.mobile.android.widget.CustomLockView;
import com.norrovex.mobile.android.widget.CustomLockView.OnCompleteListener;

/**
 * 手势锁密码
 */
public class LoginLockActivity extends BaseActivity {

	private static final String	TAG	= LoginLockActivity.class.getSimpleName();

	private CustomLockView		loginlock_custom_lock_view;
	private TextView			loginlock_mark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginlock);
		initView();
	}

	private void initView() {
		Log.d(TAG, "initView");
		loginlock_mark = (TextView) findViewById(R.id.loginlock_mark);
		String action = getIntent().getStringExtra("action");
		loginlock_custom_lock_view = (CustomLockView) findViewById(R.id.loginlock_custom_lock_view);
		Log.d(TAG, "initView," + action);
		// With no action extra, none of the branches runs and the activity stays open; an unknown
		// action finishes it.
		if (action != null) {
			if (TextUtils.equals("open", action)) {
				open();
			} else if (TextUtils.equals("close", action)) {
				close();
			} else if (TextUtils.equals("edit", action)) {
				edit();
			} else if (TextUtils.equals("login", action)) {
				login();
			} else if (TextUtils.equals("clear", action)) {
				clear();
			} else {
				finish();
			}
		}
	}

	/**
	 * 登录
	 */
	private void login() {
		Log.d(TAG, "login");
		// 没开启，直接进入主页
		if (!LockUtil.isOpen()) {
			Log.d(TAG, "login, already closed");
			Env.open(LoginLockActivity.this, MainActivity.class);
			finish();
			return;
		}
		loginlock_mark.setText(getResources().getString(R.string.loginlock_input_pwd));
		loginlock_custom_lock_view.setmIndexs(LockUtil.getPwd());
		// The view starts with 4 allowed errors. The error() method reads the remaining count back
		// from the view.
		loginlock_custom_lock_view.setErrorTimes(4);
		loginlock_custom_lock_view.setStatus(1);
		loginlock_custom_lock_view.setShow(false);
		loginlock_custom_lock_view.setOnCompleteListener(new OnCompleteListener() {
			@Override
			public void onError() {
				error();
			}

			@Override
			public void onComplete(int[] indexs) {
				Log.d(TAG, "login,onComplete");
				Env.open(LoginLockActivity.this, MainActivity.class);
				finish();
			}
		});
	}

	/**
	 * 关闭
	 */
	private void close() {
		Log.d(TAG, "close");
		// 没开启，直接结束
		if (!LockUtil.isOpen()) {
			Log.d(TAG, "close, already closed");
			finish();
		} else {
			loginlock_mark.setText(getResources().getString(R.string.loginlock_input_old_pwd));
			loginlock_custom_lock_view.setmIndexs(LockUtil.getPwd());
			loginlock_custom_lock_view.setErrorTimes(4);
			loginlock_custom_lock_view.setStatus(1);
			loginlock_custom_lock_view.setShow(false);
			loginlock_custom_lock_view.setOnCompleteListener(new OnCompleteListener() {
				@Override
				public void onError() {
					error();
				}

				@Override
				public void onComplete(int[] indexs) {
					// A matching pattern clears the stored one, turning the lock off.
					clear();
				}
			});
		}
	}

	/**
	 * 编辑
	 */
	private void edit() {
		Log.d(TAG, "edit");
		// 没开启，直接开启
		if (!LockUtil.isOpen()) {
			Log.d(TAG, "edit, already closed");
			// No lock yet, so editing becomes setting one: open() then launches
			// SetLoginLockActivity.
			open();
		} else { // 修改密码
			loginlock_mark.setText(getResources().getString(R.string.loginlock_input_old_pwd));
			loginlock_custom_lock_view.setmIndexs(LockUtil.getPwd());
			loginlock_custom_lock_view.setErrorTimes(4);
			loginlock_custom_lock_view.setStatus(1);
			loginlock_custom_lock_view.setShow(false);
			loginlock_custom_lock_view.setOnCompleteListener(new OnCompleteListener() {
				@Override
				public void onError() {
					error();
				}

				@Override
				public void onComplete(int[] indexs) {
					Log.d(TAG, "edit,onComplete");
					Env.open(LoginLockActivity.this, SetLoginLockActivity.class);
					finish(); // finish
				}
			});
		}
	}

	/**
	 * 错误时处理
	 */
	private void error() {
		// While the view reports errors left above zero, the count is shown in red; at zero or
		// below, the screen finishes without entering.
		if (loginlock_custom_lock_view.getErrorTimes() > 0) {
			loginlock_mark.setText("密码错误，还可以再输入" + loginlock_custom_lock_view.getErrorTimes() + "次");
			loginlock_mark.setTextColor(getResources().getColor(R.color.red));
		} else {
			finish();
		}
	}

	/**
	 * 开启
	 */
	private void open() {
		Log.d(TAG, "open");
		// 已开启，直接结束
		if (LockUtil.isOpen()) {
			Log.d(TAG, "open, already opened");
			finish();
		} else { // 设置密码
			Env.open(LoginLockActivity.this, SetLoginLockActivity.class);
			finish();
		}
	}

	/**
	 * 清除
	 */
	private void clear() {
		Log.d(TAG, "clear");
		LockUtil.clearPwd();
		Log.d(TAG, "clear," + LockUtil.isOpen());
		finish();
	}
}
