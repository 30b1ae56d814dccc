/*
 * Preloads a video ad through SDKManager and shows it once it loads, but only while the shared
 * isPreloadStarted flag is still set. The theme/image variant skips preloading for names already
 * in the opened list. When the ad is dismissed, it records the name as opened, saves the list and
 * refreshes the adapter on the UI thread. The plain variant preloads every time and does nothing
 * after the ad. Both create the video ad, register the listener and then preload; the load and
 * failure callbacks clear the flag.
 */
package galrilio.fnaf.sisterlocation.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.inappertising.ads.SDKManager;
import com.inappertising.ads.Video;
import com.evromex.sdk.ad.AdParameters;
import com.evromex.sdk.ad.AdParametersBuilder;

import galrilio.fnaf.sisterlocation.R;

public class VideoAdsUtils {

    /**
     * Static, so both preload variants share it: set after a preload request, cleared on load or
     * failure, and onAdLoaded shows the ad only while it is true.
     */
    public static boolean isPreloadStarted = false;

    public static void preload(final RecyclerView.Adapter adapter, final Activity context, final String themeName, final boolean isTheme) {
        Video.VideoAdListener videoAdListener = new Video.VideoAdListener() {
             @Override
             public void onAdLoaded() {
                 // No ad is shown for a theme or image that is already opened.
                 if (!(isTheme ? CreateLinkUtils.getArrayOpenedThemes() : CreateLinkUtils.getArrayOpenedImages()).contains(themeName)) {
                     if (isPreloadStarted) {
                         SDKManager.showVideoAd();
                     }
                 }
                 // Cleared whether or not the ad was shown, so a later load callback shows nothing
                 // until another preload sets the flag again.
                 isPreloadStarted = false;
             }

             @Override
             public void onAdFailedToLoad(String msg) {
                 Toast.makeText(context, R.string.text_no_video, Toast.LENGTH_LONG).show();
                 isPreloadStarted = false;
             }

             @Override
             public void onAdShowed() {
             }

             @Override
             public void onClicked() {
             }

             @Override
             public void onDismiss() {
                 // The name is unlocked only on dismissal, after the ad has been shown; the
                 // contains check keeps duplicates out of the saved list.
                 if (isTheme) {
                     if (!CreateLinkUtils.getArrayOpenedThemes().contains(themeName)) {
                         CreateLinkUtils.addArrayOpenedThemes(themeName);
                         CreateLinkUtils.saveOpenedThemes();
                     }
                 } else {
                     if (!CreateLinkUtils.getArrayOpenedImages().contains(themeName)) {
                         CreateLinkUtils.addArrayOpenedImages(themeName);
                         CreateLinkUtils.saveOpenedImages();
                     }
                 }
                 // The adapter refresh is posted to the activity's UI thread, whatever thread
                 // delivers onDismiss.
                 context.runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         adapter.notifyDataSetChanged();
                     }
                 });
             }
        };
        // If creation throws, the existing video ad is destroyed and creation is retried once; a
        // second failure propagates to the caller.
        try {
            SDKManager.createVideoAd(context, getVideoParams(context));
        } catch (Exception e) {
            SDKManager.destroyVideoAd();
            SDKManager.createVideoAd(context, getVideoParams(context));
        }
        // The listener is set after creation and before preloading, so this preload's load
        // callbacks reach it.
        SDKManager.setVideoListener(videoAdListener);
        // For an already-opened name, nothing is preloaded and the flag is left as it was.
        if (!(isTheme ? CreateLinkUtils.getArrayOpenedThemes() : CreateLinkUtils.getArrayOpenedImages()).contains(themeName)) {
                SDKManager.preloadVideoAd();
                isPreloadStarted = true;
        }
    }

    /**
     * Variant with no opened-list check and no dismiss handling: every call preloads, and the ad
     * is shown on load.
     */
    public static void preload(final Activity context) {
        Video.VideoAdListener videoAdListener = new Video.VideoAdListener() {
            @Override
            public void onAdLoaded() {
                if (isPreloadStarted) {
                    SDKManager.showVideoAd();
                }
                isPreloadStarted = false;
            }

            @Override
            public void onAdFailedToLoad(String msg) {
                isPreloadStarted = false;
            }

            @Override
            public void onAdShowed() {
            }

            @Override
            public void onClicked() {
            }

            @Override
            public void onDismiss() {
            }
        };
        try {
            SDKManager.createVideoAd(context, getVideoParams(context));
        } catch (Exception e) {
            SDKManager.destroyVideoAd();
            SDKManager.createVideoAd(context, getVideoParams(context));
        }
        SDKManager.setVideoListener(videoAdListener);
        SDKManager.preloadVideoAd();
        isPreloadStarted = true;
    }

    /**
     * Builds the parameters from string resources plus a fixed placement key; it is called again
     * on the retry path.
     */
    private static AdParameters getVideoParams(Context context) {
        final AdParametersBuilder builder = new AdParametersBuilder()
                .setAppKey(context.getString(R.string.app_key))
                .setAffId(context.getString(R.string.aff_id))
                .setPlacementKey("vr_game")
                .setPublisherId(context.getString(R.string.user_id))
                .setMarket(context.getString(R.string.market));
        return builder.build();
    }

}
