/*
 * Holds a static pool of native ads loaded through the ad SDK, keeping each ad's JSON in ads and
 * its SDK Ad in adRegs at the same index. setActivity must run first, because loading, tracking
 * and opening links all use the stored activity. refresh appends ads with new titles and sets
 * state, and get rotates currentPosition through the pool. click reports a click and opens the
 * ad's url, and itVisible fires the ad's beacon pixels and reports an impression.
 */
package galrilio.fnaf.sisterlocation.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.inappertising.ads.SDKManager;
import com.evromex.sdk.ad.AdParameters;
import com.evromex.sdk.ad.AdParametersBuilder;
import com.evromex.sdk.ad.AdSize;
import com.evromex.sdk.ad.Ad;
import com.inappertising.ads.net.tasks.NativeAdOptTask;
import com.evromex.sdk.ad.tracking.ModernTracker;
import com.evromex.sdk.ad.tracking.Track;
import com.evromex.sdk.utils.PixelLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Native {

    /**
     * Index i here and in adRegs describe the same ad, since refresh adds to both together.
     */
    public static ArrayList<JSONObject> ads = new ArrayList<JSONObject>();

    private static ArrayList<Ad> adRegs = new ArrayList<Ad>();

    public static int currentPosition = 0;

    /**
     * -1 before any successful load and after a failed or unparsable one, even when ads from
     * earlier loads remain; 0 after a parsed response.
     */
    public static int state = -1;

    public static void refresh() {
        // A call made while a load is running does nothing; both callbacks clear the flag.
        if (!refreshInProgress) {
            refreshInProgress = true;
            SDKManager.loadNativeAds(activity, new NativeAdOptTask.NativeAdListener() {
                @Override
                public void onOptionLoaded(String response, Ad ad) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            // An element that is not an object or lacks a title stops the loop
                            // through the Throwable catch, keeping the ads added so far and
                            // setting state to -1.
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            String name = obj.getString("title");
                            // Titles already seen are skipped, except while ads is empty; names is
                            // never cleared, so titles from earlier responses stay excluded.
                            if (
                                    !names.contains(name)
                                            || ads.size() == 0) {
                                names.add(name);
                                ads.add(obj);
                                // Every ad from one response is paired with the same Ad object
                                // from this callback.
                                adRegs.add(ad);
                            }

                        }
                        state = 0;

                    } catch (Throwable e) {
                        e.printStackTrace();
                        state = -1;
                    }
                    refreshInProgress = false;

                }

                @Override
                public void onOptionLoadFailed(String s) {
                    state = -1;
                    refreshInProgress = false;
                }
            }, AdSize.DEFAULT, false);
        }
    }

    private static boolean refreshInProgress = false;

    public static int total() {
        return ads == null ? 0 : ads.size();
    }

    public static boolean isInitialized() {
        return 0 == state;
    }

    public static JSONObject get() {
        // Advances before reading. With three ads, successive calls return indexes 1, 2, 0, 1;
        // with one ad, each call returns index 0; an empty pool gives a new empty object.
        getPosition();
        return ads == null || ads.size() == 0 ?
                new JSONObject() : ads
                .get(currentPosition);
    }

    private static List<Integer> positionsToShow = new
            ArrayList<>();



    /**
     * Example: 3 ads and positionsForNative 6 give [6, 12, 18], and with shifted true they give
     * [7, 13, 19]. Every call returns the same shared list, so a later call changes the list
     * returned earlier.
     */
    public static List<Integer>
    positionsToShow(int positionsForNative, boolean shifted) {
        // Cleared first, so the result has one entry per ad now in ads; an empty pool gives an
        // empty list.
        positionsToShow.clear();
        for (int i = 0; i < ads.size(); i++) {
            if (!shifted) {
                positionsToShow.add((i + 1) * positionsForNative);
            } else {
                positionsToShow.add(((i + 1) * positionsForNative) + 1);
            }
        }
        return positionsToShow;
    }

    public static List<Integer>
    positionsToShow(int positionsForNative) {
        positionsToShow.clear();
        for (int i = 0; i < ads.size(); i++) {
            positionsToShow.add((i + 1) * positionsForNative);
        }
        return positionsToShow;
    }


    private static Activity activity;

    private static ArrayList<String> names = new ArrayList<>();

    private static void getPosition() {
        ++currentPosition;
        if (currentPosition >= ads.size()) {
            currentPosition = 0;
        }
    }

    public static int current() {
        return currentPosition;
    }

    /**
     * Reports the click for the ad at currentPosition, then opens its url. Each step has its own
     * catch, so a failed report still opens the link. The intent needs FLAG_ACTIVITY_NEW_TASK
     * because it is started from the application context.
     */
    public static void click() {

        try {
            Native.forceSendClick(
                    adRegs.get(currentPosition),
                    AdParametersBuilder.createTypicalBuilder(activity, "nr_game").build(), "native"
            );
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse
                    (ads.get(currentPosition).getString("url")));
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.getApplicationContext().startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fires every url in ad i's beacons array, then sends its impression; a missing beacons array
     * skips only the pixels, since each step is caught separately.
     */
    public


    static void itVisible(int i) {
        try {
            JSONArray jsonArray = ads.get(i).getJSONArray("beacons");
            List<String> list = new ArrayList<String>();
            for (int k = 0; k < jsonArray.length(); ++k) {
                list.add(jsonArray.getString(k));
            }
            PixelLoader.loadPixels(list, activity);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            Native.forceSendImpression(
                    adRegs.get(i),
                    AdParametersBuilder.createTypicalBuilder(activity, "nr_game").build(), "native"
            );
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Sends a click event with the ad parameters plus the ad's network and reg keys, then hands
     * the same map to prepareInstallEvent.
     */
    public static void
    forceSendClick(Ad ad,
                   AdParameters adParameters,
                   String requestType) {
        Map<String, String> params = adParameters.toMap();
        Native.addRegParams(params, ad, requestType);
        ModernTracker.getInstance(activity).sendEvent(
                ModernTracker.TrackEvent.CLICK, params);
        Track.get(activity).prepareInstallEvent(params);
    }

    /**
     * Mutates params in place: it adds network and request_type, then each ad key as reg1, reg2
     * and so on, so keys [a, b] give reg1=a and reg2=b. A null ad or map leaves it unchanged.
     */
    public static void
    addRegParams(Map<String, String> params, Ad ad, String requestType) {
        if (ad != null && params != null) {
            params.put("network", ad.getName());
            params.put("request_type", requestType);
            int i = 1;
            for (String key : ad.getKeys()) {
                params.put("reg" + (i++), key);
            }
        }
    }

    /**
     * Builds the same params as forceSendClick, but sends an impression event and no install
     * event.
     */
    public static void
    forceSendImpression(Ad ad,
                        AdParameters adParameters,
                        String requestType) {
        Map<String, String> params = adParameters.toMap();
        Native.addRegParams(params, ad, requestType);
        ModernTracker.getInstance(activity).sendEvent(
                ModernTracker.TrackEvent.IMPRESSION, params);
    }

    public static void setActivity(Activity activity) {
        Native.activity = activity;
    }
}
