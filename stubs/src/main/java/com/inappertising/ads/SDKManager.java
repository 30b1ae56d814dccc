/*
 * Stand-in for the outside ad network SDK (com.inappertising.ads), which no registry serves.
 * SDKManager: the calls the app makes; fill comes from the stub ad server (see Fill).
 */
package com.inappertising.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.evromex.sdk.ad.Ad;
import com.evromex.sdk.ad.AdParameters;
import com.evromex.sdk.ad.AdSize;
import com.inappertising.ads.net.tasks.NativeAdOptTask;

import org.json.JSONObject;

public class SDKManager {

    private static Video video;

    /**
     * Counts a start of the app and returns how many there have been (the app asks once a start).
     */
    public static int getCountRunning(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.inappertising.ads.SDKManager", Context.MODE_PRIVATE);
        int count = prefs.getInt("count_running", 0) + 1;
        prefs.edit().putInt("count_running", count).commit();
        return count;
    }

    public static void createInterstitialAd(Context context, AdParameters params) {
        Interstitial.a_4 = new Interstitial(context, params);
    }

    public static void setInterstitialListener(Interstitial.InterstitialListener listener) {
        if (Interstitial.a_4 != null) {
            Interstitial.a_4.listener = listener;
        }
    }

    public static void preloadInterstitialAd() {
        final Interstitial interstitial = Interstitial.a_4;
        if (interstitial == null) {
            return;
        }
        Fill.load("interstitial", interstitial.params, new Fill.Callback() {
            @Override
            public void onFill(JSONObject fill, Ad ad) {
                interstitial.fill = fill;
                interstitial.ad = ad;
                if (interstitial.listener == null) {
                    return;
                }
                if (fill == null) {
                    interstitial.listener.onAdReadyFailed(Interstitial.ErrorCode.NO_FILL);
                } else {
                    interstitial.listener.onAdReady(ad);
                }
            }
        });
    }

    public static void showInterstitialAd() {
        if (Interstitial.a_4 != null) {
            Interstitial.a_4.show();
        }
    }

    public static void destroyInterstitialAd() {
        Interstitial.a_4 = null;
    }

    public static void createVideoAd(Activity activity, AdParameters params) {
        video = new Video(activity, params);
    }

    public static void setVideoListener(Video.VideoAdListener listener) {
        if (video != null) {
            video.listener = listener;
        }
    }

    public static void preloadVideoAd() {
        final Video current = video;
        if (current == null) {
            return;
        }
        Fill.load("video", current.params, new Fill.Callback() {
            @Override
            public void onFill(JSONObject fill, Ad ad) {
                current.fill = fill;
                if (current.listener == null) {
                    return;
                }
                if (fill == null) {
                    current.listener.onAdFailedToLoad("no fill");
                } else {
                    current.listener.onAdLoaded();
                }
            }
        });
    }

    public static void showVideoAd() {
        if (video != null) {
            video.show();
        }
    }

    public static void destroyVideoAd() {
        video = null;
    }

    public static void loadNativeAds(Activity activity, final NativeAdOptTask.NativeAdListener listener, AdSize size, boolean b) {
        Fill.load("native", null, new Fill.Callback() {
            @Override
            public void onFill(JSONObject fill, Ad ad) {
                if (fill == null || fill.optJSONArray("ads") == null) {
                    listener.onOptionLoadFailed("no fill");
                } else {
                    listener.onOptionLoaded(fill.optJSONArray("ads").toString(), ad);
                }
            }
        });
    }
}
