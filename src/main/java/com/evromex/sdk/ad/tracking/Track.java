/*
 * Keeps one process-wide tracker that passes ad events to a ModernTracker when one could be
 * created, and drops them quietly otherwise. Before an install, prepareInstallEvent saves the
 * event parameters as JSON in the shared preferences file that AppInstallReceiver reads when the
 * install broadcast arrives, so the parameters outlast the current screen.
 */
package com.evromex.sdk.ad.tracking;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evromex.sdk.receivers.AppInstallReceiver;
import com.evromex.sdk.utils.D;

import java.util.Map;

public class Track {
    private static final String TAG = "Tracking";
    /**
     * Preference key where prepareInstallEvent writes the JSON parameters; AppInstallReceiver
     * reads it and later blanks it.
     */
    public static final String APP_INSTALL_PARAMS = "adParametersDrawerContentView";
    private Context context;
    private ModernTracker trackService;
    private static Track instance;

    /**
     * If ModernTracker.getInstance throws anything, trackService stays null and both sendEvent
     * methods do nothing.
     */
    private Track(Context context) {
        this.context = context;
        try {
            trackService = ModernTracker.getInstance(context);
        } catch (Throwable t) {
            D.d(TAG, "No track service found");
        }
    }

    public static synchronized Track get(Context context) {
        if (instance == null) {
            // Only the first caller's context is used, and only as its application context; later
            // calls ignore their argument.
            instance = new Track(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Overwrites any parameters saved earlier; commit writes synchronously before returning.
     */
    public void prepareInstallEvent(Map<String, String> params) {
        SharedPreferences preferences = this.context.getSharedPreferences(AppInstallReceiver.SP_APP_INSTALLS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new GsonBuilder().create();
        String serialized = gson.toJson(params);

        editor.putString(APP_INSTALL_PARAMS, serialized);
        editor.commit();
    }

    public void sendEvent(EventType event, Map<String, String> params) {
        if (trackService != null) {
            ModernTracker.TrackEvent e = null;
            // Maps each of the six EventType values one to one onto ModernTracker.TrackEvent; a
            // null event makes the switch throw NullPointerException.
            switch (event) {
                case CLICK:
                    e = ModernTracker.TrackEvent.CLICK;
                    break;
                case IMPRESSION:
                    e = ModernTracker.TrackEvent.IMPRESSION;
                    break;
                case ADPATH_CONV:
                    e = ModernTracker.TrackEvent.ADPATH_CONV;
                    break;
                case TARGET_URL:
                    e = ModernTracker.TrackEvent.TARGET_URL;
                    break;
                case INSTALL:
                    e = ModernTracker.TrackEvent.INSTALL;
                    break;
                case REQUEST:
                    e = ModernTracker.TrackEvent.REQUEST;
                    break;
            }
            trackService.sendEvent(e, params);
        }
    }

    public void sendEvent(String event, Map<String, String> params) {
        if (trackService != null) {
            trackService.sendEvent(event, params);
        }
    }

    public enum EventType {
        CLICK, IMPRESSION, INSTALL, ADPATH_CONV, TARGET_URL, REQUEST
    }
}
