package com.evromex.sdk.utils;

import android.app.Activity;
import android.content.Context;

import com.evromex.sdk.listeners.OnShowMarketListener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class RedirectURL {

    private static final int MAX_REDIRECTS = 20;

    private String resultUrl = null;
    private OnShowMarketListener mOnShowMarket;
    private Future longRunningTaskFuture;

    /**
     * Each call runs on a new single-thread executor, shut down once the task is submitted. The
     * context must be an Activity, because the task posts back through runOnUiThread. The show
     * listener must be set before exec. It fires once, from the background thread, and is then
     * cleared.
     */
    public void exec(final Context context, final String strUrl) {

        ExecutorService threadPoolExecutor = Executors.newSingleThreadExecutor();
        Runnable longRunningTask = new Runnable() {
            @Override
            public void run() {
                // Seeded with the start URL, so a page without redirects reports the URL it was
                // given.
                resultUrl = strUrl;
                try {
                    URL url = new URL(strUrl);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setInstanceFollowRedirects(false);
                    httpURLConnection.connect();
                    // At most MAX_REDIRECTS hops, so redirects that form a cycle end too.
                    int hops = 0;
                    while (httpURLConnection != null && httpURLConnection.getHeaderField("Location") != null && hops++ < MAX_REDIRECTS) {
                        String rightUrl = httpURLConnection.getHeaderField("Location");
                        resultUrl = rightUrl;
                        if (!rightUrl.contains("market://")) {
                            URL nextUrl = new URL(rightUrl);
                            httpURLConnection.disconnect();
                            httpURLConnection = (HttpURLConnection) nextUrl.openConnection();
                            httpURLConnection.setInstanceFollowRedirects(false);
                            httpURLConnection.connect();
                        } else {
                            break;
                        }
                    }
                    httpURLConnection.disconnect();
                } catch (final Exception e) {
                    // On any error the result falls back to the start URL, and any partial
                    // redirect chain is discarded.
                    resultUrl = strUrl;
                    D.printStackTrace("Redirect", e);
                }
                mOnShowMarket.show();
                mOnShowMarket = null;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        longRunningTaskFuture.cancel(true);
                    }
                });
            }
        };
        longRunningTaskFuture = threadPoolExecutor.submit(longRunningTask);
        // Runs the task, then lets its thread end.
        threadPoolExecutor.shutdown();
    }

    /**
     * Holds the final URL only after the show listener has fired.
     */
    public String getResultUrl() {
        return resultUrl;
    }

    public void setResultUrl(String url) {
        resultUrl = url;
    }

    public void setShowListener(OnShowMarketListener onShowMarket) {
        this.mOnShowMarket = onShowMarket;
    }

    /**
     * Requires exec to have been called first; otherwise the future is null.
     */
    public void destroyThread() {
        longRunningTaskFuture.cancel(true);
    }

}
