/*
 * Lets the user set a gesture-lock pattern by drawing it twice on the lock view. The view hands
 * each finished pattern to complete(), which keeps the first drawing in fFirst and compares the
 * second against it. On a match the pattern is stored through LockUtil and the screen closes; on a
 * mismatch fFirst is cleared, so the next drawing counts as a first one again.
 */
package com.norrovex.mobile.android.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.norrovex.mobile.android.R;
import com.norrovex.mobile.android.util.DialogUtil;
import com.norrovex.mobile.android.util.LockUtil;
import com.norrovex.mobile.android.widget.CustomLockView;
import com.norrovex.mobile.android.widget.CustomLockView.OnCompleteListener;

import java.util.Arrays;

/**
 * 设置手势锁密码: the new pattern is drawn twice and stored when both agree. Actions "open", "edit"
 * and none are handled alike.
 */
public class SetLoginLockActivity extends BaseActivity {

	private static final String	TAG		= SetLoginLockActivity.class.getSimpleName();

	/**
	 * Index i of a drawn pattern lights the dot view at DOT_IDS[i], so the order follows the
	 * view's 0..8 numbering, row by row.
	 */
	private static final int[]	DOT_IDS	= { R.id.set_loginlock_dot_0, R.id.set_loginlock_dot_1, R.id.set_loginlock_dot_2,
			R.id.set_loginlock_dot_3, R.id.set_loginlock_dot_4, R.id.set_loginlock_dot_5, R.id.set_loginlock_dot_6,
			R.id.set_loginlock_dot_7, R.id.set_loginlock_dot_8 };

	private TextView			fMark;
	private int[]				fFirst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_loginlock);
		fMark = (TextView) findViewById(R.id.set_loginlock_mark);
		CustomLockView lockView = (CustomLockView) findViewById(R.id.cl);
		// Status 0 makes the view hand over every pattern as drawn, without checking it against a
		// stored one.
		lockView.setStatus(0);
		lockView.setShow(true);
		lockView.setOnCompleteListener(new OnCompleteListener() {
			@Override
			public void onError() {
			}

			@Override
			public void onComplete(int[] indexs) {
				complete(indexs);
			}
		});
	}

	private void complete(int[] indexs) {
		// A null fFirst means no first drawing is held, either at start or after a mismatch reset
		// it.
		if (fFirst == null) { // 第一次绘制
			fFirst = indexs;
			showDots(indexs);
			mark("请再次绘制手势密码", R.color.white);
		} else if (Arrays.equals(fFirst, indexs)) { // 两次一致，保存
			LockUtil.setPwd(indexs);
			DialogUtil.showToast(this, "手势密码设置成功");
			finish();
		} else { // 两次不一致，重新开始
			fFirst = null;
			// An empty array only resets all nine dots to white.
			showDots(new int[0]);
			mark("两次绘制的手势密码不一致，请重新绘制", R.color.red);
		}
	}

	private void mark(String text, int colorId) {
		fMark.setText(text);
		fMark.setTextColor(getResources().getColor(colorId));
	}

	/**
	 * Shows the drawn pattern on the nine small dots.
	 */
	private void showDots(int[] indexs) {
		for (int id : DOT_IDS) {
			findViewById(id).setBackgroundResource(R.drawable.shape_white_dot);
		}
		for (int index : indexs) {
			findViewById(DOT_IDS[index]).setBackgroundResource(R.drawable.shape_blue_dot);
		}
	}
}
