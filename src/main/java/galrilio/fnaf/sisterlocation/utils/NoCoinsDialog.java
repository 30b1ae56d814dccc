package galrilio.fnaf.sisterlocation.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.evromex.sdk.Evromex;

import galrilio.fnaf.sisterlocation.R;

public class NoCoinsDialog {
    private static AlertDialog alert;

    /**
     * Every call builds a new dialog and stores it in the static field. The button handlers
     * dismiss the dialog through that field, so a dialog still open is closed first.
     */
    public static void showDialog(final Context context) {
        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }
        alert = new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Dialog_Alert)
                .setView(getView(context))
                .create();
        alert.show();
    }

    private static View getView(final Context context) {
        View view = View.inflate(context, R.layout.dialog_no_coins, null);
        view.findViewById(R.id.button_get_coins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed after the app wall opens.
                Evromex.showAppwall(context, 0.2);
                alert.dismiss();
            }
        });
        view.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        return view;
    }

}
