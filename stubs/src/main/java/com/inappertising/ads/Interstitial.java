/*
 * Stand-in for the outside ad network SDK (com.inappertising.ads), which no registry serves.
 * Interstitial: one full-screen ad; shows the fill's picture and a close button.
 */
package com.inappertising.ads;

import android.content.Context;
import android.widget.ImageView;

import com.evromex.sdk.ad.Ad;
import com.evromex.sdk.ad.AdParameters;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class Interstitial {

    /** The interstitial in use, null when none was created or it was destroyed. */
    public static Interstitial a_4;

    public enum ErrorCode {
        NO_FILL, NOT_CREATED
    }

    public interface InterstitialListener {
        void onOptLoadFailed(ErrorCode errorCode);

        void onAdReady(Ad ad);

        void onAdReadyFailed(ErrorCode errorCode);

        void onAdShow(Ad ad);

        void onAdClick(Ad ad);

        void onDismiss(Ad ad);
    }

    final Context context;
    final AdParameters params;
    InterstitialListener listener;
    JSONObject fill;
    Ad ad;

    Interstitial(Context context, AdParameters params) {
        this.context = context;
        this.params = params;
    }

    void show() {
        if (fill == null) {
            return;
        }
        ImageView picture = new ImageView(context);
        String image = fill.optString("image");
        if (!image.isEmpty()) {
            Picasso.with(context).load(image).into(picture);
        }
        FullScreen.show(context, picture, new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdClick(ad);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onDismiss(ad);
            }
        });
        if (listener != null) listener.onAdShow(ad);
    }
}
