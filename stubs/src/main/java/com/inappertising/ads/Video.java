/*
 * Stand-in for the outside ad network SDK (com.inappertising.ads), which no registry serves.
 * Video: a rewarded "video", shown as a plain full-screen panel with a close button.
 */
package com.inappertising.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.evromex.sdk.ad.AdParameters;

import org.json.JSONObject;

public class Video {

    public interface VideoAdListener {
        void onAdLoaded();

        void onAdFailedToLoad(String msg);

        void onAdShowed();

        void onClicked();

        void onDismiss();
    }

    final Activity activity;
    final AdParameters params;
    VideoAdListener listener;
    JSONObject fill;

    Video(Activity activity, AdParameters params) {
        this.activity = activity;
        this.params = params;
    }

    void show() {
        if (fill == null) {
            return;
        }
        TextView screen = new TextView(activity);
        screen.setText(fill.optString("title", "Video"));
        screen.setTextColor(Color.WHITE);
        screen.setBackgroundColor(Color.DKGRAY);
        screen.setGravity(Gravity.CENTER);
        FullScreen.show(activity, screen, new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onClicked();
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onDismiss();
            }
        });
        if (listener != null) listener.onAdShowed();
    }
}
