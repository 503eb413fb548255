/*
 * Builds the "more" tab: it inflates its layout, and once the view exists it takes the hosting
 * MainActivity, fills the user block and the lock row from network and login state, and sends
 * clicks on each row through one onClick switch. onResume refreshes only the lock status text.
 * When a login exists, it requests the user's base info, and GetUserBaseInfoMain shows the masked
 * name and phone only if the activity is still on tab_3. All view lookups go through the activity,
 * so they depend on onViewCreated having set fActivity first.
 */
package com.norrovex.mobile.android.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovex.mobile.android.R;
import com.norrovex.mobile.android.activity.LoginActivity;
import com.norrovex.mobile.android.activity.MainActivity;
import com.norrovex.mobile.android.activity.WebViewActivity;
import com.norrovex.mobile.android.activity.more.AboutActivity;
import com.norrovex.mobile.android.activity.more.DeviceLockActivity;
import com.norrovex.mobile.android.api.SettingApi;
import com.norrovex.mobile.android.common.ApiMainCallback;
import com.norrovex.mobile.android.common.Env;
import com.norrovex.mobile.android.util.DialogUtil;
import com.norrovex.mobile.android.util.LockUtil;
import com.norrovex.mobile.android.util.LoginUtil;
import com.norrovex.mobile.android.util.NetworkUtil;

import org.json.JSONObject;

public class MoreFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = MoreFragment.class.getSimpleName();
    /**
     * Host activity, set in onViewCreated; every view lookup and navigation call in this class
     * goes through it, so it is null before that point.
     */
    private MainActivity fActivity;

    /**
     * Runs on view creation and on each resume, so the text shows the current state after
     * returning from DeviceLockActivity.
     */
    private void refreshLoginLockStatus() {
        TextView loginLockStatus = (TextView) fActivity.findViewById(R.id.more_login_lock_status);
        if (LockUtil.isOpen()) {
            loginLockStatus.setText("已开启");
        } else {
            loginLockStatus.setText("未开启");
        }
    }

    /**
     * The logged-in layout is shown only when the network is available and LoginUtil reports a
     * login; with no network the login prompt appears even if a login exists.
     */
    private void refreshLoginStatus() {
        if (NetworkUtil.isAvailable()) {
            if (LoginUtil.isLogin()) {
                showLogin();
            } else {
                showNotLoginOrNetworkNotAvailable();
            }
        } else {
            showNotLoginOrNetworkNotAvailable();
        }
    }

    /**
     * Name and phone are cleared here and filled later by GetUserBaseInfoMain when the base-info
     * response arrives.
     */
    private void showLogin() {
        fActivity.findViewById(R.id.more_user_info_phone).setVisibility(View.VISIBLE);
        ((TextView) fActivity.findViewById(R.id.more_user_info_name)).setText("");
        ((TextView) fActivity.findViewById(R.id.more_user_info_phone)).setText("");
        fActivity.findViewById(R.id.more_login_lock).setVisibility(View.VISIBLE);
        TextView loginOrLogout = (TextView) fActivity.findViewById(R.id.more_login_or_logout);
        loginOrLogout.setText("退出登录");
    }

    /**
     * Besides the phone and lock rows this also hides more_login_lock_top, which showLogin does
     * not make visible again.
     */
    private void showNotLoginOrNetworkNotAvailable() {
        fActivity.findViewById(R.id.more_user_info_phone).setVisibility(View.GONE);
        ((TextView) fActivity.findViewById(R.id.more_user_info_name)).setText("请登录");
        fActivity.findViewById(R.id.more_login_lock).setVisibility(View.GONE);
        fActivity.findViewById(R.id.more_login_lock_top).setVisibility(View.GONE);
        TextView loginOrLogout = (TextView) fActivity.findViewById(R.id.more_login_or_logout);
        loginOrLogout.setText("登录/注册");
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick");
        int id = v.getId();
        switch (id) {
            case R.id.more_login_or_logout:
                // When logged in, a confirm dialog runs the logout and then redraws the block; the
                // cancel button gets a null action.
                if (LoginUtil.isLogin()) {
                    Log.d(TAG, "onClick,more_login_or_logout,logout");
                    DialogUtil.showDialog(fActivity,
                            "提示",
                            "确定退出登录么?",
                            "退出登录",
                            new Runnable() {
                                @Override
                                public void run() {
                                    LoginUtil.logout();
                                    // Redraws at once so the block switches to the login prompt
                                    // without reopening the tab.
                                    refreshLoginStatus();
                                }
                            },
                            "取消",
                            null
                    );
                } else {
                    if (LoginUtil.isLogin()) {
                        fActivity.openFragment(R.id.tab_2);
                    } else {
                        Env.open(fActivity, LoginActivity.class);
                    }
                }
                break;
            case R.id.more_user_info:
                // The user center page needs a login; without one the login screen opens instead.
                if (LoginUtil.isLogin()) {
                    Env.open(fActivity, WebViewActivity.class, "url", Env.H5_USER_CENTER());
                } else {
                    Env.open(fActivity, LoginActivity.class);
                }
                break;
            case R.id.more_login_lock:
                Env.open(fActivity, DeviceLockActivity.class);
                break;
            case R.id.more_about:
                Env.open(fActivity, AboutActivity.class);
                break;
            // The safety, help and share rows each open WebViewActivity with a URL from Env passed
            // under the "url" extra.
            case R.id.more_safe:
                Env.open(fActivity, WebViewActivity.class, "url", Env.H5_MORE_SAFE());
                break;
            case R.id.more_help:
                Env.open(fActivity, WebViewActivity.class, "url", Env.H5_MORE_HELP());
                break;
            case R.id.more_share:
                Env.open(fActivity, WebViewActivity.class, "url", Env.H5_MORE_SHARE());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        refreshLoginLockStatus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated," + view);
        super.onViewCreated(view, savedInstanceState);

        // Must come before the refresh calls and listener setup below, which all look up views
        // through fActivity.
        fActivity = (MainActivity) getActivity();

        refreshLoginStatus();
        refreshLoginLockStatus();

        fActivity.findViewById(R.id.more_user_info).setOnClickListener(this);
        fActivity.findViewById(R.id.more_login_lock).setOnClickListener(this);
        fActivity.findViewById(R.id.more_about).setOnClickListener(this);
        fActivity.findViewById(R.id.more_safe).setOnClickListener(this);
        fActivity.findViewById(R.id.more_help).setOnClickListener(this);
        fActivity.findViewById(R.id.more_share).setOnClickListener(this);
        fActivity.findViewById(R.id.more_login_or_logout).setOnClickListener(this);

        // Base info is requested only with a login; the result is handled by GetUserBaseInfoMain.
        if (LoginUtil.isLogin()) {
            SettingApi.getUserBaseInfo(new GetUserBaseInfoMain());
        }
    }

    class GetUserBaseInfoMain implements ApiMainCallback {
        private static final String TAG = "GetUserBaseInfoMain";

        @Override
        public void runCallback(JSONObject json) {
            Log.d(TAG, "runCallback," + json);
            // The response is dropped unless the activity is set and tab_3 is still the current
            // tab. The has("code") check matters because optInt returns 0 for a missing key, which
            // would otherwise pass as success.
            if (fActivity != null && fActivity.fCurrentTab == R.id.tab_3) {
                if (json != null && json.has("code") && json.optInt("code") == 0) {
                    if (json.has("data")) {
                        JSONObject data = json.optJSONObject("data");
                        //fRealName 字段为用户真实姓名 需要脱敏处理
                        //fCellphone 字段为用户手机号码 需要脱敏处理
                        String fRealName = LoginUtil.secretRealName(data.optString("fRealName"));
                        String fCellphone = LoginUtil.secretCellphone(data.optString("fCellphone"));
                        ((TextView) fActivity.findViewById(R.id.more_user_info_name)).setText(fRealName);
                        TextView phone = (TextView) fActivity.findViewById(R.id.more_user_info_phone);
                        // The phone row is made visible because the not-logged-in layout hides it.
                        phone.setVisibility(View.VISIBLE);
                        phone.setText(fCellphone);
                    }
                }
            }
        }
    }
}
