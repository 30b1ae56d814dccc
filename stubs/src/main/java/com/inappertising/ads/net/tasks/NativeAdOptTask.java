/*
 * Stand-in for the outside ad network SDK (com.inappertising.ads), which no registry serves.
 * NativeAdOptTask: only its listener type, which SDKManager.loadNativeAds answers.
 */
package com.inappertising.ads.net.tasks;

import com.evromex.sdk.ad.Ad;

public class NativeAdOptTask {

    public interface NativeAdListener {
        /** s: a JSON array of native ads (title, description, image, url, beacons). */
        void onOptionLoaded(String s, Ad ad);

        void onOptionLoadFailed(String s);
    }
}
