/*
 * Resolves the publisher and affiliate ids. A value saved in the "credentials_preferences" file
 * comes first, then the manifest meta-data, then the literal "default". The put methods write to
 * that same file with apply. The getters read it on each call, so a later get returns the value
 * just put.
 */
package com.evromex.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class AppCredentials {

    public static final String SP_CREDENTIALS = "credentials_preferences";

    private static final String TAG = "AppCredentials";

    public static String getPub(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_CREDENTIALS, Activity.MODE_PRIVATE);
        String pub = prefs.getString("pub", "");
        // An empty stored string counts as unset, so after putPub with an empty string the
        // manifest value is used again.
        if (!TextUtils.isEmpty(pub)) {
            return pub;
        } else {
            String publisherId = ResourceHelper.retreiveMetaData(context, "com.evromex.sdk.PUBLISHER_ID");
            if (publisherId != null) {
                return publisherId;
            } else {
                D.d(TAG, "com.evromex.sdk.PUBLISHER_ID value must be set in manifest!");
                // A missing meta-data entry yields the literal "default" rather than null, and
                // only a debug log records the problem.
                return "default";
            }
        }
    }

    public static String getAff(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_CREDENTIALS, Activity.MODE_PRIVATE);
        String aff = prefs.getString("aff", "");
        if (!TextUtils.isEmpty(aff)) {
            return aff;
        } else {
            // Same lookup order as getPub, using the affiliate key in the preferences and the
            // AFFILIATE_ID meta-data.
            String affiliateId = ResourceHelper.retreiveMetaData(context, "com.evromex.sdk.AFFILIATE_ID");
            if (affiliateId != null) {
                return affiliateId;
            } else {
                D.d(TAG, "com.evromex.sdk.AFFILIATE_ID value must be set in manifest!");
                return "default";
            }
        }
    }

    public static void putAff(Context context, String aff) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_CREDENTIALS, Activity.MODE_PRIVATE);
        sharedPreferences.edit().putString("aff", aff).apply();
    }

    public static void putPub(Context context, String pub) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_CREDENTIALS, Activity.MODE_PRIVATE);
        sharedPreferences.edit().putString("pub", pub).apply();
    }
}
