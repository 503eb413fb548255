package com.norrovex.mobile.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings: saved hosts, login and gesture lock.
 */
public class PreferencesUtil {

	private static final String	NAME	= "mnw";

	private static SharedPreferences preferences() {
		return ContextUtil.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return the stored value, or "" when none is stored
	 */
	public static String getString(String key) {
		return preferences().getString(key, "");
	}

	public static void putString(String key, String value) {
		preferences().edit().putString(key, value).commit();
	}

	public static void remove(String... keys) {
		SharedPreferences.Editor editor = preferences().edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}
}
