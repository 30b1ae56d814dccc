/*
 * Decides whether an identifier may run in debug mode and records each decision in private shared
 * preferences, where isLastPermitted reads it back. shouldDebug returns true at once when the
 * stored "p" flag is set. Otherwise it applies up to two gates in order. The first is a server
 * counter checked over HTTP, latched as "ddpermitted" once it passes. The second is a delay in
 * hours measured from a timestamp stored on the first gated call. Every path after the "p" check
 * stores its result under the identifier key.
 */
package com.evromex.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.evromex.sdk.ad.AdOptions;
import com.evromex.sdk.ad.AdParameters;
import com.evromex.sdk.ad.AdServerChooser;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class AdDebugServicePermitterImpl extends AdDebugServicePermitter {
    private final static String PREFERENCE_NAME = "com.adeco.adsdk.app.ivhas.PREFERENCE_NAME";
    private final Context context;
    private final SharedPreferences prefs;

    public AdDebugServicePermitterImpl(Context context) {
        super();
        this.context = context;
        // This field and the instance shouldDebug opens both name the same preference file, so
        // isLastPermitted sees what shouldDebug wrote.
        this.prefs = this.context.getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
    }

    @Override
    public boolean shouldDebug(final AdParameters adParams, final AdOptions adOptions, final String identifier) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME,
                Activity.MODE_PRIVATE);
        boolean persist = prefs.getBoolean("p", false);
        if (persist) {
            return true;
        }

        boolean permitted = true;

        // Attempt #1: Check debug counter.
        if (adOptions.getDd() != 0) {
            boolean ddPermitted = prefs.getBoolean("ddpermitted", false);
            if (!ddPermitted) {
                InputStream is = null;
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("aff", adParams.getAffId());
                    params.put("app", adParams.getAppKey());
                    params.put("package_name", context.getPackageName());
                    params.put("pub", adParams.getPublisherId());
                    params.put("market", adParams.getMarket());
                    String device_id = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                    params.put("device_id", device_id);
                    // The counter endpoint lives on the "dd." subdomain of the default ad host, on
                    // port 2000.
                    String ddUrl = "http://dd." + AdServerChooser.getDefaultHost() + ":2000/dd/counter";
                    String url = UrlBuilder.buildUri(ddUrl, params);
                    D.d("DebugPermitter", "url = " + url);
                    is = new URL(url).openStream();
                    String js = StreamUtils.streamToString(is);
                    JSONObject json = new JSONObject(js);
                    D.d("DebugPermitter", "json = " + json);
                    int d = json.getInt("d");
                    // Permits only when the option is strictly below the server's d. With option 3
                    // and server 5, the call passes and latches ddpermitted. With option 5 and
                    // server 5, it is denied without latching, so the next call asks the server
                    // again.
                    if (adOptions.getDd() < d) {
                        prefs.edit().putBoolean("ddpermitted", true).commit();
                    } else {
                        permitted = false;
                    }
                } catch (JSONException e) {
                    permitted = false;
                    D.d("DebugPermitter", "JSONException");
                } catch (MalformedURLException e) {
                    permitted = false;
                    D.d("DebugPermitter", "MalformedURLException");
                } catch (IOException e) {
                    permitted = false;
                    D.d("DebugPermitter", "IOException");
                } finally {
                    Close.safeClose(is);
                }
            }
        }

        // Attempt #2: Check for time restriction.
        final long time = prefs.getLong("time", 0);
        // Runs only if the counter gate did not deny. The first such call stores the current time
        // and denies. Later calls permit only once strictly more than getTd hours have passed.
        // With td 24, a timestamp 30 hours old passes, while exactly 24.0 hours is still denied.
        if (adOptions.getTd() != 0) {
            if (permitted) {
                if (time == 0) {
                    prefs.edit().putLong("time", System.currentTimeMillis()).commit();
                    permitted = false;
                } else if (time != 0) {
                    double hours = (System.currentTimeMillis() - time) / 1000.0 / 3600.0;
                    if (hours > adOptions.getTd()) {
                    } else {
                        permitted = false;
                    }
                }
            }
        }
        // Written with commit, so isLastPermitted reads the decision at once; a denial overwrites
        // an earlier grant for the same identifier.
        prefs.edit().putBoolean(identifier, permitted).commit();
        D.d("DebugPermitter", "shouldDebug = " + permitted);
        return permitted;
    }

    @Override
    public boolean isLastPermitted(String identifier) {
        return this.prefs.getBoolean(identifier, false);
    }


}
