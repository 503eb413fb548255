/*
 * Checks LoginUtil's input checks and masks, and MoneyUtil's formats, against fixed examples with
 * no screen or server involved. The RobolectricTestRunner supplies the Android classes these
 * helpers may touch.
 */
package com.norrovex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norrovex.mobile.android.util.LoginUtil;
import com.norrovex.mobile.android.util.MoneyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input rules, masks and money formats that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void phoneCaptchaAndPasswordRules() {
        // A valid phone number is 11 digits starting with 1; a leading 2, 10 or 12 digits, or a
        // letter are refused.
        assertTrue(LoginUtil.isPhoneValid("13800138000"));
        assertFalse(LoginUtil.isPhoneValid("23800138000"));
        assertFalse(LoginUtil.isPhoneValid("1380013800"));
        assertFalse(LoginUtil.isPhoneValid("138001380001"));
        assertFalse(LoginUtil.isPhoneValid("1380013800a"));

        // A captcha is exactly six digits, and a leading zero is allowed.
        assertTrue(LoginUtil.is6NumberCaptcha("012345"));
        assertFalse(LoginUtil.is6NumberCaptcha("12345"));
        assertFalse(LoginUtil.is6NumberCaptcha("1234567"));
        assertFalse(LoginUtil.is6NumberCaptcha("12345a"));

        // A password must be 6 to 20 characters long, both limits included.
        assertFalse(LoginUtil.isPasswordValid("12345"));
        assertTrue(LoginUtil.isPasswordValid("123456"));
        assertTrue(LoginUtil.isPasswordValid("12345678901234567890"));
        assertFalse(LoginUtil.isPasswordValid("123456789012345678901"));
    }

    @Test
    public void masksAndPhoneGroups() {
        // The name mask hides all but the last character, and a one-character name is left as it
        // is. Phone groups are 3, then 4, then the rest, with a hyphen added only once a group has
        // started.
        assertEquals("138****8000", LoginUtil.secretCellphone("13800138000"));
        assertEquals("**丰", LoginUtil.secretRealName("张三丰"));
        assertEquals("李", LoginUtil.secretRealName("李"));
        assertEquals("138", LoginUtil.addMinusToCellphone("138"));
        assertEquals("138-0", LoginUtil.addMinusToCellphone("1380"));
        assertEquals("138-0013-8", LoginUtil.addMinusToCellphone("13800138"));
    }

    @Test
    public void moneyFormats() {
        // formatFen takes fen and shows yuan with two decimals and thousands groups, so 1507079
        // becomes 15,070.79. formatYuan groups without decimals, and formatPercent takes
        // hundredths of a percent, so 3550 becomes 35.50%.
        assertEquals("15,070.79", MoneyUtil.formatFen(1507079));
        assertEquals("0.05", MoneyUtil.formatFen(5));
        assertEquals("0.00", MoneyUtil.formatFen(0));
        assertEquals("1,234,567", MoneyUtil.formatYuan(1234567));
        assertEquals("35.50%", MoneyUtil.formatPercent(3550));
        assertEquals("0.05%", MoneyUtil.formatPercent(5));
        assertEquals("100.00%", MoneyUtil.formatPercent(10000));
    }
}
