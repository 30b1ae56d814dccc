/*
 * An immutable pair of an advertising id and the limit-ad-tracking flag, set once in the
 * constructor and read through two getters.
 */
package com.evromex.sdk.utils;

/**
 * The advertising id and whether the user limits ad tracking.
 */
public class AdInfo {
    private final String advertisingId;
    private final boolean limitAdTrackingEnabled;

    public AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
        this.advertisingId = advertisingId;
        this.limitAdTrackingEnabled = limitAdTrackingEnabled;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public boolean isLimitAdTrackingEnabled() {
        return limitAdTrackingEnabled;
    }
}
