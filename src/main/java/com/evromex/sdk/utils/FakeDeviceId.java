package com.evromex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random device id, made once and kept in the SDK's preferences, for when there is no
 * advertising id.
 */
public class FakeDeviceId {

    public static synchronized String get(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.evromex.sdk.FakeDeviceId", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).commit();
        }
        return id;
    }
}
