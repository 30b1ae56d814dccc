/*
 * Handles a referrer broadcast: it reads the referrer extra, saves it when the action is the
 * install-referrer action, and splits it into offer, campaign, click, pub and aff values. Pub and
 * aff are stored through AppCredentials. If an offer, campaign or click is present, those values,
 * this app's package name and the device's ANDROID_ID are sent as a background GET to an install
 * endpoint on the host that AdServerChooser picks. getReferrer lets other code read the saved
 * referrer later, and any exception in onReceive is logged and dropped.
 */
package com.evromex.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.evromex.sdk.ad.AdServerChooser;
import com.evromex.sdk.utils.AppCredentials;
import com.evromex.sdk.utils.Close;
import com.evromex.sdk.utils.D;
import com.evromex.sdk.utils.Executor;
import com.evromex.sdk.utils.StreamUtils;
import com.evromex.sdk.utils.ThreadTask;
import com.evromex.sdk.utils.UrlBuilder;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class InstallReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String referrer = "";
            String offer = "";
            String campaign = "";
            String click = "";
            String pub = "";
            String aff = "";

            // An absent extra gives null, which TextUtils.isEmpty also counts as empty, so the
            // receiver stops before touching preferences.
            referrer = intent.getStringExtra("referrer");
            if (TextUtils.isEmpty(referrer)) {
                D.d(TAG, "there is empty referrer");
                return;
            }

            // Only the saving step depends on the action; parsing and sending below run for any
            // action whose intent carries a referrer extra.
            if (TextUtils.equals("com.android.vending.INSTALL_REFERRER", intent.getAction())) {

                SharedPreferences sharedPreferences = context
                        .getSharedPreferences(
                                "com.evromex.sdk.analytics.InstallReferrerReceiver.PREF",
                                Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("referrer", referrer);
                editor.commit();
            }
            // Splits on & and does no URL decoding; for example "offer=5&click=ab&pub=7" gives
            // offer 5, click ab and pub 7, and leaves campaign and aff empty. A key that appears
            // twice keeps its last value.
            String[] params = referrer.split("&");

            for (String p : params) {
                if (p.startsWith("offer=")) {
                    offer = p.substring("offer=".length());
                    D.d(TAG, "offer: " + offer);
                }
                if (p.startsWith("campaign=")) {
                    campaign = p.substring("campaign=".length());
                    D.d(TAG, "campaign: " + campaign);
                }
                if (p.startsWith("pub=")) {
                    pub = p.substring("pub=".length());
                    D.d(TAG, "pub: " + pub);
                }
                if (p.startsWith("aff=")) {
                    aff = p.substring("aff=".length());
                    D.d(TAG, "aff: " + aff);
                }
                if (p.startsWith("click=")) {
                    click = p.substring("click=".length());
                    D.d(TAG, "click: " + click);
                }
            }

            // Both values are written when at least one is present, and the missing one is written
            // as an empty string.
            if (TextUtils.isEmpty(aff) && TextUtils.isEmpty(pub)) {
                D.d(TAG, "there is no aff & pub");
            } else {
                AppCredentials.putAff(context, aff);
                AppCredentials.putPub(context, pub);
            }

            // With no offer, campaign or click there is nothing to report, so no request is sent;
            // aff and pub have already been stored by this point.
            if (TextUtils.isEmpty(offer) && TextUtils.isEmpty(campaign) && TextUtils.isEmpty(click)) {
                D.d(TAG, "there is no offers & campaigns");
                return;
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("offer", offer);
            map.put("campaign", campaign);
            map.put("click", click);
            // The reported package is this app's own, not one named in the referrer.
            map.put("package", context.getPackageName());
            String android_id;
            try {
                android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                android_id = "no_android_id";
            }

            map.put("device_id", android_id);
            // The host is asked from AdServerChooser on each broadcast, not fixed in this class.
            String url = "https://apps." + AdServerChooser.getDefaultHost() + ":1628/install";
            String uri = UrlBuilder.buildUri(url, map);
            D.d(TAG, "url = " + uri);

            // The request runs on the shared executor, so onReceive returns without waiting for
            // the network.
            ReferrerSenderTask referrerSenderTask = new ReferrerSenderTask(uri);
            Executor.getInstance().execute(referrerSenderTask);
        } catch (Exception e) {
            D.d(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Returns the raw referrer saved by the last install-referrer broadcast, or null if none has
     * been saved.
     */
    public static String getReferrer(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "com.evromex.sdk.analytics.InstallReferrerReceiver.PREF",
                Context.MODE_PRIVATE);
        return sharedPreferences.getString("referrer", null);
    }

    private class ReferrerSenderTask extends ThreadTask<Void> {

        private String url;

        public ReferrerSenderTask(String url) {
            this.url = url;
        }

        @Override
        protected Void doInBackground() throws Exception {
            InputStream is = null;
            try {
                is = new URL(url).openStream();
                String ans = StreamUtils.streamToString(is);

                D.d(TAG, "install referrer sended: " + ans);

            } catch (Exception e) {
                D.printStackTrace(TAG, e);
            } finally {
                Close.safeClose(is);
            }
            return null;
        }

        @Override
        protected void onCompleted(Void entity) {
        }

        @Override
        protected void onFailed(Throwable e) {
        }
    }

}
