/*
 * Builds a dialog around a RectangleView ad, shows it and records the show time in
 * SharedPreferencesFile. The ad's height is a stored dp value converted to pixels. The ad starts
 * loading before the dialog is created, and the dialog returned is already showing.
 */
package galrilio.fnaf.sisterlocation.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.inappertising.ads.views.RectangleView;

import galrilio.fnaf.sisterlocation.R;

/**
 * The start-up 300x250 ad: a dialog holding a rectangle ad view, closed by its button.
 */
public class Ads300x250 {

    public static AlertDialog from(Activity activity) {
        RectangleView rectangleView = new RectangleView(activity);
        // The stored height is in dp; for example, 250 at density 2.0 gives 500 px.
        int height = Math.round(SharedPreferencesFile.getAdsHeight() * activity.getResources().getDisplayMetrics().density);
        rectangleView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(rectangleView);
        rectangleView.loadAd(BannerUtils.getAdParams300(activity));

        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyDialogStyle)
                .setView(frame)
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                    }
                }).create();
        dialog.show();
        // The time is written only after show(), so a failure while building or showing the dialog
        // leaves the earlier time in place.
        SharedPreferencesFile.setAdsTime(System.currentTimeMillis());
        return dialog;
    }
}
