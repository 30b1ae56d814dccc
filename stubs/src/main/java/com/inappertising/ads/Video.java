/*
 * Stand-in for the outside ad network SDK (com.inappertising.ads), which no registry serves.
 * Video: a rewarded "video", shown as a plain full-screen panel with a close button.
 */
package com.inappertising.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
    Dialog dialog;

    Video(Activity activity, AdParameters params) {
        this.activity = activity;
        this.params = params;
    }

    void show() {
        if (fill == null) {
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView screen = new TextView(activity);
        screen.setText(fill.optString("title", "Video"));
        screen.setTextColor(Color.WHITE);
        screen.setBackgroundColor(Color.DKGRAY);
        screen.setGravity(Gravity.CENTER);
        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClicked();
            }
        });
        layout.addView(screen, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button close = new Button(activity);
        close.setText("Close");
        layout.addView(close);
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) listener.onDismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        if (listener != null) listener.onAdShowed();
    }
}
