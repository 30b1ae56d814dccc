/*
 * Returns the active network's type name, or "none" when there is no active network or the lookup
 * throws. A missing network-state permission or a null service both lead to "none".
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionTypeUtil {

    /**
     * The active network's type name (e.g. "WIFI", "MOBILE"), or "none" without one.
     */
    public static String getConnectionType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                return info.getTypeName();
            }
        } catch (Exception e) {
            D.printStackTrace("ConnectionTypeUtil", e);
        }
        return "none";
    }
}
