/*
 * Shows a pencil-purchase dialog for one item of an ImagesAdapter, offering to spend the stored
 * coin count on it when the balance covers the price. The dialog's view shows the current balance
 * with the number in bold, and setDialogText is public so the text can be refreshed while the
 * dialog is up. All state lives in static fields, so only one dialog is tracked at a time and a
 * second call replaces alert, mContext and dialogText. The confirm path calls adapter.offerClick
 * with the position and price; the other button opens the Evromex appwall.
 */
package galrilio.fnaf.sisterlocation.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.evromex.sdk.Evromex;

import galrilio.fnaf.sisterlocation.R;
import galrilio.fnaf.sisterlocation.adapters.ImagesAdapter;
import galrilio.fnaf.sisterlocation.utils.SharedPreferencesFile;

public class OpenForCoinsDialog implements DialogInterface.OnDismissListener {

    private  static TextView dialogText;
    private  static Context mContext;
    /**
     * True from the moment getView builds the content until the dialog is dismissed or its
     * negative button is pressed.
     */
    public static boolean isOpened = false;
    private static AlertDialog alert;

    public static void showCoinsDialog(final Context context, final ImagesAdapter adapter, final int position, final int price) {

        int okButton;
        int gpButton;
        // The balance is read once here, and the button choice below does not change if coins
        // change while the dialog is open. Example: 40 coins and price 50 give a Cancel button
        // that only closes; 50 coins and price 50 give OK, which buys.
        final int currentCoins = SharedPreferencesFile.getCoinsCount();
        if(currentCoins < price) {
            okButton = android.R.string.cancel;
            gpButton = R.string.text_get_free_pencils;
        } else {
            gpButton = R.string.text_get_free_pencils;
            okButton = android.R.string.ok;
        }

        // okButton is set as the negative button and gpButton as the positive one; the negative
        // onClick compares the resource id itself, not the visible label.
        alert = new AlertDialog.Builder(context,R.style.MyDialogStyle)
                .setView(getView(context, adapter, position))
                .setNegativeButton(okButton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        alert.dismiss();
                        if(okButton == android.R.string.ok) {
                            adapter.offerClick(position, price);
                        }
                        isOpened = false;
                    }
                }).setPositiveButton(gpButton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        Evromex.showAppwall(context, 0.2);
                    }
                }).create();

        GradientDrawable shape =  new GradientDrawable();
        // The corner radius is in pixels. API 23 and later use the getColor overload that takes a
        // theme; older releases use the single-argument form.
        shape.setCornerRadius(20);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            shape.setColor(context.getResources().getColor(R.color.color_background,null));
        } else {
            shape.setColor(context.getResources().getColor(R.color.color_background));
        }

        alert.getWindow().setBackgroundDrawable(shape);
        // Clears isOpened however the dialog closes.
        alert.setOnDismissListener(new OpenForCoinsDialog());

        alert.show();
    }

    private static View getView(Context context, ImagesAdapter adapter, int position) {
        View view = View.inflate(context, R.layout.get_coins_dialog, null);
        mContext = context;
        isOpened = true;
        dialogText = (TextView) view.findViewById(R.id.text_current_pencils);

        setDialogText();
        return view;
    }

    /**
     * Needs getView to have run first, since it reads mContext and dialogText. The bold span
     * covers the last pencilsCount.length() characters, so it only lands on the number when the
     * formatted string ends with it; for a count of 120 the last 3 characters are bold.
     */
    public static void setDialogText() {

        String pencilsCount = String.valueOf(SharedPreferencesFile.getCoinsCount());
        SpannableStringBuilder str = new SpannableStringBuilder(String.format(mContext.getResources().getString(R.string.text_current_pencils), pencilsCount));
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        str.setSpan(boldSpan, str.length() - pencilsCount.length(), str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        dialogText.setText(str);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        isOpened = false;
    }
}
