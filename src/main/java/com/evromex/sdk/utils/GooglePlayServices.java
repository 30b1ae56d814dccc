/*
 * Reads the device advertising ID and its limit-ad-tracking flag through the Play services
 * AdvertisingIdClient, keeping only the application context.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GooglePlayServices {

    private static final String TAG = "GooglePlayServices";

    private final Context context;

    public GooglePlayServices(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    private void logWarning() {
        D.w(TAG, "Please add google play services library to your project");
    }

    /**
     * getAdvertisingIdInfo is called twice, once for each value. Returns null for an empty ID or
     * for any Throwable, including the library being absent at runtime; that case also logs the
     * hint to add Play services.
     */
    public AdInfo getInfo() {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            boolean dnt = AdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled();
            if (!TextUtils.isEmpty(id)) {
                return new AdInfo(id, dnt);
            }
        } catch (Throwable e) {
            D.printStackTrace(TAG, e);
            logWarning();
        }
        return null;
    }
}
