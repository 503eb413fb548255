package com.norrovex.mobile.android.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrovex.mobile.android.R;
import com.norrovex.mobile.android.common.Env;
import com.norrovex.mobile.android.util.ContextUtil;
import com.norrovex.mobile.android.util.LockUtil;
import com.norrovex.mobile.android.util.LoginUtil;
import com.norrovex.mobile.android.util.NetworkUtil;

public class WebViewActivity extends BaseActivity {

    public static final String KEY_URL = "url";
    private static String TAG = WebViewActivity.class.getSimpleName();
    private String fUrl;
    private WebView fWebView;
    /**
     * The page sets this flag through the bridge. While it is true, the next back closes the
     * page's modal instead of navigating, and goBack clears it after that one use.
     */
    private boolean fGoBackUsingHide;

    /**
     * The checks run in a fixed order: modal flag, then web history, then closing the activity.
     * Example: the page sets the flag, and the user presses back twice. The first press runs
     * $.closeModal() and clears the flag. The second press goes back one page if there is history,
     * and otherwise finishes.
     */
    private void goBack() {
        Log.d(TAG, "goBack,fGoBackUsingHide=" + fGoBackUsingHide);
        if (fGoBackUsingHide) {
            Log.d(TAG, "goBack,1");
            fWebView.loadUrl("javascript:$.closeModal()");
            fGoBackUsingHide = false;
        } else if (fWebView.canGoBack()) {
            Log.d(TAG, "goBack,2");
            fWebView.goBack();
        } else {
            Log.d(TAG, "goBack,3");
            finish();
        }
    }

    private void initViews() {

        Intent intent = this.getIntent();
        fUrl = intent.getStringExtra(KEY_URL);
        Log.d(TAG, "onCreate," + fUrl);

        fWebView = (WebView) findViewById(R.id.webview_container);
        // JavaScript timers stay paused during setup and are resumed in both branches below, after
        // the first load has been issued.
        fWebView.pauseTimers();
        WebSettings webSetting = fWebView.getSettings();
        webSetting.setUserAgentString(webSetting.getUserAgentString() + "; mnw-android");
        webSetting.setAllowFileAccess(true);
        webSetting.setJavaScriptEnabled(true);
        // Pages are always fetched from the network instead of the HTTP cache.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);

        fWebView.setVerticalScrollBarEnabled(false); //垂直不显示
        fWebView.setHorizontalScrollBarEnabled(false);//水平不显示
        fWebView.setVerticalScrollbarOverlay(false);
        fWebView.setHorizontalScrollbarOverlay(false);

        // Remote debugging of the pages only in a debuggable build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Pages reach the JS instance as window.MnwAndroid. Only its @JavascriptInterface methods
        // can be called from script.
        fWebView.addJavascriptInterface(new JS(), "MnwAndroid");

        CookieSyncManager.createInstance(ContextUtil.getInstance());
        CookieManager cookieManager = CookieManager.getInstance();
        String phpSessionId = LoginUtil.getPhpSessionId();
        Log.d(TAG, "PHPSESSID set");

        // The session value is set for the target URL before any load, and sync() writes it to the
        // cookie store so the first request carries it.
        cookieManager.setCookie(fUrl, phpSessionId);
        CookieSyncManager.getInstance().sync();

        fWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Log.d(TAG, "onLoadResource," + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading," + url + " ," + Env.URL_TAB_INDEX.containsKey(url));
                if (!TextUtils.isEmpty(url) && url.startsWith("mnw://start?")) {
                    Uri uri = Uri.parse(url);
                    Env.open(WebViewActivity.this, uri);
                } else if (Env.URL_TAB_INDEX.containsKey(url)) {
                    Env.open(WebViewActivity.this, MainActivity.class, MainActivity.KEY_TAB, Env.URL_TAB_INDEX.get(url));
                    finish();
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        // With no network the error page is loaded instead, and fUrl is not loaded.
        if (NetworkUtil.isAvailable()) {
            fWebView.loadUrl(fUrl);
            fWebView.resumeTimers();
        } else {
            fWebView.loadUrl(Env.H5_ERROR());
            fWebView.resumeTimers();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            consumed = true;
        }
        return consumed;
    }

    /**
     * Bridge methods run on the WebView's JavaScript thread, not the UI thread. For that reason
     * goBack posts to Env.HANDLER before touching the WebView, while the other two methods only
     * read or write state.
     */
    public class JS {
        private static final String TAG = "JS";


        /**
         * 获取登录锁状态
         */
        @JavascriptInterface
        public boolean getLoginLockStatus() {
            Log.d(TAG, "getLoginLockStatus");
            return LockUtil.isOpen();

        }

        @JavascriptInterface
        public void goBack() {
            Env.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    WebViewActivity.this.goBack();
                }
            });
        }

        @JavascriptInterface
        public void setGoBackUsingHide(boolean goBackUsingHide) {
            WebViewActivity.this.fGoBackUsingHide = goBackUsingHide;
        }
    }
}
