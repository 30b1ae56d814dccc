/*
 * Turns an offer-wall JSON response into an AppwallActivity.JsonHolder whose items are AppwallItem
 * objects, one per campaign that survives parsing. getAppWallList reads every field through the
 * private getString, getDouble and getInt readers, which turn a missing key into an empty string
 * or zero. It also scales coin rewards when incentivised and asks PackageHelper whether each
 * offer's package is installed. promoTexts supplies a random title whenever a campaign has none.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evromex.sdk.ad.Ad;
import com.evromex.sdk.models.AppwallItem;
import com.evromex.sdk.ui.AppwallActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferWallUtils {

    /**
     * Fallback titles: one is picked at random for any campaign whose "title" is missing or empty.
     */
    private static String[] promoTexts = new String[]{"App Of The Day!",
            "App Of The Day 100% Free!",
            "Best Free Applications Here",
            "Install App Of The Day!"};

    /**
     * Reads the "global_opt" title, when there is one, and each entry of "campaings" into the
     * returned holder. An entry that fails to parse is logged and skipped, and the rest still load.
     * If the root cannot be parsed, the holder comes back with an empty item list. Entries whose
     * package is already installed on the device are left out.
     */
    public static AppwallActivity.JsonHolder getAppWallList(String json, Ad ad, Context mContext, boolean isIncent, double incentFactor) {
        List<AppwallItem> appwalls = new ArrayList<AppwallItem>();
        AppwallActivity.JsonHolder holder = new AppwallActivity.JsonHolder();
        try {
            final JSONObject rootObject = new JSONObject(json);
            JSONObject opts = rootObject.optJSONObject("global_opt");
            if (opts != null) {
                String title = getString(opts, "title");
                holder.setTitle(title);
            }
            // getJSONArray throws when "campaings" is absent or is not an array, which jumps to
            // the outer catch; a title already set from "global_opt" stays on the holder.
            final JSONArray jsonArray = rootObject.getJSONArray("campaings");
            JSONObject jsonObject = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                    AppwallItem appwall = new AppwallItem();
                    // With a null ad the item keeps whatever ad AppwallItem starts with.
                    if (ad != null) {
                        appwall.setAd(ad);
                    }
                    String title = getString(jsonObject, "title");
                    if (TextUtils.isEmpty(title)) {
                        Random random = new Random();
                        title = promoTexts[random.nextInt(promoTexts.length)];
                    }
                    appwall.setTitle(title);
                    appwall.setIcon(getString(jsonObject, "icon"));
                    appwall.setLink(getString(jsonObject, "link"));
                    appwall.setPackageName(getString(jsonObject, "packagename"));
                    // The same "task_description" value fills both the description and the task
                    // description.
                    appwall.setDescription(getString(jsonObject, "task_description"));
                    appwall.setTaskType(getString(jsonObject, "task_type"));
                    appwall.setTaskDescription(getString(jsonObject, "task_description"));
                    appwall.setType(getString(jsonObject, "type"));
                    // A payout that is not numeric text throws NumberFormatException, so the inner
                    // catch drops this whole entry.
                    final double payout = getDouble(jsonObject, "payout");
                    appwall.setPayout(payout);
                    if (isIncent) {
                        // The cast truncates toward zero, e.g. coins 25 with incentFactor 2.0
                        // gives 25 * 2.0 / 10 = 5.0, so 5; coins 3 with factor 1.0 gives 0.3, so
                        // 0, which the next check raises to 1.
                        int incent = (int) ((getInt(jsonObject, "coins") * incentFactor / 10));
                        if (incent == 0) {
                            incent = 1;
                        }
                        appwall.setCoins(incent);
                    }
                    // "clicks" present but not an array throws and drops the entry; an absent key
                    // leaves the item's click list unset rather than empty.
                    if (jsonObject.has("clicks")) {
                        List<String> clicksList = new ArrayList<String>();
                        final JSONArray beaconsArray = jsonObject.getJSONArray("clicks");
                        for (int j = 0; j < beaconsArray.length(); j++) {
                            final String temp = beaconsArray.getString(j);
                            if (!TextUtils.isEmpty(temp)) {
                                clicksList.add(temp);
                            }
                        }
                        appwall.setClicks(clicksList);
                    }
                    if (jsonObject.has("tracking_pixel")) {
                        List<String> trackingPixelsList = new ArrayList<String>();
                        final JSONArray beaconsArray = jsonObject.getJSONArray("tracking_pixel");
                        for (int j = 0; j < beaconsArray.length(); j++) {
                            final String tempString = beaconsArray.getString(j);
                            if (!TextUtils.isEmpty(tempString)) {
                                trackingPixelsList.add(tempString);
                            }
                        }
                        appwall.setTrackingPixels(trackingPixelsList);
                    }
                    // isPackageExists returns false for an empty package name, so entries without
                    // "packagename" are always kept.
                    if (!PackageHelper.isPackageExists(appwall.getPackageName(), mContext)) {
                        appwalls.add(appwall);
                        D.d("AppWall",
                                "item - "
                                        + appwall);
                    }
                } catch (Exception e) {
                    D.printStackTrace("OfferWallUtils", e);
                }
            }
        } catch (Exception e) {
            // Reached only for failures outside the per-entry loop; items collected so far are
            // still placed on the holder below.
            D.printStackTrace("OfferWallUtils", e);
        }
        holder.setAppwallItems(appwalls);
        return holder;
    }

    /**
     * Any JSON value goes through toString, so a number such as 5 comes back as the text "5".
     */
    private static String getString(JSONObject object, String key) throws JSONException {
        return !object.has(key) ? "" : object.get(key) == null ? "" : object.get(key).toString();
    }

    private static double getDouble(JSONObject object, String key) throws JSONException {
        // Parses the value's text, so both 1.5 and "1.5" give 1.5; non-numeric text throws
        // NumberFormatException to the caller.
        return !object.has(key) ? 0 : object.get(key) == null ? 0d : Double.valueOf(object.get(key).toString());
    }

    private static int getInt(JSONObject object, String key) throws JSONException {
        // Integer.valueOf accepts "7" or 7 but throws NumberFormatException for 7.5, which drops
        // the whole entry in getAppWallList.
        return !object.has(key) ? 0 : object.get(key) == null ? 0 : Integer.valueOf(object.get(key).toString());
    }

}
