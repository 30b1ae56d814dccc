/*
 * Builds three OkHttp clients once per process and shares them through a lazily created singleton.
 * analyticsClient and mediatorsClient keep a pool of 20 idle connections for 5 minutes;
 * requestClient keeps 100 for 1 minute. All three use the platform default trust store, follow
 * redirects, and retry on connection failure. clearInstance drops the singleton, so the next
 * getInstance builds new clients.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.util.Log;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class HttpsClient {

    private static volatile HttpsClient instance;

    public synchronized static HttpsClient getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpsClient.class) {
                if (instance == null) {
                    // Only the application context is passed on, so the singleton holds no
                    // reference to an Activity.
                    instance = new HttpsClient(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public synchronized static void clearInstance() {
        instance = null;
    }

    /**
     * 60 * 1000 = 60000 ms; this value is applied as the connect timeout.
     */
    private static final int SO_TIMEOUT = 60 * 1000;
    private static final int CONNECTION_TIMEOUT = 30 * 1000;

    /**
     * Any of these fields can be null, because createClient returns null when setup throws.
     */
    public final OkHttpClient mediatorsClient;
    public final OkHttpClient analyticsClient;
    public final OkHttpClient requestClient;

    private HttpsClient(Context context) {
        analyticsClient = OkHttpClientFactory.createClient(false);
        mediatorsClient = OkHttpClientFactory.createClient(false);
        requestClient = OkHttpClientFactory.createClient(true);
    }

    private static class OkHttpClientFactory {

        private static OkHttpClient createClient(boolean largePool) {
            OkHttpClient newClient = null;
            try {
                // platform default trust store
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default CA certificates.
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] xtmArray = trustManagerFactory.getTrustManagers();
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, xtmArray, new SecureRandom());
                SSLSocketFactory certificateSocketFactory = sslContext.getSocketFactory();

                OkHttpClient.Builder newBuilder = new OkHttpClient.Builder();
                // OkHttp needs the trust manager alongside the socket factory; the first manager
                // from the default factory is cast to X509TrustManager.
                newBuilder.sslSocketFactory(certificateSocketFactory, (X509TrustManager) xtmArray[0]);
                newBuilder.followRedirects(true);
                newBuilder.followSslRedirects(true);
                newBuilder.connectTimeout(SO_TIMEOUT, TimeUnit.MILLISECONDS);
                newBuilder.retryOnConnectionFailure(true);
                // ConnectionPool takes the maximum number of idle connections and how long each is
                // kept alive.
                if (largePool) {
                    newBuilder.connectionPool(new ConnectionPool(100, 1, TimeUnit.MINUTES));
                } else {
                    newBuilder.connectionPool(new ConnectionPool(20, 5, TimeUnit.MINUTES));
                }
                newClient = newBuilder.build();
            } catch (Throwable e) {
                Log.e("HttpsClient", Log.getStackTraceString(e));
            }

            return newClient;
        }
    }
}
