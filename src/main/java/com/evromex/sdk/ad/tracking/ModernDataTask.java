/*
 * Sends queued analytics hits to the beacon server and removes them from the store. run takes a
 * process-wide lock, reads every hit, and decodes each hit string back into parameters. It chooses
 * the server from the placement parameter and posts the parameters as a query string with an empty
 * body. Each hit gets up to five attempts and is deleted afterwards whether or not any attempt
 * succeeded. If the device is offline when a hit's turn comes, run stops, and that hit and the
 * rest stay queued for a later task.
 */
package com.evromex.sdk.ad.tracking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.evromex.sdk.ad.AdServerChooser;
import com.evromex.sdk.utils.D;
import com.evromex.sdk.utils.HttpsClient;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Although it extends Thread, it is handed to executors, so what matters is its run body.
 */
public class ModernDataTask extends Thread {

    private final Context context;
    private final AnalyticsStore store;

    public ModernDataTask(Context context) {
        this.context = context.getApplicationContext();
        store = ModernAnalyticsStore.get(context);
    }

    /**
     * Any state other than DISCONNECTED or DISCONNECTING counts as online, so CONNECTING passes;
     * with no active network the result is false.
     */
    public static boolean isInternetConnected(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        return info != null && info.getState() != NetworkInfo.State.DISCONNECTED && info.getState() != NetworkInfo.State.DISCONNECTING;
    }

    /**
     * Splits on "&" and then on "=". Pieces without "=" are dropped, and from "a=b=c" only "b" is
     * kept as the value of "a". Values are decoded, since the store keeps them URL-encoded.
     */
    private static Map<String, String> getParams(String hitString) {
        String[] pairs = TextUtils.split(hitString, "&");
        Map<String, String> result = new HashMap<>();
        for (String s : pairs) {
            String[] arr = TextUtils.split(s, "=");
            if (arr.length > 1) {
                result.put(arr[0], URLDecoder.decode(arr[1]));
            }
        }
        return result;
    }

    /**
     * A placement containing "f_game" selects the sdk02 prefix and any other placement the sdk01
     * prefix. Both use the default host from AdServerChooser with a fixed port and path.
     */
    private String getAnalyticsURL(String placement) {
        boolean isOld = placement.contains("f_game");
        StringBuilder hostUrl = new StringBuilder();
        if (isOld) {
            hostUrl.append("https://sdk02.");
        } else {
            hostUrl.append("https://sdk01.");
        }
        hostUrl.append(AdServerChooser.getDefaultHost()).append(":8890/beacon");
        return hostUrl.toString();
    }

    private synchronized String getServerAddress(String placement) {
        return getAnalyticsURL(placement);
    }

    @Override
    public void run() {
        // The class lock stops two tasks from sending and deleting the same hits at the same time,
        // even when they come from different executors.
        synchronized (ModernDataTask.class) {
            List<Hit> hits = store.getHits();

            if (hits != null) {
                D.d("Analytics", "Start work with hits, count = " + hits.size());

                for (Hit hit : hits) {

                    Map<String, String> params = getParams(hit.hitString);

                    String analyticUrl;
                    try {
                        String placement = params.get("placement");
                        // Hits without a placement are routed as "r_game", which selects the sdk01
                        // prefix.
                        if (TextUtils.isEmpty(placement)) {
                            placement = "r_game";
                        }
                        analyticUrl = getServerAddress(placement);
                    } catch (Exception e) {
                        e.printStackTrace();
                        analyticUrl = getAnalyticsURL("r_game");
                    }

                    Uri.Builder uriBuilder = Uri.parse(analyticUrl).buildUpon();

                    // Parameters are re-added in HashMap order and re-encoded by the URI builder,
                    // so their order can differ from the stored string.
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
                    }

                    Request.Builder requestBuilder = new Request.Builder()
                            .url(uriBuilder.build().toString());
                    // An empty body with no media type makes this a POST that carries all its data
                    // in the URL.
                    requestBuilder.post(RequestBody.create(null, ""));

                    D.d("Analytics", analyticUrl);
                    D.d("Analytics", hit.hitString);

                    // Connectivity is checked once per hit, before its attempts, and not again
                    // between attempts.
                    if (isInternetConnected(context)) {
                        D.d("Analytics", "internet connection is OK");
                        final long startTime = System.currentTimeMillis();

                        // Up to five attempts. A status below 300 ends the loop by zeroing
                        // retryCount; a failed status or a network error tries again.
                        int retryCount = 5;
                        // The hit is removed from the store whatever the outcome
                        try {
                            while (retryCount-- > 0) {
                                // The logged count is one lower than at the check, running from 4
                                // down to 0 over five attempts. After a success retryCount is 0,
                                // so the next check (0 > 0) ends the loop.
                                D.d("Analytics", "retryCount = " + retryCount);

                                try {
                                    // header replaces any earlier value, so repeated attempts
                                    // still send a single User-Agent.
                                    requestBuilder.header("User-Agent", System.getProperty("http.agent"));
                                    requestBuilder.removeHeader("Connection");

                                    String type = params.get("event");

                                    D.d("Analytics", "final executing");
                                    Response response =
                                            HttpsClient.getInstance(context).analyticsClient.newCall(requestBuilder.build()).execute();

                                    D.d("Analytics", "hit sended for " + (System.currentTimeMillis() - startTime) + "; type = " + type);

                                    int responseStatus = response.code();
                                    // The response is closed as soon as its code is read, because
                                    // its body is never used.
                                    response.close();
                                    if (responseStatus < 300) {
                                        retryCount = 0;
                                    }

                                } catch (NullPointerException e) {
                                    D.d("Analytics", "hit failed for " + (System.currentTimeMillis() - startTime));
                                } catch (Throwable throwable) {
                                    D.d("Analytics", "hit failed for " + (System.currentTimeMillis() - startTime));
                                    throwable.printStackTrace();
                                }
                            }
                        } finally {
                            D.d("Analytics", "remove hits");
                            // Hits are deleted one at a time, so hits the loop has not reached yet
                            // stay in the store.
                            store.deleteHits(Collections.singletonList(hit));
                        }
                    } else {
                        D.d("Analytics", "internet is not connected");
                        // Returning here leaves this hit and every later one in the store for the
                        // next task.
                        return;
                    }
                }

            }

        }
    }

}
