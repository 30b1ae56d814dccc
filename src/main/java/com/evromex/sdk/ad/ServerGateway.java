/*
 * Sends GET requests, with optional headers, through the mediators client of the shared
 * HttpsClient and returns the response body as a string. One instance per process is built lazily
 * from the application context, so callers may pass any Context.
 */
package com.evromex.sdk.ad;

import android.content.Context;

import com.evromex.sdk.utils.HttpsClient;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain GET requests (pixels, clicks) through the SDK's shared http client.
 */
public class ServerGateway {

    private static ServerGateway instance;
    private final Context context;

    private ServerGateway(Context context) {
        this.context = context;
    }

    public static synchronized ServerGateway getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context rather than the caller's means the singleton holds
            // on to no Activity.
            instance = new ServerGateway(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the answer's body; headers may be null.
     */
    public String sendGetRequest(String url, Map<String, String> headers) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        // try-with-resources closes the Response and frees its connection. A missing body gives ""
        // rather than null. The status code is not checked here, so the body comes back whatever
        // the status.
        try (Response response = HttpsClient.getInstance(context).mediatorsClient.newCall(builder.build()).execute()) {
            return response.body() == null ? "" : response.body().string();
        }
    }
}
