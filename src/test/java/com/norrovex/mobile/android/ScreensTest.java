package com.norrovex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovex.mobile.android.activity.MainActivity;
import com.norrovex.mobile.android.activity.ShareActivity;
import com.norrovex.mobile.android.activity.WebViewActivity;
import com.norrovex.mobile.android.activity.more.AboutActivity;
import com.norrovex.mobile.android.activity.more.WeiXinActivity;
import com.norrovex.mobile.android.activity.wallet.WalletDetailActivity;
import com.norrovex.mobile.android.common.Env;
import com.norrovex.mobile.android.util.LockUtil;
import com.norrovex.mobile.android.util.LoginUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

/**
 * Checks the secondary screens. WebViewActivity loads H5 pages with the session cookie, routes
 * tapped links through its WebViewClient and exposes a bridge object to page scripts.
 * ShareActivity sends a share to WeiXin or SMS, AboutActivity and WeiXinActivity open their pages,
 * and WalletDetailActivity shows the wallet figures. WebView tests install the RecordingWebView
 * shadow to read what the app asked of WebView's static debugging switch and its timers. Most
 * tests first pass through launch, main or login so hosts and the session are in place.
 */
public class ScreensTest extends AppTest {

    /** Keeps what the app asked of WebView's remote debugging and its process-wide timers. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, since the recorded calls are static or process-wide; every shadowed WebView in
         * the process writes the same two flags.
         */
        static boolean debugging;
        static boolean timersPaused;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }

        @Implementation
        protected void pauseTimers() {
            timersPaused = true;
        }

        @Implementation
        protected void resumeTimers() {
            timersPaused = false;
        }
    }

    private static WebViewActivity web(String url) {
        // Opens the page at the given URL through the KEY_URL extra and runs the activity through
        // create, start and resume.
        return Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra(WebViewActivity.KEY_URL, url)).setup().get();
    }

    private static WebView webView(WebViewActivity activity) {
        return activity.findViewById(R.id.webview_container);
    }

    /** A link tapped in the page. */
    private static void follow(WebViewActivity activity, String url) {
        // Calls the page's WebViewClient as WebView would for a navigation, so the app's routing
        // decides whether to load the URL, start a screen or finish.
        shadowOf(webView(activity)).getWebViewClient().shouldOverrideUrlLoading(webView(activity), url);
    }

    private static void back(android.app.Activity activity) {
        // The key event goes to the activity's own onKeyDown, and idle then runs anything it
        // posted.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static AboutActivity about() {
        // Reaches AboutActivity the way a user does, from the "more" tab.
        MainActivity main = main();
        click(main, R.id.tab_3);
        click(main, R.id.more_about);
        return next(main, AboutActivity.class);
    }

    @Test
    @Config(shadows = RecordingWebView.class)
    public void webPageLoadsWithTheSessionAndRoutesLinks() throws Exception {
        login(main());
        WebViewActivity activity = web(Env.H5_ME_RECHARGE());
        assertEquals(Env.H5_ME_RECHARGE(), shadowOf(webView(activity)).getLastLoadedUrl());
        assertFalse(RecordingWebView.debugging);
        assertFalse(RecordingWebView.timersPaused);
        // The session cookie for the H5 page must contain the PHP session id, up to its first ';'.
        assertTrue(CookieManager.getInstance().getCookie(Env.H5_ME_RECHARGE()).contains(LoginUtil.getPhpSessionId().split(";")[0]));

        follow(activity, "mnw://start?app=000008&from=web");
        assertEquals("web", started(activity, WeiXinActivity.class).getStringExtra("from"));
        // An ordinary H5 link loads in the same WebView, while the product page link switches to
        // MainActivity on TAB_2 and closes the page.
        follow(activity, Env.H5 + "Assist/other");
        assertEquals(Env.H5 + "Assist/other", shadowOf(webView(activity)).getLastLoadedUrl());
        follow(activity, Env.H5_PRODUCT());
        assertEquals(MainActivity.TAB_2, started(activity, MainActivity.class).getStringExtra("tab"));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = RecordingWebView.class)
    public void webPageShowsTheErrorPageOffline() {
        launch();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the page loads the H5 error page instead of the requested URL.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(Env.H5_ERROR(), shadowOf(webView(web(Env.H5_MORE_HELP()))).getLastLoadedUrl());
        assertFalse(RecordingWebView.timersPaused);
    }

    @Test
    public void bridgeAnswersThePageAndBackHidesTheModalFirst() throws Exception {
        launch();
        WebViewActivity activity = web(Env.H5_MORE_HELP());
        // The bridge is registered under the name "MnwAndroid"; it is reached by reflection, and
        // each method must carry @JavascriptInterface to be callable from page scripts.
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("MnwAndroid");
        Method status = bridge.getClass().getMethod("getLoginLockStatus");
        Method hide = bridge.getClass().getMethod("setGoBackUsingHide", boolean.class);
        assertTrue(status.isAnnotationPresent(JavascriptInterface.class));
        assertTrue(hide.isAnnotationPresent(JavascriptInterface.class));
        assertTrue(bridge.getClass().getMethod("goBack").isAnnotationPresent(JavascriptInterface.class));
        // getLoginLockStatus reports whether a lock pattern is stored: false before setPwd and
        // true after.
        assertEquals(false, status.invoke(bridge));
        LockUtil.setPwd(new int[] {1, 2, 3});
        assertEquals(true, status.invoke(bridge));

        // With hide-on-back set, back runs the page's $.closeModal() instead of leaving, so the
        // activity stays open.
        hide.invoke(bridge, true);
        back(activity);
        assertEquals("javascript:$.closeModal()", shadowOf(webView(activity)).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        // The bridge's goBack closes the page only after idle, so its work is posted to the main
        // thread.
        bridge.getClass().getMethod("goBack").invoke(bridge);
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsToWeiXinOrSmsAndCancelCloses() throws Exception {
        launch();
        WebViewActivity page = web(Env.H5_MORE_SHARE());
        follow(page, "mnw://start?app=000006&share_url=http%3A%2F%2F127.0.0.1%2Fs&wei_xin_title=T&wei_xin_body=B&sms_body=S");
        ShareActivity share = next(page, ShareActivity.class);

        // The WeiXin button sends to the chat scene and the "quan" button to the timeline scene,
        // each with title, description, link and a thumbnail.
        click(share, R.id.share_weixin);
        SendMessageToWX.Req req = WXAPIFactory.lastRequest();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("T", req.message.title);
        assertEquals("B", req.message.description);
        assertEquals("http://127.0.0.1/s", req.message.mediaObject.webpageUrl);
        assertNotNull(req.message.thumbData);
        click(share, R.id.share_weixin_quan);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastRequest().scene);

        // SMS goes out as an ACTION_SENDTO intent with the body in the "sms_body" extra.
        click(share, R.id.share_sms);
        Intent sms = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("S", sms.getStringExtra("sms_body"));
        click(share, R.id.share_cancel);
        assertTrue(share.isFinishing());

        // With the server stopped the share image cannot be fetched, yet the WeiXin request must
        // still carry thumbnail data.
        server.stop();
        follow(page, "mnw://start?app=000006&wei_xin_image=" + server.apiHost() + "mnw-war/static/banner1.png");
        ShareActivity offline = next(page, ShareActivity.class);
        click(offline, R.id.share_weixin);
        assertNotNull(WXAPIFactory.lastRequest().message.thumbData);
    }

    @Test
    public void shareClosesOnATapOutside() {
        launch();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // A tap on the outer container closes the share sheet.
        click(share, R.id.share_container);
        assertTrue(share.isFinishing());
    }

    @Test
    public void aboutOpensItsPagesAndEverySixthLogoTapShowsTheBuild() {
        AboutActivity about = about();
        click(about, R.id.about_introduction);
        assertEquals(Env.H5_MORE_ABOUT(), startedUrl(about));
        // The phone row dials directly with ACTION_CALL on a tel: URI.
        click(about, R.id.about_400);
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());
        // Five logo taps show no dialog; the sixth shows the build details, including channel and
        // WeiXin app id.
        for (int i = 0; i < 5; i++) {
            click(about, R.id.about_logo);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(about, R.id.about_logo);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message.contains("channel=official"));
        assertTrue(message.contains("weiXinAppId=wx0000000000000000"));
    }

    @Test
    public void weiXinShowsTheQrCodeAndBackCloses() {
        AboutActivity about = about();
        click(about, R.id.about_wx);
        WeiXinActivity weiXin = next(about, WeiXinActivity.class);
        // The QR code must come from the bundled qrcode_wx_norrovex drawable, and the back button
        // closes the screen.
        assertEquals(R.drawable.qrcode_wx_norrovex, shadowOf(((ImageView) weiXin.findViewById(R.id.weixin_qrcode)).getDrawable()).getCreatedFromResId());
        click(weiXin, R.id.weixin_back);
        assertTrue(weiXin.isFinishing());
    }

    @Test
    public void walletDetailShowsTotalsAndHoldings() throws Exception {
        login(main());
        WalletDetailActivity wallet = Robolectric.buildActivity(WalletDetailActivity.class).setup().get();
        ListView list = wallet.findViewById(R.id.wallet_listview);
        // The wallet page fills in after its reply, so the wait covers both the total and the
        // holdings adapter.
        waitFor(() -> list.getAdapter() != null && "15,070.79".equals(((TextView) wallet.findViewById(R.id.wd_tv_2)).getText().toString()));
        assertEquals("2.09", ((TextView) wallet.findViewById(R.id.wd_tv_4)).getText().toString());
        assertEquals("352.10", ((TextView) wallet.findViewById(R.id.wd_tv_5)).getText().toString());
        assertEquals("5.20%", ((TextView) wallet.findViewById(R.id.wd_tv_7)).getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.item_wallet_fName);
        assertEquals("日活宝", name.getText().toString());
    }

    @Test
    public void walletRequestWithAWrongSignIsRefused() throws Exception {
        login(main());
        // Keeps the user id but swaps in a token the server refuses, so the signed wallet request
        // fails.
        LoginUtil.login("not-the-token", LoginUtil.getFId());
        WalletDetailActivity wallet = Robolectric.buildActivity(WalletDetailActivity.class).setup().get();
        // Two settle rounds let the refused request and its reply finish, after which the total
        // stays empty and the list gets no adapter.
        settle();
        settle();
        assertEquals("", ((TextView) wallet.findViewById(R.id.wd_tv_2)).getText().toString());
        assertNull(((ListView) wallet.findViewById(R.id.wallet_listview)).getAdapter());
    }
}
