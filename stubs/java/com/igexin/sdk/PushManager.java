package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * STAND-IN for the push SDK's PushManager, which no registry serves. It connects to no push
 * service: initialize() makes this install's client id once and keeps it; getClientid() returns it.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();
    private static final String KEY_CLIENT_ID = "clientid";

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
    }

    public void initialize(Context context) {
        SharedPreferences preferences = preferences(context);
        if (!preferences.contains(KEY_CLIENT_ID)) {
            preferences.edit().putString(KEY_CLIENT_ID, UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    /**
     * @return the client id, or null before initialize()
     */
    public String getClientid(Context context) {
        return preferences(context).getString(KEY_CLIENT_ID, null);
    }
}
