/*
 * Checks the launch screen under Robolectric against the stub server held by AppTest. A full start
 * must point the API and H5 hosts at that server, show a welcome bitmap and fill the shared HTTP
 * header map. Once the main looper has run two seconds, it must finish and open the gesture-lock
 * screen with action "login". Other cases change the server data or the stored session before
 * launch, and the last one calls OSUtil.initHttpContext directly.
 */
package com.norrovex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.igexin.sdk.PushManager;
import com.norrovex.mobile.android.activity.LaunchActivity;
import com.norrovex.mobile.android.activity.LoginLockActivity;
import com.norrovex.mobile.android.api.BaseApi;
import com.norrovex.mobile.android.common.Env;
import com.norrovex.mobile.android.util.LoginUtil;
import com.norrovex.mobile.android.util.OSUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.AppServer;

public class LaunchTest extends AppTest {

    /**
     * Done only when the ImageView holds a BitmapDrawable with a non-null bitmap, so a placeholder
     * drawable or an empty BitmapDrawable does not count as loaded.
     */
    private static void waitForWelcomeImage(LaunchActivity activity) throws Exception {
        ImageView image = activity.findViewById(R.id.launch_image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
    }

    /** Also the README's run: it prints where the app lands. */
    @Test
    public void launchRestoresHostsShowsWelcomeAndOpensLock() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(server.apiHost(), BaseApi.F_DOMAIN_CURRENT);
        assertEquals(server.h5Host(), Env.H5);
        waitForWelcomeImage(activity);
        assertEquals("android", Env.http_context.get("client_type"));
        assertEquals("official", Env.http_context.get("channel"));
        assertEquals(PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication()), Env.http_context.get("client_uuid"));

        assertFalse(activity.isFinishing());
        // The hand-off to the lock screen is posted with a delay: the activity is still alive
        // before the clock moves, and advancing the main looper 2000 ms lets it finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(activity.isFinishing());
        LoginLockActivity lock = next(activity, LoginLockActivity.class);
        assertEquals("login", lock.getIntent().getStringExtra("action"));
        System.out.println("LaunchActivity landed on " + lock.getClass().getSimpleName() + " (action " + lock.getIntent().getStringExtra("action") + ")");
    }

    @Test
    public void launchShowsBundledImageWhenServerNamesNone() throws Exception {
        JSONObject data = AppServer.defaultData();
        // With no startImage key in the reply, the screen must still end up showing a bitmap.
        data.remove("startImage");
        startServer(data);
        waitForWelcomeImage(Robolectric.buildActivity(LaunchActivity.class).setup().get());
    }

    @Test
    public void launchLogsOutWhenTheSessionIsGone() throws Exception {
        // A token the stub server does not accept, so launch must end with the user logged out.
        LoginUtil.login("stale-token", "1001");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        waitFor(() -> !LoginUtil.isLogin());
    }

    @Test
    public void launchKeepsAValidSession() throws Exception {
        login(main());
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // Two settle rounds let the session check go out and its reply come back before the login
        // is asserted to have survived.
        settle();
        settle();
        assertTrue(LoginUtil.isLogin());
    }

    @Test
    public void httpContextValuesFitHeaders() {
        Env.http_context.clear();
        // A null client id must be dropped, and the Chinese channel name percent-encoded as UTF-8
        // (官方 becomes %E5%AE%98%E6%96%B9) so it can be sent as a header value; clearing first
        // leaves exactly these three entries.
        Env.http_context.put("client_uuid", null);
        Env.http_context.put("channel", "官方");
        Env.http_context.put("client_type", "android");
        OSUtil.initHttpContext();
        assertFalse(Env.http_context.containsKey("client_uuid"));
        assertEquals("%E5%AE%98%E6%96%B9", Env.http_context.get("channel"));
        assertEquals("android", Env.http_context.get("client_type"));
    }
}
