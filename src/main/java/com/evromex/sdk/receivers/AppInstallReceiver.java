/*
 * Handles an install broadcast in two parts: it first queues a background request that reports the
 * saved appwall click id and the device id, then looks for parameters that
 * Track.prepareInstallEvent saved as JSON. When those exist and the broadcast names a package, an
 * incentive install passes the saved PAYOUT to every registered AppwallRewardListener, checked
 * against the saved package if one was given. An INSTALL event then goes through Track and the
 * saved JSON is blanked. Listeners live in a static list shared by every receiver instance, and
 * failures in onReceive are logged and dropped.
 */
package com.evromex.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evromex.sdk.ad.tracking.Track;
import com.evromex.sdk.listeners.AppwallRewardListener;
import com.evromex.sdk.utils.Close;
import com.evromex.sdk.utils.D;
import com.evromex.sdk.utils.Executor;
import com.evromex.sdk.utils.StreamUtils;
import com.evromex.sdk.utils.ThreadTask;
import com.evromex.sdk.utils.UrlBuilder;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class AppInstallReceiver extends BroadcastReceiver {

    /**
     * Preferences file shared with Track.prepareInstallEvent; it holds the JSON parameters and the
     * PAYOUT integer read on each broadcast.
     */
    public static final String SP_APP_INSTALLS = "EVROMEX_APP_INSTALLS";
    public static final String PAYOUT = "PAYOUT";

    /**
     * Reward listeners shared by all receiver instances; addObserver rejects null and duplicates,
     * and deleteObserver rejects listeners that are not present.
     */
    private static Vector objects = new Vector();

    public static synchronized void addObserver(AppwallRewardListener object) {
        if (object == null)
            throw new NullPointerException();
        if (objects.contains(object))
           throw new IllegalArgumentException("this listener is already added");
        objects.addElement(object);
    }

    public static synchronized void deleteObserver(AppwallRewardListener object) {
        if (!objects.contains(object))
            throw new IllegalArgumentException("this listener is not added");
        objects.removeElement(object);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = context.getSharedPreferences(SP_APP_INSTALLS, Context.MODE_PRIVATE);

        try {
            // The referrer request is queued on every broadcast, whether or not any parameters
            // were saved.
            sendToReferrer(context);

            String json = preferences.getString(Track.APP_INSTALL_PARAMS, "");

            // A missing payout reads as 0, and listeners are still notified with that 0.
            int payout = preferences.getInt(PAYOUT, 0);

            if (TextUtils.isEmpty(json)) {
                D.d(getClass().getSimpleName(), "serialized json is empty");
            } else {
                D.d(getClass().getSimpleName(), "json - " + json);

                Type typeOfHashMap = new TypeToken<Map<String, String>>(){}.getType();

                Gson gson = new GsonBuilder().create();
                Map<String, String> paramsMap = gson.fromJson(json, typeOfHashMap);

                // The data string is expected in the form package:<name>; a broadcast without data
                // makes getDataString return null, and the NullPointerException ends in the catch
                // below.
                String intentPackageName = intent.getDataString().replace("package:", "");

                // parseBoolean is true only for a case-insensitive "true"; a missing incentive key
                // gives false, so no reward is passed on.
                boolean isIncent = Boolean.parseBoolean(paramsMap.get("incentive"));

                if (!TextUtils.isEmpty(intentPackageName)) {
                    // it's our payout logic here
                    if (isIncent) {
                        // check package from current intent with (if is present) previous intent
                        String paramPackageName = paramsMap.get("package");

                        if (!TextUtils.isEmpty(paramPackageName)) {
                            // Example: with com.a saved and com.b installed, no payout is made,
                            // but the INSTALL event below is still sent.
                            if (paramPackageName.equals(intentPackageName)) {
                                notifyObservers(payout);
                            }
                        } else {
                            // send payout for any install
                            notifyObservers(payout);
                        }
                    }

                    if (!TextUtils.isEmpty(intentPackageName)) {
                        D.d(getClass().getSimpleName(), "sending package: " + intentPackageName);

                        // The installed package goes under "info", replacing any value with that
                        // key in the saved map.
                        paramsMap.put("info", intentPackageName);
                        Track.get(context).sendEvent(Track.EventType.INSTALL, paramsMap);

                        D.d(getClass().getSimpleName(), "cleaning old info");

                        SharedPreferences.Editor editor = preferences.edit();
                        // Blanking the JSON makes a later broadcast take the empty branch and skip
                        // both the payout and the event until prepareInstallEvent runs again.
                        editor.putString(Track.APP_INSTALL_PARAMS, "");
                        editor.commit();
                    }
                }
            }

        } catch (Exception e) {
            D.printStackTrace(getClass().getSimpleName(), e);
        }
    }

    /**
     * Sends the saved appwall click id and the device's ANDROID_ID as query parameters of a
     * background GET; a missing click id is sent as an empty value, and a failed ANDROID_ID lookup
     * as no_android_id.
     */
    private void sendToReferrer(Context context) {

        HashMap<String, String> params = new HashMap<>();

        SharedPreferences appwallPreferences = context.getSharedPreferences("APPWALL_PREFS", Context.MODE_PRIVATE);

        String click = appwallPreferences.getString("clickId", "");

        params.put("click", click);

        String android_id;

        try {
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            android_id = "no_android_id";
        }

        params.put("device_id", android_id);

        String url = "https://tracker.example:1628/install";

        String link = UrlBuilder.buildUri(url, params);

        Log.d(getClass().getSimpleName(), "linK: " + link);

        Executor.getInstance().execute(new ReferrerSenderTask(link));
    }

    private void notifyObservers(int payout) {
        Object[] arrLocal;

        synchronized (this) {
            // Clone the Vector of observers then unlock. This avoids
            // deadlock situations where one thread is trying to notify observers
            // (holding the object lock) and another thread tries to (un)register an
            // observer (waiting for the object lock, called from the observers update
            // method)
            arrLocal = objects.toArray();
        }

        // Walks the snapshot from the end, so the listener added last is notified first; because
        // the loop uses the copy, a listener may add or remove itself inside its callback.
        for (int i = arrLocal.length-1; i >= 0; i--)
            ((AppwallRewardListener)arrLocal[i]).onInstallOffer(payout);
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

                D.d(getClass().getSimpleName(), "install referrer sended: " + ans);

            } catch (Exception e) {
                D.printStackTrace(getClass().getSimpleName(), e);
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
