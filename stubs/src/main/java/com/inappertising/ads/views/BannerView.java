/*
 * Stand-in for the outside ad network SDK (com.inappertising.ads), which no registry serves.
 * BannerView: shows the banner fill's picture; a tap opens the fill's url.
 */
package com.inappertising.ads.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evromex.sdk.ad.Ad;
import com.evromex.sdk.ad.AdParameters;
import com.inappertising.ads.Fill;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class BannerView extends FrameLayout {

    public interface Listener {
        void onAdLoaded();

        void onAdLoadFailed();
    }

    private final ImageView picture;
    private Listener listener;
    private String url;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        picture = new ImageView(context);
        picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(picture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        picture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (url != null) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        });
    }

    protected String format() {
        return "banner";
    }

    public void loadAd(AdParameters params) {
        Fill.load(format(), params, new Fill.Callback() {
            @Override
            public void onFill(JSONObject fill, Ad ad) {
                if (fill == null || fill.optString("image").isEmpty()) {
                    if (listener != null) listener.onAdLoadFailed();
                    return;
                }
                url = fill.optString("url", null);
                Picasso.with(getContext()).load(fill.optString("image")).into(picture);
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    public void setLoadingOnBackground(boolean loadingOnBackground) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
