/*
 * Checks MainActivity's four tabs against the stub server. Tab selection is checked through the
 * activity's image-button and text maps, while the home banners, recommended product card, product
 * list and account figures come from server replies. The "more" page shows the login, lock and
 * logout controls. Screens fill in after background replies, so most checks wait with waitFor or
 * settle before asserting. Logged-in cases reuse one ActivityController and return to it through
 * newIntent, as the app does after login.
 */
package com.norrovex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovex.mobile.android.activity.LoginActivity;
import com.norrovex.mobile.android.activity.MainActivity;
import com.norrovex.mobile.android.activity.more.AboutActivity;
import com.norrovex.mobile.android.activity.more.DeviceLockActivity;
import com.norrovex.mobile.android.common.Env;
import com.norrovex.mobile.android.util.LockUtil;
import com.norrovex.mobile.android.util.LoginUtil;
import com.norrovex.mobile.android.widget.CircularProgressBar;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

public class MainTabsTest extends AppTest {

    /**
     * Builds the expected share query values the same way the app is expected to encode them, as
     * UTF-8 form encoding.
     */
    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Exactly the given tab must be selected and drawn in the current-tab colour; every other tab
     * must be unselected and in the plain colour.
     */
    private static void assertTab(MainActivity main, int current) {
        int[] tabs = {R.id.tab_0, R.id.tab_1, R.id.tab_2, R.id.tab_3};
        for (int tab : tabs) {
            assertEquals(tab == current, main.fImageButtonIndex.get(tab).isSelected());
            int color = main.getResources().getColor(tab == current ? R.color.tab_font_color_current : R.color.tab_font_color);
            assertEquals(color, main.fTextViewIndex.get(tab).getCurrentTextColor());
        }
    }

    /** Logs in from the main screen and takes the app's way back to it, on the "me" tab. */
    private static void loginFrom(ActivityController<MainActivity> main) throws Exception {
        // The intent LoginActivity starts for MainActivity is delivered to the existing controller
        // through newIntent, so the same main instance handles the return; idle then runs the work
        // that delivery posts.
        LoginActivity login = login(main.get());
        main.newIntent(started(login, MainActivity.class));
        idle();
    }

    @Test
    public void tabsFollowTheSelectionAndTheIntent() {
        ActivityController<MainActivity> controller = mainController();
        MainActivity main = controller.get();
        assertTab(main, R.id.tab_0);
        click(main, R.id.tab_1);
        assertTab(main, R.id.tab_1);

        // The "me" tab needs a login: while logged out the tap starts LoginActivity and the
        // selection stays on tab_1.
        click(main, R.id.tab_2);
        started(main, LoginActivity.class);
        assertTab(main, R.id.tab_1);

        // KEY_TAB value TAB_4 selects the fourth button, tab_3; an unknown value such as "9" falls
        // back to the first tab.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra(MainActivity.KEY_TAB, MainActivity.TAB_4));
        idle();
        assertTab(main, R.id.tab_3);
        controller.newIntent(new Intent(main, MainActivity.class).putExtra(MainActivity.KEY_TAB, "9"));
        idle();
        assertTab(main, R.id.tab_0);
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = main();
        // The first back press only shows a hint toast, and the second one finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeShowsBannersAndTheRecommendedProduct() throws Exception {
        MainActivity main = main();
        ViewPager pager = main.findViewById(R.id.home_viewpager);
        LinearLayout dots = main.findViewById(R.id.home_viewpager_navigation_bar);
        // Banners and the recommended product come from separate replies, so the wait covers both
        // the pager adapter and the product name.
        waitFor(() -> pager.getAdapter() != null && "新手专享".equals(text(main, R.id.home_product_name)));
        // One dot per banner in the default data, with the first dot blue for the page shown.
        assertEquals(2, dots.getChildCount());
        assertEquals(R.drawable.shape_blue_dot, background(dots.getChildAt(0)));
        assertEquals(R.drawable.icon_product_new, background(main.findViewById(R.id.home_product_logo)));
        assertEquals("7", text(main, R.id.home_product_period));
        assertEquals("天", text(main, R.id.home_product_period_unit));
        Button buy = main.findViewById(R.id.home_product_buy);
        assertEquals("立即抢购", buy.getText().toString());
        assertTrue(buy.isEnabled());

        // Tapping a banner opens its H5 link with the share fields appended after a leading 1=1
        // pair. Each value is URL-encoded, including the image URL on the API host and the share
        // URL on the H5 host.
        pager.getChildAt(0).performClick();
        assertEquals(server.h5Host() + "Activity/spring?1=1&wei_xin_title=" + encode("春季活动") + "&wei_xin_body=" + encode("新人加息")
                + "&wei_xin_image=" + encode(server.apiHost() + "mnw-war/static/banner1.png") + "&share_url="
                + encode(server.h5Host() + "Share/spring") + "&sms_body=" + encode("来一起理财吧"), startedUrl(main));
        // Changing page moves the blue dot: dot 0 turns gray and dot 1 turns blue.
        pager.setCurrentItem(1);
        assertEquals(R.drawable.shape_gray_dot, background(dots.getChildAt(0)));
        assertEquals(R.drawable.shape_blue_dot, background(dots.getChildAt(1)));

        // The buy button opens the recommended product's detail page, here for N1.
        buy.performClick();
        assertEquals(server.h5Host() + "proj/detail/N1", startedUrl(main));
    }

    /** An empty banner list shows no pages, and a reply without banners changes nothing. */
    @Test
    public void homeSurvivesAnEmptyOrFailedBannerReply() throws Exception {
        JSONObject data = AppServer.defaultData();
        // An empty banners array must still give the pager an adapter, holding zero pages.
        data.put("banners", new JSONArray());
        startServer(data);
        ViewPager pager = main().findViewById(R.id.home_viewpager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(0, pager.getAdapter().getCount());

        // The same data without a banners key is served again, to check that a reply missing the
        // key throws on no thread.
        data.remove("banners");
        startServer(data);
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // Uncaught exceptions from any thread are collected instead of crashing, and the old
        // handler is restored in finally so later tests keep the normal behaviour.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            main();
            settle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // List equality compares elements, so an empty CopyOnWriteArrayList equals List.of() and
        // the assertion fails only if something was thrown.
        assertEquals(List.of(), thrown);
    }

    /** More than twenty requests wait their turn, and replies that come after the exit are dropped. */
    @Test
    public void busyRequestsQueueAndRepliesAfterExitAreDropped() throws Exception {
        // A first launch and settle leave login state and hosts in place, and yield the intent
        // used to build a second MainActivity below.
        Intent intent = started(launch(), MainActivity.class);
        settle();
        CountDownLatch release = new CountDownLatch(1);
        try {
            // Twenty tasks blocked on the latch occupy Env.BACKGROUND, so the new activity's
            // requests must wait behind them.
            for (int i = 0; i < 20; i++) {
                Env.BACKGROUND.execute(() -> {
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so the pool thread still sees the
                        // interruption.
                        Thread.currentThread().interrupt();
                    }
                });
            }
            // The activity goes through its whole lifecycle to destroy while its requests are
            // still queued.
            Robolectric.buildActivity(MainActivity.class, intent).setup().pause().stop().destroy();
        } finally {
            // Released in finally so the blocked tasks end even if building the activity throws.
            release.countDown();
        }
        // Lets the queued requests run and their replies arrive after destroy; the test passes if
        // handling them throws nothing.
        settle();
    }

    /** The card's period and buy button follow the product's category and sale state. */
    @Test
    public void recommendedCardFollowsCategoryAndSaleState() throws Exception {
        // Each row is {product id, expected button text, button enabled, period text}: sold-out F2
        // and not-yet-started F3 disable the button, and wallet product W1 stays enabled with its
        // own period text.
        String[][] cases = {{"F2", "售罄", "false", "90"}, {"F3", "开始", "false", "180"}, {"W1", "立即转入", "true", "随存随取"}};
        for (String[] c : cases) {
            JSONObject data = AppServer.defaultData();
            JSONArray products = data.getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                // Exactly one product is marked recommended, the one whose fId matches the case.
                products.getJSONObject(i).put("recommended", products.getJSONObject(i).getString("fId").equals(c[0]));
            }
            startServer(data);
            MainActivity main = main();
            Button buy = main.findViewById(R.id.home_product_buy);
            // The card fills in only after the reply, so the wait is on the button text for that
            // case.
            waitFor(() -> c[1].equals(buy.getText().toString()));
            assertEquals(Boolean.parseBoolean(c[2]), buy.isEnabled());
            assertEquals(c[3], text(main, R.id.home_product_period));
        }
    }

    @Test
    public void productListHasThreeSectionsOfBoundRows() throws Exception {
        ActivityController<MainActivity> controller = mainController();
        MainActivity main = controller.get();
        click(main, R.id.tab_1);
        ListView list = main.findViewById(R.id.product_list);
        waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        assertEquals(9, adapter.getCount());
        View[] rows = new View[9];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = adapter.getView(i, null, list);
        }
        assertEquals("会员体验 本息保障", ((TextView) rows[0].findViewById(R.id.item_product_group_mark)).getText().toString());
        assertEquals("新手专享", ((TextView) rows[1].findViewById(R.id.item_product_title)).getText().toString());
        assertEquals("100", ((TextView) rows[1].findViewById(R.id.item_product_column_3_title)).getText().toString());
        // The first section's row shows the text "100" in the third column and hides the progress
        // ring.
        assertEquals(View.INVISIBLE, rows[1].findViewById(R.id.item_product_column_3_progress).getVisibility());
        assertEquals(View.VISIBLE, rows[2].findViewById(R.id.item_product_icon_bi).getVisibility());
        assertEquals("超低风险 灵活存取 本息保障", ((TextView) rows[3].findViewById(R.id.item_product_group_mark)).getText().toString());
        assertEquals("随存随取", ((TextView) rows[4].findViewById(R.id.item_product_column_2_title)).getText().toString());
        assertEquals("低风险 约定收益 本金保障", ((TextView) rows[5].findViewById(R.id.item_product_group_mark)).getText().toString());
        assertEquals(View.VISIBLE, rows[6].findViewById(R.id.item_product_icon_quan).getVisibility());
        assertEquals(View.INVISIBLE, rows[7].findViewById(R.id.item_product_icon_quan).getVisibility());
        // The start-time label uses the local time of product 5's startInvestLine, with the hour
        // unpadded and the minutes padded to two digits, then "开始" on a second line.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(AppServer.defaultData().getJSONArray("products").getJSONObject(5).getLong("startInvestLine"));
        String[] ring = {"35.50%", "售罄", start.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", start.get(Calendar.MINUTE)) + "\n开始"};
        for (int i = 0; i < ring.length; i++) {
            CircularProgressBar progress = rows[6 + i].findViewById(R.id.item_product_column_3_progress);
            assertEquals(View.VISIBLE, progress.getVisibility());
            // Laying out and drawing the ring into a bitmap checks that it can draw and is no
            // longer dirty afterwards, as well as its text.
            progress.layout(0, 0, 100, 100);
            progress.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
            assertFalse(progress.isDirty());
            assertEquals(ring[i], progress.getText().toString());
        }

        // Logged out, tapping the wallet row asks for a login first.
        list.performItemClick(rows[4], 4, 0);
        started(main, LoginActivity.class);
        loginFrom(controller);
        click(main, R.id.tab_1);
        // After logging in the product list is loaded again, so the wait is on a fresh adapter
        // before tapping.
        waitFor(() -> ((ListView) main.findViewById(R.id.product_list)).getAdapter() != null);
        ListView loggedIn = main.findViewById(R.id.product_list);
        // Logged in, the same positions open the H5 pages: the wallet row opens Wallet/index/W1
        // and row 6 opens the detail page for F1.
        loggedIn.performItemClick(rows[4], 4, 0);
        assertEquals(server.h5Host() + "Wallet/index/W1", startedUrl(main));
        loggedIn.performItemClick(rows[6], 6, 0);
        assertEquals(server.h5Host() + "proj/detail/F1", startedUrl(main));
    }

    @Test
    public void productListLeavesOutAMissingKind() throws Exception {
        JSONObject data = AppServer.defaultData();
        // With the second product removed the list shrinks from nine rows to eight, and the second
        // section's header moves up to position 2.
        data.getJSONArray("products").remove(1);
        startServer(data);
        MainActivity main = main();
        click(main, R.id.tab_1);
        ListView list = main.findViewById(R.id.product_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(8, list.getAdapter().getCount());
        // Header rows are the adapter's JSONObject items, with the section heading under "mark".
        assertEquals("超低风险 灵活存取 本息保障", ((JSONObject) list.getAdapter().getItem(2)).getString("mark"));
    }

    @Test
    public void meShowsAccountFiguresAndOpensSections() throws Exception {
        ActivityController<MainActivity> controller = mainController();
        MainActivity main = controller.get();
        loginFrom(controller);
        // Returning from login lands on the "me" tab, tab_2.
        assertTab(main, R.id.tab_2);
        // Account figures are shown grouped by thousands with two decimals, coupons as a count
        // with "张".
        waitFor(() -> "77,416.46".equals(text(main, R.id.me_total_asset)));
        assertEquals("12,345.67", text(main, R.id.me_available_asset));
        assertEquals("1,552.10", text(main, R.id.me_total_profit));
        assertEquals("19.46%", text(main, R.id.me_wallet_total_asset_percent));
        assertEquals("64.58%", text(main, R.id.me_fix_total_asset_percent));
        assertEquals("23.37%", text(main, R.id.me_wallet_yesterday_profit_percent));
        assertEquals("5,000", text(main, R.id.me_virtual_asset));
        assertEquals("3张", text(main, R.id.me_coupon_asset));

        click(main, R.id.me_recharge);
        assertEquals(Env.H5_ME_RECHARGE(), startedUrl(main));
        click(main, R.id.me_total_profit_container);
        // The income page gets the total profit in fen as a double: 1,552.10 yuan is 155210 fen,
        // sent as "155210.0".
        assertEquals(Env.H5_ME_INCOME() + "/155210.0", startedUrl(main));
    }

    @Test
    public void meIgnoresTheProfitTapUntilFiguresArrive() throws Exception {
        MainActivity main = main();
        // A token the server refuses, so the account figures never arrive.
        LoginUtil.login("not-the-token", "1001");
        click(main, R.id.tab_2);
        settle();
        // Tapping the profit area before the figures arrive starts no activity.
        click(main, R.id.me_total_profit_container);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void moreLoggedOutAsksToLogIn() {
        MainActivity main = main();
        click(main, R.id.tab_3);
        assertEquals("请登录", text(main, R.id.more_user_info_name));
        assertEquals("登录/注册", text(main, R.id.more_login_or_logout));
        // While logged out the lock row is hidden, and both the user area and the login button
        // lead to LoginActivity.
        assertEquals(View.GONE, main.findViewById(R.id.more_login_lock).getVisibility());
        click(main, R.id.more_login_or_logout);
        started(main, LoginActivity.class);
        click(main, R.id.more_user_info);
        started(main, LoginActivity.class);
        click(main, R.id.more_about);
        started(main, AboutActivity.class);
        click(main, R.id.more_help);
        assertEquals(Env.H5_MORE_HELP(), startedUrl(main));
    }

    @Test
    public void moreLoggedInShowsMaskedUserAndLogsOut() throws Exception {
        ActivityController<MainActivity> controller = mainController();
        MainActivity main = controller.get();
        loginFrom(controller);
        click(main, R.id.tab_3);
        // The user's name is masked down to its last character and the phone number to its first
        // three and last four digits.
        waitFor(() -> "**丰".equals(text(main, R.id.more_user_info_name)));
        assertEquals("138****8000", text(main, R.id.more_user_info_phone));
        assertEquals("未开启", text(main, R.id.more_login_lock_status));
        click(main, R.id.more_login_lock);
        started(main, DeviceLockActivity.class);
        LockUtil.setPwd(new int[] {0, 4, 8});
        // The lock status is read again on resume, so pausing and resuming picks up the pattern
        // stored above.
        controller.pause().resume();
        assertEquals("已开启", text(main, R.id.more_login_lock_status));

        click(main, R.id.more_login_or_logout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出登录么?", shadowOf(dialog).getMessage().toString());
        // Logging out needs the dialog's confirmation, after which the page shows the logged-out
        // name again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(LoginUtil.isLogin());
        assertEquals("请登录", text(main, R.id.more_user_info_name));
    }
}
