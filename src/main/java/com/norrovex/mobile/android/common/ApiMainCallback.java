/*
 * Callback that Network posts through Env.HANDLER, so it runs on that handler's thread, with the
 * response JSON or null.
 */
package com.norrovex.mobile.android.common;

import org.json.JSONObject;

public interface ApiMainCallback {
    void runCallback(JSONObject json);
}
