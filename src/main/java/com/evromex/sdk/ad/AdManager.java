package com.evromex.sdk.ad;

import android.content.Context;
import android.text.TextUtils;

import com.evromex.sdk.utils.HttpsClient;
import com.evromex.sdk.utils.ServerCommunicationException;
import com.evromex.sdk.utils.UrlBuilder;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the offer wall from the ad server.
 */
public class AdManager {

    private static final String CROSS_PROMO_ROUTE = "/crosspromo/1.0/appwall.json";

    /**
     * When set (D.setHardcodeUrl / setHardcodeUrlJSON), these replace the ad server's options and
     * offer wall addresses.
     */
    public static String hardcodeUrl;
    public static String hardcodeUrlJSON;

    private static AdManager instance;
    private final Context context;

    private AdManager(Context context) {
        this.context = context;
    }

    public static synchronized AdManager get(Context context) {
        if (instance == null) {
            instance = new AdManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the offer wall JSON ("global_opt", "campaings"). Runs the request on the calling
     * thread.
     */
    public String loadCrossPromoSync(AdParameters parameters) throws ServerCommunicationException {
        String baseUrl = hardcodeUrlJSON != null ? hardcodeUrlJSON : "https://" + AdServerChooser.getHost() + CROSS_PROMO_ROUTE;
        return loadSync(UrlBuilder.buildUri(baseUrl, UrlBuilder.getCrossPromoParams(context, parameters)));
    }

    /**
     * GET url on the calling thread; returns the body. A failed status, an empty body or no
     * answer throws, with the matching code.
     */
    public String loadSync(String url) throws ServerCommunicationException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = HttpsClient.getInstance(context).requestClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new ServerCommunicationException(ServerCommunicationException.ERROR_CODE_HTTP_PROTOCOL_ERROR, response.code());
            }
            String body = response.body() == null ? null : response.body().string();
            if (TextUtils.isEmpty(body)) {
                throw new ServerCommunicationException(ServerCommunicationException.ERROR_NO_CONTENT);
            }
            return body;
        } catch (IOException e) {
            throw new ServerCommunicationException(ServerCommunicationException.ERROR_CODE_INTERNET, e);
        }
    }
}
