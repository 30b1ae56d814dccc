/*
 * Stand-in for the outside ad network SDK (com.inappertising.ads), which no registry serves.
 * Fill: one GET per ad format to the stub ad server on the ad host; answers on the main thread.
 */
package com.inappertising.ads;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.evromex.sdk.ad.Ad;
import com.evromex.sdk.ad.AdParameters;
import com.evromex.sdk.ad.AdServerChooser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Fill {

    public interface Callback {
        /** fill is null when the server gave none (no answer, an error or an empty body). */
        void onFill(JSONObject fill, Ad ad);
    }

    /**
     * GET https://<ad host>/network/1.0/<format>.json?placement=...; the answer holds the network
     * that served it ("ad": {"network", "regs"}) beside the creative.
     */
    public static void load(final String format, final AdParameters params, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject fill = null;
                Ad ad = null;
                try {
                    Uri.Builder url = Uri.parse("https://" + AdServerChooser.getHost() + "/network/1.0/" + format + ".json").buildUpon();
                    if (params != null) {
                        url.appendQueryParameter("placement", params.getPlacementKey());
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url.build().toString()).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    if (connection.getResponseCode() == 200) {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                        in.close();
                        String body = out.toString("UTF-8").trim();
                        if (!body.isEmpty()) {
                            fill = new JSONObject(body);
                            ad = Ad.parse(fill.getJSONObject("ad"), 0, 50, format, false);
                        }
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    fill = null;
                }
                final JSONObject result = fill;
                final Ad resultAd = result == null ? null : ad;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFill(result, resultAd);
                    }
                });
            }
        }).start();
    }
}
