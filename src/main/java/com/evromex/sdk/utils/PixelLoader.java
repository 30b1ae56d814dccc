/*
 * Sends tracking-pixel GET requests off the calling thread. Each overload queues one Runnable on
 * the shared Executor. That Runnable sends the non-empty URLs in order through ServerGateway and
 * ignores the responses. A URL that fails is logged, and the remaining ones are still sent.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evromex.sdk.ad.ServerGateway;

import java.util.List;

public class PixelLoader {

    public static void loadPixels(final Uri[] uris, final Context context) {
        // Null or empty input returns without queueing any task.
        if (uris == null || uris.length == 0) {
            return;
        }

        Executor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (Uri uri : uris) {
                    // A null element throws here, outside the try, which ends the loop and skips
                    // the remaining URIs.
                    if (!TextUtils.isEmpty(uri.toString())) {
                        try {
                            ServerGateway gateway = ServerGateway.getInstance(context);
                            gateway.sendGetRequest(uri.toString(), null);
                            D.d("PixelLoader", "pixel is loaded");
                        } catch (Exception e) {
                            D.printStackTrace("PixelLoader", e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same flow as the Uri overload, but here null strings are skipped by the isEmpty check
     * instead of throwing.
     */
    public static void loadPixels(final List<String> uris, final Context context) {
        if (uris == null || uris.size() == 0) {
            return;
        }

        Executor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (String uri : uris) {
                    if (!TextUtils.isEmpty(uri)) {
                        try {
                            ServerGateway.getInstance(context).sendGetRequest(uri, null);
                            D.d("PixelLoader", "pixel is loaded");
                        } catch (Exception e) {
                            D.printStackTrace("PixelLoader", e);
                        }
                    }
                }
            }
        });
    }
}
