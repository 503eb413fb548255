/*
 * Runs the About screen. onClick handles each registered view: it opens the introduction page in
 * WebViewActivity, places a phone call, opens the WeChat screen, closes the activity, or counts
 * taps on the logo.
 */
package com.norrovex.mobile.android.activity.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.norrovex.mobile.android.R;
import com.norrovex.mobile.android.activity.BaseActivity;
import com.norrovex.mobile.android.activity.WebViewActivity;
import com.norrovex.mobile.android.common.Env;
import com.norrovex.mobile.android.util.DialogUtil;

import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = AboutActivity.class.getSimpleName();

    /**
     * This counter is never reset while the activity lives, so the dialog appears again at taps 6,
     * 12, 18 and so on. It starts at 0 again when the activity is recreated.
     */
    private int fLogoClicked = 0;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.about_introduction) {
            Env.open(this, WebViewActivity.class, WebViewActivity.KEY_URL, Env.H5_MORE_ABOUT());
        } else if (id == R.id.about_400) {
            // ACTION_CALL starts the call directly instead of opening the dialer for the user to
            // confirm.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4001234567"));
            startActivity(intent);
        } else if (id == R.id.about_wx) {
            Env.open(this, WeiXinActivity.class);
        } else if (id == R.id.about_logo) {
            fLogoClicked++;
            // every sixth tap on the logo shows the build configuration
            if (fLogoClicked % 6 == 0) {
                String weiXinAppId = getString(R.string.wei_xin_app_id);
                String channel = this.getString(R.string.channel);
                Map<String, String> dataMap = new HashMap<>();
                dataMap.put("weiXinAppId", weiXinAppId);
                dataMap.put("channel", channel);
                // The dialog shows the map's toString form, "{key=value, key=value}", and HashMap
                // does not fix the order of the entries.
                DialogUtil.showDialog(this, dataMap.toString());
            }
        } else if (id == R.id.about_back) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.about_introduction).setOnClickListener(this);
        findViewById(R.id.about_400).setOnClickListener(this);
        findViewById(R.id.about_wx).setOnClickListener(this);
        findViewById(R.id.about_back).setOnClickListener(this);
        findViewById(R.id.about_logo).setOnClickListener(this);
    }
}
