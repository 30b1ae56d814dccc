/*
 * Builds analytics parameter maps for app wall events. Each map starts from the ad parameters of a
 * typical builder for the given placement and incentive flag. It then adds the network and
 * registration keys taken from the ad, or fixed promo values when no ad is given. One shared
 * instance is created lazily under the class lock.
 */
package com.evromex.sdk.utils;

import android.content.Context;

import com.evromex.sdk.ad.Ad;
import com.evromex.sdk.ad.AdParameters;
import com.evromex.sdk.ad.AdParametersBuilder;

import java.util.HashMap;
import java.util.Map;

public class AppwallAnalyticsHelper {
    private static AppwallAnalyticsHelper instance;

    public static AppwallAnalyticsHelper get() {
        // Locking on the class object means concurrent first calls create only one instance.
        synchronized (AppwallAnalyticsHelper.class) {
            if (instance == null) {
                instance = new AppwallAnalyticsHelper();
            }
            return instance;
        }
    }

    public AdParameters fetchAdParameters(Context context, String placement, boolean isIncent) {
        AdParameters adParameters = AdParametersBuilder.createTypicalBuilder(context, placement)
                .setIncentive(isIncent)
                .build();
        return adParameters;
    }

    public Map<String, String> constructParamsAppWall(Context context, Ad ad, boolean isIncent) {
        return constructParams("crosspormo", "or_game", context, ad, isIncent);
    }

    public Map<String, String> constructParams(String requestType, String placement, Context context, Ad ad, boolean isIncent) {
        Map<String, String> result = new HashMap<String, String>();
        AdParameters adParameters = fetchAdParameters(context, placement, isIncent);
        Map<String, String> paramsMap = adParameters.toMap();
        // Ad parameters are copied in first, so the network, request_type and reg keys written
        // afterwards override any entries of the same name.
        result.putAll(paramsMap);
        if (ad != null) {
            AnalyticsUtils.addRegParams(result, ad, requestType);
        } else {
            // Without an ad, the event is labelled with network "adeco4" and a single registration
            // key reg1 set to "promo".
            result.put("request_type", requestType);
            result.put("network", "adeco4");
            result.put("reg1", "promo");
        }
        return result;
    }

}
