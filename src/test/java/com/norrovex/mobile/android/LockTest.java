/*
 * Exercises the gesture lock through its three screens. LoginLockActivity checks a stored pattern
 * at launch or for an "edit", "clear" or switch-off action. SetLoginLockActivity takes a new
 * pattern, which must be drawn twice the same way before LockUtil stores it. DeviceLockActivity is
 * the settings page whose switch and edit row lead into the other two. Tests seed or read the
 * pattern through LockUtil and draw on CustomLockView with the base class's draw helper, so
 * LockUtil state is what links one screen to the next.
 */
package com.norrovex.mobile.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.norrovex.mobile.android.activity.LoginLockActivity;
import com.norrovex.mobile.android.activity.MainActivity;
import com.norrovex.mobile.android.activity.SetLoginLockActivity;
import com.norrovex.mobile.android.activity.more.DeviceLockActivity;
import com.norrovex.mobile.android.util.LockUtil;
import com.norrovex.mobile.android.widget.CustomLockView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LockTest extends AppTest {

    /**
     * Cell indices drawn as the valid pattern; tests store it with setPwd or draw it, then compare
     * with getPwd.
     */
    private static final int[] PATTERN = {0, 1, 2, 5, 8};

    private static CustomLockView lockView(LoginLockActivity activity) {
        return activity.findViewById(R.id.loginlock_custom_lock_view);
    }

    @Test
    public void noPatternGoesStraightToMain() {
        // With no stored pattern the lock screen finishes straight away and hands over to
        // MainActivity without asking for a draw.
        LoginLockActivity lock = launch();
        assertTrue(lock.isFinishing());
        started(lock, MainActivity.class);
    }

    @Test
    public void rightPatternAtStartOpensMain() {
        LockUtil.setPwd(PATTERN);
        LoginLockActivity lock = launch();
        assertEquals("请绘制手势密码", ((TextView) lock.findViewById(R.id.loginlock_mark)).getText().toString());
        draw(lockView(lock), PATTERN);
        started(lock, MainActivity.class);
    }

    @Test
    public void wrongPatternsUseUpFourTries() {
        LockUtil.setPwd(PATTERN);
        LoginLockActivity lock = launch();
        TextView mark = lock.findViewById(R.id.loginlock_mark);
        // Each wrong draw lowers the count shown in red: 3, 2, then 1 try left, with the screen
        // still open.
        for (int left = 3; left > 0; left--) {
            draw(lockView(lock), 0, 3, 6);
            assertEquals("密码错误，还可以再输入" + left + "次", mark.getText().toString());
            assertEquals(lock.getResources().getColor(R.color.red), mark.getCurrentTextColor());
            assertFalse(lock.isFinishing());
        }
        // The fourth wrong draw uses the last try: the screen finishes and starts nothing, so the
        // user does not reach MainActivity.
        draw(lockView(lock), 0, 3, 6);
        assertTrue(lock.isFinishing());
        assertEquals(null, shadowOf(lock).getNextStartedActivity());
    }

    @Test
    public void switchTurnsTheLockOnAndOff() {
        DeviceLockActivity settings = Robolectric.buildActivity(DeviceLockActivity.class).setup().get();
        // A white switch background means the lock is off; it turns blue once a pattern is stored.
        assertEquals(R.drawable.shape_white_device_lock, background(settings.findViewById(R.id.device_lock_switch_out)));

        // Turning the switch on passes through LoginLockActivity before SetLoginLockActivity, so
        // both are taken from the started-activity chain.
        click(settings, R.id.device_lock_switch);
        LoginLockActivity open = next(settings, LoginLockActivity.class);
        SetLoginLockActivity set = next(open, SetLoginLockActivity.class);
        CustomLockView view = set.findViewById(R.id.cl);
        draw(view, PATTERN);
        // After the first draw the progress dots mirror the drawn cells: dot 5 is in PATTERN and
        // turns blue, dot 4 is not and stays white.
        assertEquals(R.drawable.shape_blue_dot, background(set.findViewById(R.id.set_loginlock_dot_5)));
        assertEquals(R.drawable.shape_white_dot, background(set.findViewById(R.id.set_loginlock_dot_4)));
        // The second, matching draw stores the pattern and closes the set screen.
        draw(view, PATTERN);
        assertTrue(set.isFinishing());
        assertArrayEquals(PATTERN, LockUtil.getPwd());

        settings = Robolectric.buildActivity(DeviceLockActivity.class).setup().get();
        assertEquals(R.drawable.shape_blue_device_lock, background(settings.findViewById(R.id.device_lock_switch_out)));
        click(settings, R.id.device_lock_switch);
        LoginLockActivity close = next(settings, LoginLockActivity.class);
        // Switching off asks for the old pattern first, and drawing it correctly turns the lock
        // off.
        assertEquals("请绘制原手势密码", ((TextView) close.findViewById(R.id.loginlock_mark)).getText().toString());
        draw(lockView(close), PATTERN);
        assertFalse(LockUtil.isOpen());
    }

    @Test
    public void differentSecondPatternStartsOver() {
        SetLoginLockActivity set = Robolectric.buildActivity(SetLoginLockActivity.class).setup().get();
        CustomLockView view = set.findViewById(R.id.cl);
        draw(view, PATTERN);
        // A different second draw resets the set screen: the mismatch message shows, the dots go
        // back to white and nothing is stored.
        draw(view, 0, 4, 8);
        assertEquals("两次绘制的手势密码不一致，请重新绘制", ((TextView) set.findViewById(R.id.set_loginlock_mark)).getText().toString());
        assertEquals(R.drawable.shape_white_dot, background(set.findViewById(R.id.set_loginlock_dot_0)));
        assertFalse(LockUtil.isOpen());
        // After the reset this draw counts as a first draw again, so only the next matching one
        // stores {0, 4, 8}.
        draw(view, 0, 4, 8);
        draw(view, 0, 4, 8);
        assertArrayEquals(new int[] {0, 4, 8}, LockUtil.getPwd());
    }

    @Test
    public void editAsksForTheOldPatternOrOffersToSetOne() {
        DeviceLockActivity settings = Robolectric.buildActivity(DeviceLockActivity.class).setup().get();
        // With no pattern stored, edit offers to set one; confirming starts SetLoginLockActivity
        // with action "open".
        click(settings, R.id.device_lock_edit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("暂未设置手势密码 是否前往设置", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("open", started(settings, SetLoginLockActivity.class).getStringExtra("action"));

        LockUtil.setPwd(PATTERN);
        LoginLockActivity edit = Robolectric.buildActivity(LoginLockActivity.class,
                new android.content.Intent().putExtra("action", "edit")).setup().get();
        draw(lockView(edit), PATTERN);
        started(edit, SetLoginLockActivity.class);

        // The "clear" action turns the lock off on creation, without any draw.
        Robolectric.buildActivity(LoginLockActivity.class, new android.content.Intent().putExtra("action", "clear")).setup();
        assertFalse(LockUtil.isOpen());
    }
}
