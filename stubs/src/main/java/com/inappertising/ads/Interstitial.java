/*
 * Stand-in for the outside ad network SDK (com.inappertising.ads), which no registry serves.
 * Interstitial: one full-screen ad; shows the fill's picture and a close button.
 */
package com.inappertising.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
    Dialog dialog;

    Interstitial(Context context, AdParameters params) {
        this.context = context;
        this.params = params;
    }

    void show() {
        if (fill == null) {
            return;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);
        ImageView picture = new ImageView(context);
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClick(ad);
            }
        });
        layout.addView(picture, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button close = new Button(context);
        close.setText("Close");
        layout.addView(close);
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) listener.onDismiss(ad);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        String image = fill.optString("image");
        if (!image.isEmpty()) {
            Picasso.with(context).load(image).into(picture);
        }
        dialog.show();
        if (listener != null) listener.onAdShow(ad);
    }
}
