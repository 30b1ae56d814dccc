/*
 * Sets up the app's two ad views, a smart banner and a 300x250 rectangle. Each init method skips a
 * null view; otherwise it starts loading an ad with parameters built from string resources, turns
 * on background loading and attaches a listener whose callbacks do nothing. The two parameter
 * builders differ only in placement key and ad size.
 */
package galrilio.fnaf.sisterlocation.utils;

import android.content.Context;

import com.evromex.sdk.ad.AdParameters;
import com.evromex.sdk.ad.AdParametersBuilder;
import com.evromex.sdk.ad.AdSize;
import com.inappertising.ads.views.BannerView;
import com.inappertising.ads.views.RectangleView;

import galrilio.fnaf.sisterlocation.R;

public class BannerUtils {
    public static void initBanner(final Context context, final BannerView bannerView) {
        if (bannerView != null) {
            // The load starts before background loading and the listener are set, and the
            // listener's empty callbacks mean load results are not acted on here.
            bannerView.loadAd(getAdParams(context));
            bannerView.setLoadingOnBackground(true);
            bannerView.setListener(new BannerView.Listener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdLoadFailed() {
                }
            });
        }
    }

    public static void init300x250(final Context context, final RectangleView bannerView) {
        if (bannerView != null) {
            bannerView.loadAd(getAdParams300(context));
            bannerView.setLoadingOnBackground(true);
            bannerView.setListener(new BannerView.Listener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdLoadFailed() {
                }
            });
        }
    }

    /**
     * Reads app_key, aff_id, user_id and market from resources on every call, so the context must
     * resolve them or getString throws.
     */
    private static AdParameters getAdParams(Context context) {
        AdParametersBuilder params = new AdParametersBuilder()
                .setAppKey(context.getString(R.string.app_key))
                .setAffId(context.getString(R.string.aff_id))
                .setPlacementKey("r_game")
                .setPublisherId(context.getString(R.string.user_id))
                .setMarket(context.getString(R.string.market))
                .setScaleToFit(true)
                .setSize(AdSize.SMART_BANNER);

        return params.build();
    }

    /**
     * Package-private rather than private, so other classes in this package can build the
     * rectangle parameters too.
     */
    static AdParameters getAdParams300(Context context) {
        AdParametersBuilder params = new AdParametersBuilder()
                .setAppKey(context.getString(R.string.app_key))
                .setAffId(context.getString(R.string.aff_id))
                .setPlacementKey("rr_game")
                .setPublisherId(context.getString(R.string.user_id))
                .setMarket(context.getString(R.string.market))
                .setScaleToFit(true)
                .setSize(AdSize.RECTANGLE_300x250);

        return params.build();
    }
}
