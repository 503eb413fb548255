/*
 * Shows the WeiXin QR code screen, which its back button closes.
 */
package com.norrovex.mobile.android.activity.more;

import android.os.Bundle;
import android.view.View;

import com.norrovex.mobile.android.R;
import com.norrovex.mobile.android.activity.BaseActivity;

/**
 * The WeiXin official account's QR code (layout activity_weixin).
 */
public class WeiXinActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // The back button is the only view wired to this listener.
        if (v.getId() == R.id.weixin_back) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin);
        findViewById(R.id.weixin_back).setOnClickListener(this);
    }
}
