package com.norrovex.mobile.android.util;

import android.app.Activity;
import android.app.Fragment;

public class FragmentUtil {

	/**
	 * Shows the fragment in the container in place of the one there.
	 */
	public static void replace(Activity activity, int containerId, Fragment fragment) {
		activity.getFragmentManager().beginTransaction().replace(containerId, fragment).commit();
	}
}
