/*
 * Drives login and the three registration steps against the stub server, using AppTest's helpers
 * to type, click and follow started activities. Most tests wait on the server's reply with waitFor
 * before checking a toast, a dialog or the next intent. The seed user 13800138000 with password
 * 123456 covers login and the taken-phone paths, and NEW_PHONE covers a fresh registration.
 */
package com.norrovex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.norrovex.mobile.android.activity.LoginActivity;
import com.norrovex.mobile.android.activity.MainActivity;
import com.norrovex.mobile.android.activity.register.Register1Activity;
import com.norrovex.mobile.android.activity.register.Register2Activity;
import com.norrovex.mobile.android.activity.register.Register3Activity;
import com.norrovex.mobile.android.common.Env;
import com.norrovex.mobile.android.util.LoginUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class AccountTest extends AppTest {

    /**
     * A phone the stub server has not registered, so step 1 goes on to step 2 with it.
     */
    private static final String NEW_PHONE = "13900001111";

    /**
     * With no user logged in, the tab_2 ("me") tab of the main screen starts the login screen.
     */
    private static LoginActivity loginScreen() {
        MainActivity main = main();
        click(main, R.id.tab_2);
        return next(main, LoginActivity.class);
    }

    private static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Register1Activity register1() {
        LoginActivity login = loginScreen();
        click(login, R.id.login_register);
        return next(login, Register1Activity.class);
    }

    /** Step 2, reached from step 1 with a new phone. */
    private static Register2Activity register2() throws Exception {
        Register1Activity step1 = register1();
        type(step1, R.id.register1_phone, NEW_PHONE);
        click(step1, R.id.register1_submit);
        // Submitting sends a request first; peekNextStartedActivity does not consume the intent,
        // so next() can still take it afterwards.
        waitFor(() -> shadowOf(step1).peekNextStartedActivity() != null);
        return next(step1, Register2Activity.class);
    }

    /**
     * Builds step 3 directly with phone and code extras, skipping steps 1 and 2; launch() runs app
     * start-up first.
     */
    private static Register3Activity register3(String phone, String code) {
        launch();
        Intent intent = new Intent().putExtra("phone", phone).putExtra("code", code);
        return Robolectric.buildActivity(Register3Activity.class, intent).setup().get();
    }

    private static void submitPasswords(Register3Activity step3, String password, String confirm) {
        type(step3, R.id.register3_password, password);
        type(step3, R.id.register3_confirm_password, confirm);
        click(step3, R.id.register3_submit);
    }

    @Test
    public void loginStoresTheUserAndOpensTheMeTab() throws Exception {
        LoginActivity login = loginScreen();
        EditText password = login.findViewById(R.id.login_password);
        type(login, R.id.login_username, "13800138000");
        // The login button stays gray while the password is empty and turns blue once both fields
        // hold text.
        assertEquals(R.drawable.shape_gray_button, background(login.findViewById(R.id.login_login)));
        type(login, R.id.login_password, "123456");
        assertEquals(R.drawable.shape_blue_button, background(login.findViewById(R.id.login_login)));

        // The eye button toggles the password field between plain text and a password input type.
        click(login, R.id.login_eye);
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        click(login, R.id.login_eye);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        click(login, R.id.login_forget_password);
        // Forgot-password opens the web view at the H5 forget-password URL.
        assertEquals(Env.H5_FORGET_LOGIN_PWD_1(), startedUrl(login));
        click(login, R.id.login_login);
        waitFor(LoginUtil::isLogin);
        assertEquals("1001", LoginUtil.getFId());
        assertTrue(login.isFinishing());
        // A successful login finishes the login screen and opens the main screen on TAB_3.
        assertEquals(MainActivity.TAB_3, started(login, MainActivity.class).getStringExtra(MainActivity.KEY_TAB));
    }

    @Test
    public void loginFailureShowsTheServersMessageOrNetworkError() throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.login_username, "13800138000");
        type(login, R.id.login_password, "wrong-password");
        click(login, R.id.login_login);
        // A wrong password gets the server's message as a toast.
        waitForToast("用户名或密码错误");
        // With the server stopped, the same click must fail with the network-error toast and leave
        // no user logged in.
        server.stop();
        click(login, R.id.login_login);
        waitForToast("网络异常");
        assertFalse(LoginUtil.isLogin());
    }

    @Test
    public void register1FormatsThePhoneAndRoutesByTheReply() throws Exception {
        Register1Activity step1 = register1();
        TextView mark = step1.findViewById(R.id.register1_mark);
        type(step1, R.id.register1_phone, "1380013");
        // A partly typed number is already grouped, 3-4: "1380013" gives "138-0013".
        assertEquals("138-0013", mark.getText().toString());
        click(step1, R.id.register1_submit);
        // Seven digits fail the phone check, so no request is sent and only a toast appears.
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());

        type(step1, R.id.register1_phone, "13800138000");
        assertEquals("138-0013-8000", mark.getText().toString());
        click(step1, R.id.register1_submit);
        // The seed user's phone is already registered, so the reply raises a dialog offering
        // login; confirming opens login with the phone filled in and finishes step 1.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该手机号已被注册，是否登录？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("13800138000", started(step1, LoginActivity.class).getStringExtra("phone"));
        assertTrue(step1.isFinishing());
    }

    @Test
    public void register2CountsDownAndChecksTheCode() throws Exception {
        Register2Activity step2 = register2();
        assertEquals(NEW_PHONE, step2.getIntent().getStringExtra("phone"));
        // The phone is shown masked, in the form secretCellphone gives: "13900001111" becomes
        // "139****1111".
        assertEquals("验证码短信已发送到 139****1111", ((TextView) step2.findViewById(R.id.register2_mark)).getText().toString());
        Button resend = step2.findViewById(R.id.register2_resend_captcha);
        assertFalse(resend.isEnabled());
        // Advancing the main looper's clock 61 seconds runs the countdown out, after which resend
        // is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        assertEquals("重新发送", resend.getText().toString());

        // The code the stub server sent to NEW_PHONE, read back so the test can type it.
        String code = server.sentCode(NEW_PHONE);
        type(step2, R.id.register2_captcha, "12345");
        // Five digits are not a 6-digit code, so submit is not clickable.
        assertFalse(step2.findViewById(R.id.register2_submit).isClickable());
        // Picks a six-digit code that differs from the real one: "111111" if "000000" was sent,
        // else "000000".
        type(step2, R.id.register2_captcha, code.equals("000000") ? "111111" : "000000");
        click(step2, R.id.register2_submit);
        waitForToast("验证码填写错误，请重试！");
        type(step2, R.id.register2_captcha, code);
        click(step2, R.id.register2_submit);
        waitFor(() -> shadowOf(step2).peekNextStartedActivity() != null);
        Intent step3 = started(step2, Register3Activity.class);
        // Step 3 receives both the phone and the accepted code as extras.
        assertEquals(code, step3.getStringExtra("code"));
        assertEquals(NEW_PHONE, step3.getStringExtra("phone"));
    }

    @Test
    public void register3RegistersLogsInAndOpensTheMeTab() throws Exception {
        Register2Activity step2 = register2();
        type(step2, R.id.register2_captcha, server.sentCode(NEW_PHONE));
        click(step2, R.id.register2_submit);
        waitFor(() -> shadowOf(step2).peekNextStartedActivity() != null);
        Register3Activity step3 = next(step2, Register3Activity.class);
        click(step3, R.id.register3_protocol);
        assertEquals(Env.H5_REG_PROTOCOL(), startedUrl(step3));

        // The password holds &, + and =, which carry meaning in form-encoded bodies; the test
        // passes only if registering and logging in still succeed with it.
        submitPasswords(step3, "a&b+c=1", "a&b+c=1");
        waitFor(LoginUtil::isLogin);
        assertEquals("3", started(step3, MainActivity.class).getStringExtra("tab"));
        // Registration must send the push client id, which the server stores as clientID.
        assertEquals(PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication()),
                server.user(NEW_PHONE).getString("clientID"));
    }

    @Test
    public void register3PasswordRulesInOrder() {
        Register3Activity step3 = register3(NEW_PHONE, "123456");
        // Each case fails a different rule: empty, 5 characters, 21 characters, missing
        // confirmation, then a confirmation that differs; each expects its own toast. The same
        // step 3 screen is reused, and each submit overwrites both fields.
        String[][] cases = {{"", "", "请设置登录密码！"}, {"12345", "", "密码长度应为6到20位！"},
                {"123456789012345678901", "", "密码长度应为6到20位！"}, {"123456", "", "请重复登录密码！"},
                {"123456", "1234567", "您前后两次输入的密码不匹配！"}};
        for (String[] c : cases) {
            submitPasswords(step3, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void registrationRefusesAWrongCodeOrATakenPhone() throws Exception {
        // Code "999999" was never sent to NEW_PHONE, so the server refuses it.
        submitPasswords(register3(NEW_PHONE, "999999"), "abc123", "abc123");
        waitForToast("验证码错误");
        // The seed user's phone with the same unsent code is expected to get the taken-phone
        // message, and neither attempt may log anyone in.
        submitPasswords(register3("13800138000", "999999"), "abc123", "abc123");
        waitForToast("该手机号已注册");
        assertFalse(LoginUtil.isLogin());
    }
}
