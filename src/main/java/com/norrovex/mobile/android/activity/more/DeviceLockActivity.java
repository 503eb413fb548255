/*
 * Settings screen for the gesture lock. The switch's look follows LockUtil.isOpen() and is redrawn
 * in onResume, so it shows changes made in the lock screens launched from here. Tapping the switch
 * opens LoginLockActivity with action "close" or "open", depending on the current state. Tapping
 * edit opens SetLoginLockActivity with "edit" when the lock is on. When it is off, a dialog asks
 * first and then opens the same screen with "open".
 */
package com.norrovex.mobile.android.activity.more;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.norrovex.mobile.android.R;
import com.norrovex.mobile.android.activity.BaseActivity;
import com.norrovex.mobile.android.activity.LoginLockActivity;
import com.norrovex.mobile.android.activity.SetLoginLockActivity;
import com.norrovex.mobile.android.common.Env;
import com.norrovex.mobile.android.util.DialogUtil;
import com.norrovex.mobile.android.util.LockUtil;

public class DeviceLockActivity extends BaseActivity implements View.OnClickListener{
    private static String TAG = DeviceLockActivity.class.getSimpleName();

    private View fSwitchOut;
    private View fSwitchIn;

    /**
     * When the lock is on, the track turns blue and the knob is pinned to the right; when it is
     * off, the track is white and the knob sits on the left. Fresh LayoutParams are built because
     * adding a rule to the existing ones would keep the opposite alignment from the last refresh.
     * Only the width, height and four margins are copied across.
     */
    private void refreshSwitchState(){
        boolean isDeviceLockOpen = LockUtil.isOpen();
        int backgroundId = isDeviceLockOpen ? R.drawable.shape_blue_device_lock : R.drawable.shape_white_device_lock;
        fSwitchOut.setBackgroundResource(backgroundId);
        int switchInRule = isDeviceLockOpen ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT;
        RelativeLayout.LayoutParams switchInLayoutParams = (RelativeLayout.LayoutParams)fSwitchIn.getLayoutParams();
        RelativeLayout.LayoutParams switchInReLayoutParams = new RelativeLayout.LayoutParams(switchInLayoutParams.width, switchInLayoutParams.height);
        switchInReLayoutParams.addRule(switchInRule);
        switchInReLayoutParams.setMargins(switchInLayoutParams.leftMargin, switchInLayoutParams.topMargin, switchInLayoutParams.rightMargin, switchInLayoutParams.bottomMargin);
        fSwitchIn.setLayoutParams(switchInReLayoutParams);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The lock state is not changed here. The launched screen changes it, and the switch shows
        // the result when onResume runs on return.
        if (id == R.id.device_lock_switch) {
            boolean isDeviceLockOpen = LockUtil.isOpen();
            if(isDeviceLockOpen){ // 关闭手势密码
                Env.open(this, LoginLockActivity.class, "action", "close");
            } else { // 打开手势密码
                Env.open(this, LoginLockActivity.class, "action", "open");
            }

        } else if (id == R.id.device_lock_edit) {
            boolean isDeviceLockOpen = LockUtil.isOpen();
            if(isDeviceLockOpen){ // 编辑手势密码
                Env.open(this, SetLoginLockActivity.class, "action", "edit");
            } else { // 未设置 询问是否前往设置
                // The cancel action only logs, and the lock stays off.
                DialogUtil.showDialog(this, "提示", "暂未设置手势密码 是否前往设置", "前往设置", new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "前往设置");
                        Env.open(DeviceLockActivity.this, SetLoginLockActivity.class, "action", "open");
                    }
                }, "取消", new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "取消");
                    }
                });
            }
        } else if (id == R.id.device_lock_back) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_lock);
        findViewById(R.id.device_lock_switch).setOnClickListener(this);
        findViewById(R.id.device_lock_edit).setOnClickListener(this);
        findViewById(R.id.device_lock_back).setOnClickListener(this);
        // These two views must be found before onResume calls refreshSwitchState, and onCreate
        // always runs before onResume.
        fSwitchOut = findViewById(R.id.device_lock_switch_out);
        fSwitchIn = findViewById(R.id.device_lock_switch_in);
    }


    @Override
    public void onResume() {
        super.onResume();
        refreshSwitchState();
    }
}
