package com.norrovex.mobile.android.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

	/**
	 * Closes quietly; null is allowed.
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
