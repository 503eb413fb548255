/*
 * Callback that Network runs on the pool thread that made the request, with the parsed JSON
 * response or null.
 */
package com.norrovex.mobile.android.common;

import org.json.JSONObject;

public interface ApiBackgroundCallback {
    void runCallback(JSONObject json);
}
