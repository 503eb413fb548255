package com.norrovex.mobile.android.util;

import android.app.Application;

/**
 * The app's Application, reachable from code that has no Context of its own.
 */
public class ContextUtil extends Application {

	private static ContextUtil	instance;

	public static ContextUtil getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
