/*
 * Asks for confirmation before a video ad: OK hands the adapter, activity, name and isTheme flag
 * to VideoAdsUtils.preload and then dismisses, while Cancel only dismisses. The dialog is built
 * fresh on each call and kept in the static alert field so the button handlers can close it, and a
 * second call replaces that reference. Its window gets a rounded color_background shape.
 */
package galrilio.fnaf.sisterlocation.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import galrilio.fnaf.sisterlocation.R;
import galrilio.fnaf.sisterlocation.utils.VideoAdsUtils;

public class OpenForVideoDialog implements DialogInterface.OnDismissListener{

    private static AlertDialog alert;

    @SuppressLint("StaticFieldLeak")
    public static void showPremiumDialog(final RecyclerView.Adapter themesAdapter, final Activity context, final String name, final boolean isTheme) {

        alert = new AlertDialog.Builder(context,R.style.MyDialogStyle)
                .setView(getView(context)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        VideoAdsUtils.preload(themesAdapter, context, name, isTheme);
                        alert.dismiss();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        alert.dismiss();
                    }
                }).create();

        GradientDrawable shape =  new GradientDrawable();
        shape.setCornerRadius(20);

        // getColor(int, Theme) exists only from API 23, so older releases fall back to the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            shape.setColor(context.getResources().getColor(R.color.color_background,null));
        } else {
            shape.setColor(context.getResources().getColor(R.color.color_background));
        }

        alert.getWindow().setBackgroundDrawable(shape);

        alert.show();
    }

    /**
     * A static layout; the dialog reads nothing back from it.
     */
    private static View getView(Context context) {
        return View.inflate(context, R.layout.premium_content_dialog, null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
