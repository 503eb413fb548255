/*
 * Stores the lock pattern in preferences as comma-separated indexes and reads it back as an int
 * array.
 */
package com.norrovex.mobile.android.util;

import android.text.TextUtils;

/**
 * The gesture lock's pattern: the indexes 0..8 of the points in the order drawn.
 */
public class LockUtil {

	private static final String	KEY_PWD	= "LOCK_PWD";

	public static boolean isOpen() {
		// Any non-empty stored string counts as a set lock.
		return !TextUtils.isEmpty(PreferencesUtil.getString(KEY_PWD));
	}

	public static int[] getPwd() {
		String pwd = PreferencesUtil.getString(KEY_PWD);
		if (TextUtils.isEmpty(pwd)) {
			// Nothing stored, or a cleared key, gives an empty pattern rather than null.
			return new int[0];
		}
		String[] parts = pwd.split(",");
		int[] indexs = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			indexs[i] = Integer.parseInt(parts[i]);
		}
		return indexs;
	}

	/**
	 * {0,4,8} is stored as "0,4,8"; getPwd splits on the commas to restore the same array.
	 */
	public static void setPwd(int[] indexs) {
		StringBuilder sb = new StringBuilder();
		for (int index : indexs) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(index);
		}
		PreferencesUtil.putString(KEY_PWD, sb.toString());
	}

	public static void clearPwd() {
		PreferencesUtil.remove(KEY_PWD);
	}
}
