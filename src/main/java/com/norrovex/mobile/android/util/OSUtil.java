package com.norrovex.mobile.android.util;

import com.norrovex.mobile.android.common.Env;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class OSUtil {

	/**
	 * Makes every value of Env.http_context fit to be sent as an HTTP header: a null value is
	 * dropped, and a value outside ASCII is URL-encoded as UTF-8.
	 */
	public static void initHttpContext() {
		Iterator<Map.Entry<String, String>> it = Env.http_context.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			String value = entry.getValue();
			if (value == null) {
				it.remove();
			} else if (!value.matches("\\p{ASCII}*")) {
				try {
					entry.setValue(URLEncoder.encode(value, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					it.remove();
				}
			}
		}
	}
}
