/*
 * Turns ad events into analytics hits and starts their delivery. getInstance creates one shared
 * tracker and, while no advertising id is known, starts a lookup for one. The enum form of
 * sendEvent fills in default and device parameters, waits for that lookup, and adds a device id.
 * It then posts one step to the main looper that stores the hit and queues a ModernDataTask on a
 * single-thread executor. Creating the tracker also queues a task, so hits left over from earlier
 * sessions get sent. The string form of sendEvent skips the defaults, the wait and the device id.
 */
package com.evromex.sdk.ad.tracking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evromex.sdk.utils.AdInfo;
import com.evromex.sdk.utils.D;
import com.evromex.sdk.utils.DeviceStat;
import com.evromex.sdk.utils.Executor;
import com.evromex.sdk.utils.FakeDeviceId;
import com.evromex.sdk.utils.GooglePlayServices;
import com.evromex.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ModernTracker {

    public enum TrackEvent {
        DOWNLOAD, CLICK, INSTALL, CONVERSION, IMPRESSION, ADPATH_CONV, TARGET_URL, OPEN_APPWALL, OPEN_TIMER, REQUEST
    }

    /**
     * With a single worker thread, queued delivery tasks run one after another.
     */
    private static ScheduledThreadPoolExecutor EXECUTOR = new ScheduledThreadPoolExecutor(1);
    private static ModernTracker trackerInstance = null;
    private final Context context;
    private final AnalyticsStore store;
    // Volatile: set by the lookup thread and polled by the sending threads.
    private static volatile String advertisingID;
    private static volatile boolean isAdvertisingIdLookupDone = false;

    private ModernTracker(Context context) {
        this.context = context.getApplicationContext();
        store = ModernAnalyticsStore.get(context);
        EXECUTOR.execute(new ModernDataTask(context));
    }

    public static synchronized ModernTracker getInstance(final Context context) {
        // Each call made while the id is still empty starts another lookup.
        // isAdvertisingIdLookupDone becomes true after a lookup finishes, even if it found no id.
        if (TextUtils.isEmpty(advertisingID)) {
            // The lookup is handed to Executor rather than run inline. A null AdInfo leaves the id
            // empty, and sendEvent then falls back to FakeDeviceId.
            Thread advertisingIdLoadTask = new Thread(new Runnable() {
                @Override
                public void run() {
                    AdInfo info = new GooglePlayServices(context).getInfo();
                    if (info != null) {
                        advertisingID = info.getAdvertisingId();
                    }
                    isAdvertisingIdLookupDone = true;
                }
            });
            Executor.getInstance().execute(advertisingIdLoadTask);
        }

        // The lookup starts before the instance is created, so a tracker exists only after some
        // lookup has begun; the wait in sendEvent depends on this.
        if (trackerInstance == null) {
            trackerInstance = new ModernTracker(context.getApplicationContext());
        }
        return trackerInstance;
    }

    public void sendEvent(final TrackEvent event, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        // The copy is taken now, so later changes to the caller's map never reach the hit, and the
        // caller's map is never written to.
        final Map<String, String> finalParams = new HashMap<>(params);
        Thread sendingDataTask = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each event type becomes a short code under "event", replacing any "event" the
                // caller passed; for example, REQUEST becomes "r" and IMPRESSION becomes "i".
                switch (event) {
                    case IMPRESSION: {
                        finalParams.put("event", "i");
                        break;
                    }
                    case REQUEST: {
                        finalParams.put("event", "r");
                        break;
                    }
                    case CONVERSION: {
                        finalParams.put("event", "cv");
                        break;
                    }
                    case CLICK: {
                            finalParams.put("event", "cl");
                        break;
                    }
                    case DOWNLOAD: {
                            finalParams.put("event", "d");
                        break;
                    }
                    case INSTALL: {
                            finalParams.put("event", "install");
                        break;
                    }
                    case ADPATH_CONV: {
                            finalParams.put("event", "adpath_conv");
                        break;
                    }
                    case TARGET_URL: {
                            finalParams.put("event", "target_url");
                        break;
                    }
                    case OPEN_APPWALL: {
                            finalParams.put("event", "open_appwall");
                        break;
                    }
                    case OPEN_TIMER: {
                            finalParams.put("event", "open_timer");
                        break;
                    }
                }
                // Defaults fill only missing or empty values, so caller-supplied market, ad_type,
                // created_date and campaign take precedence.
                if (TextUtils.isEmpty(finalParams.get("market"))) {
                    finalParams.put("market", StringUtils.getMarket(context));
                }
                if (TextUtils.isEmpty(finalParams.get("ad_type"))) {
                    finalParams.put("ad_type", StringUtils.getAdType(context));
                }
                if (TextUtils.isEmpty(finalParams.get("created_date"))) {
                    finalParams.put("created_date", StringUtils.getCreatedDateField(context));
                }
                if (TextUtils.isEmpty(finalParams.get("campaign"))) {
                    finalParams.put("campaign", StringUtils.getCampaignField(context));
                }
                // Device parameters are added last and overwrite any caller value with the same
                // key.
                finalParams.putAll(DeviceStat.getDeviceParams(context));

                // Wait until the advertising id lookup has finished
                while (!isAdvertisingIdLookupDone) {
                    try {
                        // Polls once a second. An interrupt is logged and the wait continues, so
                        // the thread leaves the loop only once the flag is set.
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // An empty id after the lookup means none was found, so the generated fallback id
                // is sent instead.
                if (!TextUtils.isEmpty(advertisingID)) {
                    finalParams.put("device_id", advertisingID);
                } else {
                    finalParams.put("device_id", FakeDeviceId.get(context));
                }

                // The store write and the delivery task are posted as one step, so the task is
                // queued only after this hit is in the database.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        store.putHit(finalParams);
                        D.d("Analytics", "executing hit");
                        EXECUTOR.execute(new ModernDataTask(context));
                    }
                });

                sendAdsEventToAppMetrics(event, finalParams);
            }
        });
        Executor.getInstance().execute(sendingDataTask);
    }

    private static void sendAdsEventToAppMetrics(TrackEvent event, Map<String, String> originalParam) {
        try {
            // Placements containing "f_game" return here. A missing placement throws inside the
            // try block and also returns.
            if (originalParam.get("placement").contains("f_game")) {
                return;
            }
        } catch (Throwable t) {
            D.printStackTrace("AppMetric", t);
            return;
        }

        switch (event) {
            default:
                break;
        }
    }

    private static Map<String, String> restricParamsToAppMetrics(Map<String, String> originalParam) {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("network", originalParam.get("network"));
        params.put("request_type", originalParam.get("request_type"));
        params.put("placement", originalParam.get("placement"));
        params.put("package", originalParam.get("info"));
        params.put("ad_place", originalParam.get("step"));
        params.put("market", originalParam.get("market"));
        params.put("ad_width", originalParam.get("ad_width"));
        params.put("ad_height", originalParam.get("ad_height"));
        params.put("incentive", originalParam.get("incentive"));
        return params;
    }

    /**
     * Unlike the enum form, this keeps the caller's event string as given, adds no defaults or
     * device id, and does not wait for the advertising id. params must not be null, because the
     * HashMap copy constructor throws on null.
     */
    public synchronized void sendEvent(String event, Map<String, String> params) {
        final Map<String, String> finalParams = new HashMap<>(params);
        finalParams.put("event", event);
        finalParams.putAll(DeviceStat.getDeviceParams(context));
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                store.putHit(finalParams);
                D.d("Analytics", "executing hit");
                EXECUTOR.execute(new ModernDataTask(context));
            }
        });
    }

}
