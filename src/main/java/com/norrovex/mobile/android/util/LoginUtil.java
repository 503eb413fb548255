package com.norrovex.mobile.android.util;

import android.text.TextUtils;

/**
 * The logged-in user (token, uid and the H5 site's PHPSESSID cookie) and the rules for what the
 * user types in.
 */
public class LoginUtil {

	private static final String	KEY_TOKEN		= "fToken";
	private static final String	KEY_UID			= "fUid";
	private static final String	KEY_PHPSESSID	= "PHPSESSID";

	public static void login(String fToken, String fUid) {
		PreferencesUtil.putString(KEY_TOKEN, fToken);
		PreferencesUtil.putString(KEY_UID, fUid);
	}

	public static void logout() {
		PreferencesUtil.remove(KEY_TOKEN, KEY_UID, KEY_PHPSESSID);
	}

	public static boolean isLogin() {
		return !TextUtils.isEmpty(getFToken());
	}

	/**
	 * @return the logged-in user's uid, which the API calls fId
	 */
	public static String getFId() {
		return PreferencesUtil.getString(KEY_UID);
	}

	public static String getFToken() {
		return PreferencesUtil.getString(KEY_TOKEN);
	}

	public static void putPhpSessionId(String cookie) {
		PreferencesUtil.putString(KEY_PHPSESSID, cookie);
	}

	public static String getPhpSessionId() {
		return PreferencesUtil.getString(KEY_PHPSESSID);
	}

	/**
	 * An 11-digit mobile number starting with 1.
	 */
	public static boolean isPhoneValid(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	/**
	 * Groups a number, whole or still being typed, as 3-4-4: "1380013" gives "138-0013".
	 */
	public static String addMinusToCellphone(String phone) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < phone.length(); i++) {
			if (i == 3 || i == 7) {
				sb.append('-');
			}
			sb.append(phone.charAt(i));
		}
		return sb.toString();
	}

	/**
	 * "13800138000" gives "138****8000".
	 */
	public static String secretCellphone(String phone) {
		if (phone == null || phone.length() < 7) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}

	/**
	 * Masks all but the last character: "张三丰" gives "**丰".
	 */
	public static String secretRealName(String name) {
		if (TextUtils.isEmpty(name)) {
			return name;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < name.length(); i++) {
			sb.append('*');
		}
		return sb.append(name.charAt(name.length() - 1)).toString();
	}

	public static boolean is6NumberCaptcha(String captcha) {
		return captcha != null && captcha.matches("\\d{6}");
	}

	/**
	 * 6 to 20 characters.
	 */
	public static boolean isPasswordValid(String password) {
		return password != null && password.length() >= 6 && password.length() <= 20;
	}
}
