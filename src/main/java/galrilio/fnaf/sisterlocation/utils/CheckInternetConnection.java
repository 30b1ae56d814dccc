/*
 * Returns true only when the activity's connectivity service reports an active network that is
 * both connected and available; no active network gives false.
 */
package galrilio.fnaf.sisterlocation.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternetConnection {

    public static boolean internetEnabled(Activity activity) {
        ConnectivityManager connMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected() &&
                networkInfo.isAvailable();
    }
}
