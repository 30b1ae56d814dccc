/*
 * Shows one appwall offer in an alert dialog built from a layout, and sends the user on when its
 * button is tapped. The dialog shows the item's title, task description, icon and a payout figure.
 * Tapping the button dismisses the dialog and calls click. click fires the item's tracking pixels,
 * stores the same payout figure in shared preferences, then passes either a store link or a
 * started redirect to the listener. The context must implement AppwallListener, because it is cast
 * to one.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evromex.sdk.R;
import com.evromex.sdk.listeners.AppwallListener;
import com.evromex.sdk.models.AppwallItem;
import com.evromex.sdk.receivers.AppInstallReceiver;

public class DialogUtils {

    public static void showAppwallDialog(final Context context,
                                         final AppwallItem item,
                                         final double incentFactor) {
        // The cast throws ClassCastException when the context does not implement AppwallListener,
        // before any view is inflated.
        final AppwallListener listener = (AppwallListener) context;
        LayoutInflater inflater = LayoutInflater.from(context);

        final View view = inflater.inflate(R.layout.appwall_dialog, null);
        TextView title = (TextView) view.findViewById(R.id.appwall_item_title);
        TextView taskDesc = (TextView) view.findViewById(R.id.appwall_task_description);
        TextView payout = (TextView) view.findViewById(R.id.appwall_coins_count);
        ImageView icon = (ImageView) view.findViewById(R.id.appwall_item_icon);
        final View button = view.findViewById(R.id.button);

        title.setText(item.getTitle());
        taskDesc.setText(item.getTaskDescription());
        // Payout shown is payout × incentFactor × 100, rounded. For example, 0.05 × 2.0 × 100 =
        // 10.0, which is shown as "10". click stores a value from the same formula.
        payout.setText(String.valueOf((int) Math.round(item.getPayout() * incentFactor * 100.0)));
        ImageUtils.loadImage(context, icon, item.getIcon());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(view).setCancelable(true);
        final AlertDialog dialog = builder.create();

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                    // The dialog is dismissed first, so it is gone before click hands control to
                    // the listener.
                    click(context, listener, item, incentFactor);
                }
            }
        });

        dialog.show();
    }

    protected static void click(Context context,
                                AppwallListener listener,
                                AppwallItem item,
                                double incentFactor) {
        PixelLoader.loadPixels(item.getClicks(), context);

        RedirectURL redirect = new RedirectURL();
        redirect.setResultUrl(item.getLink());

        // commit writes synchronously under a single key, so each click overwrites the payout
        // stored for any earlier item.
        context.getSharedPreferences(AppInstallReceiver.SP_APP_INSTALLS, Context.MODE_PRIVATE).edit()
                .putInt(AppInstallReceiver.PAYOUT, (int) Math.round(item.getPayout() * incentFactor * 100.0)).commit();

        if (redirect.getResultUrl() != null
                && (redirect.getResultUrl().contains("https://play.google.com/") || redirect.getResultUrl().contains("market://"))) {
            if (listener != null)
                listener.showMarket(item.getPackageName(), redirect.getResultUrl(), item.getAd());

        } else {
            if (listener != null) {
                // The redirect is started before the loading dialog is shown, and only when a
                // listener exists. With no listener, only the pixels and the preference write
                // happen.
                redirect.exec(context, redirect.getResultUrl());
                listener.showDialogLoading(redirect, item.getPackageName(), item.getAd());
            }
        }
    }
}
