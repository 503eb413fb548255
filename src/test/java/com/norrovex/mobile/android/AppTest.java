package com.norrovex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.norrovex.mobile.android.activity.LaunchActivity;
import com.norrovex.mobile.android.activity.LoginActivity;
import com.norrovex.mobile.android.activity.LoginLockActivity;
import com.norrovex.mobile.android.activity.MainActivity;
import com.norrovex.mobile.android.common.Env;
import com.norrovex.mobile.android.util.LoginUtil;
import com.norrovex.mobile.android.util.PreferencesUtil;
import com.norrovex.mobile.android.widget.CustomLockView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.AppServer;

/**
 * Starts the server replacement on a free 127.0.0.1 port and points the app at it, as a user's
 * saved hosts would, then drives the app as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        startServer(AppServer.defaultData());
    }

    protected void startServer(JSONObject data) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new AppServer(data);
        server.start(0);
        PreferencesUtil.putString("API_HOST", server.apiHost());
        PreferencesUtil.putString("H5_HOST", server.h5Host());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    /** Waits until every request sent has been answered and its reply handled. */
    protected static void settle() throws Exception {
        waitFor(() -> Env.BACKGROUND.getActiveCount() == 0 && Env.BACKGROUND.getQueue().isEmpty());
        idle();
    }

    /** Starts the activity that the app started last, which must be of that class. */
    protected static <T extends Activity> T next(Activity from, Class<T> clz) {
        Intent intent = started(from, clz);
        return Robolectric.buildActivity(clz, intent).setup().get();
    }

    protected static Intent started(Activity from, Class<?> clz) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(clz.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The WebViewActivity started last, by its URL. */
    protected static String startedUrl(Activity from) {
        return started(from, com.norrovex.mobile.android.activity.WebViewActivity.class).getStringExtra("url");
    }

    /** Starts the app from its launcher screen and follows it past the lock screen. */
    protected static LoginLockActivity launch() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return next(activity, LoginLockActivity.class);
    }

    /** The main screen, reached from the launcher with no lock set. */
    protected static ActivityController<MainActivity> mainController() {
        return Robolectric.buildActivity(MainActivity.class, started(launch(), MainActivity.class)).setup();
    }

    protected static MainActivity main() {
        return mainController().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Logs the seed user in from the "me" tab, as a user does; returns the login screen. */
    protected static LoginActivity login(MainActivity main) throws Exception {
        click(main, R.id.tab_2);
        LoginActivity activity = next(main, LoginActivity.class);
        type(activity, R.id.login_username, "13800138000");
        type(activity, R.id.login_password, "123456");
        click(activity, R.id.login_login);
        waitFor(LoginUtil::isLogin);
        return activity;
    }

    /** Draws a pattern on the lock view with one touch, point by point. */
    protected static void draw(CustomLockView view, int... indexs) {
        idle();
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < indexs.length; i++) {
            float x = cell * (indexs[i] % 3 + 0.5f);
            float y = cell * (indexs[i] / 3 + 0.5f);
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == indexs.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }

    /** The resource a view's background was made from. */
    protected static int background(View view) {
        Drawable drawable = view.getBackground();
        return shadowOf(drawable).getCreatedFromResId();
    }
}
