/*
 * Fills analytics parameter maps with the ad's network name, request type and registration keys,
 * then passes them to the tracker as impression or click events.
 */
package com.evromex.sdk.utils;

import android.content.Context;

import com.evromex.sdk.ad.Ad;
import com.evromex.sdk.ad.tracking.Track;

import java.util.Map;

public class AnalyticsUtils {
    /**
     * Does nothing when either argument is null. Keys are numbered from 1 in the order
     * ad.getKeys() iterates, so keys a and b become reg1=a and reg2=b.
     */
    public static void addRegParams(Map<String, String> params, Ad ad, String requestType) {
        if (ad != null && params != null) {
            params.put("network", ad.getName());
            params.put("request_type", requestType);
            int i = 1;
            for (String key : ad.getKeys()) {
                params.put("reg" + i++, key);
            }
        }
    }

    public static void sendImpression(Map<String, String> params, Context context) {
        D.d("AnalyticsUtils", "sendImpression()");
        Track.get(context).sendEvent(Track.EventType.IMPRESSION, params);
    }

    public static void sendClick(Map<String, String> params, Context context) {
        D.d("AnalyticsUtils", "sendClick()");
        // The install event is prepared from the same params before the click event is sent.
        Track.get(context).prepareInstallEvent(params);
        Track.get(context).sendEvent(Track.EventType.CLICK, params);
    }
}
