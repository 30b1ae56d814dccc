/*
 * Builds the query parameters for ad requests. The caller's ad parameters are merged with a fixed
 * set of app and device fields and an "event" of "r", and the result is either returned as a map
 * or appended to a base URL as encoded query parameters. The static adInfo cache is filled only by
 * getDeviceParams, and getCrossPromoParams and getDeviceId read it. Until a full request has been
 * built once, those two see no advertising info. The network helpers turn an Ad's name and
 * non-empty keys into "network" and numbered "reg" parameters.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evromex.sdk.ad.Ad;
import com.evromex.sdk.ad.AdParameters;

import java.util.HashMap;
import java.util.Map;

public class UrlBuilder {

    /**
     * Shared by all calls. If getInfo returns null it stays null, so the lookup is tried again on
     * the next getDeviceParams call.
     */
    protected static AdInfo adInfo = null;

    /**
     * Device fields are added after the ad parameters, so on a key clash the device value wins,
     * and "event" is always "r" whatever toUrlMap returned. This gives the same result as
     * buildUri(Context, String, AdParameters).
     */
    public static String buildOptRequestUrl(Context context, String baseUrl, AdParameters adParameters) {
        Map<String,String> paramsMap = adParameters.toUrlMap();
        paramsMap.putAll(getDeviceParams(context));
        paramsMap.put("event", "r");
        return buildUri(baseUrl, paramsMap);
    }

    /**
     * Holds the same entries as buildOptRequestUrl, left as a map instead of being encoded into a
     * URL.
     */
    public static Map<String, String> buildOptRequestUrlMap(Context context, AdParameters adParameters)
    {
        Map<String,String> paramsMap = adParameters.toUrlMap();
        paramsMap.putAll(getDeviceParams(context));
        paramsMap.put("event", "r");
        return paramsMap;
    }

    private static Map<String, String> getDeviceParams(Context context) {

        Map<String,String> deviceParams = new HashMap<String,String>();

        deviceParams.put("platform", "android");
        deviceParams.put("package", context.getPackageName());
        deviceParams.put("app_version", DeviceStat.retreiveAppVersion(context));
        deviceParams.put("carrier", DeviceStat.retreiveCarrier(context));
        deviceParams.put("os", DeviceStat.retreiveOsVersion());
        deviceParams.put("imei", DeviceStat.retreiveImei(context));
        deviceParams.put("odin", ODIN.getODIN1(context));
        deviceParams.put("mac", DeviceStat.retreiveMac(context));
        deviceParams.put("connectionType", ConnectionTypeUtil.getConnectionType(context));
        deviceParams.put("device_type", DeviceStat.retreiveDeviceType(context));
        deviceParams.put("device_model", DeviceStat.retreiveDeviceModel());
        deviceParams.put("device_manufacturer", DeviceStat.retreiveDeviceManufacturer());

        deviceParams.put("sdkname", DeviceStat.retriveSdkName());
        deviceParams.put("sdkversion", DeviceStat.retriveSdkVersion());

        deviceParams.put("mnc", DeviceStat.retreiveMNC(context));
        deviceParams.put("mcc", DeviceStat.retreiveMCC(context));

        // The advertising info lookup runs only while adInfo is null, so once it returns a value
        // it is not repeated.
        if (adInfo == null) {
            GooglePlayServices googlePlayServices=new GooglePlayServices(context);
            adInfo = googlePlayServices.getInfo();
        }

        // When no advertising info was obtained, the "dnt" key is left out rather than sent as
        // "0".
        if (adInfo != null) {
            deviceParams.put("dnt", adInfo.isLimitAdTrackingEnabled() ? "1" : "0");
        }
        // This is put after adInfo is filled, so getDeviceId can already use the advertising ID
        // fetched above.
        deviceParams.put("device_id", getDeviceId(context));
        return deviceParams;
    }

    /**
     * A smaller parameter set used for cross promotion. It reads adInfo but never fetches it, so
     * "dnt" is missing and device_id falls back until getDeviceParams has run. "incent" becomes
     * the text "true" or "false".
     */
    public static Map<String, String> getCrossPromoParams(Context context, AdParameters parameters) {
        Map<String, String> deviceParams = new HashMap<>();

        deviceParams.put("platform", "android");
        deviceParams.put("package", context.getPackageName());

        deviceParams.put("os", DeviceStat.retreiveOsVersion());
        deviceParams.put("connectionType", ConnectionTypeUtil.getConnectionType(context));
        deviceParams.put("carrier", DeviceStat.retreiveCarrier(context));
        deviceParams.put("app", parameters.getAppKey());
        deviceParams.put("incent", String.valueOf(parameters.isIncentive()));

        if (adInfo != null) {
            deviceParams.put("dnt", adInfo.isLimitAdTrackingEnabled() ? "1" : "0");
        }
        deviceParams.put("device_id", getDeviceId(context));
        return deviceParams;
    }

    /**
     * Returns the cached advertising ID only when it is non-null and non-empty; otherwise it falls
     * back to FakeDeviceId.get.
     */
    public static String getDeviceId(Context context) {
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getAdvertisingId())) {
            return adInfo.getAdvertisingId();
        }
        return FakeDeviceId.get(context);
    }

    /**
     * With a null map the url comes back unchanged. New parameters go after any query already in
     * url, and their order follows HashMap iteration, not insertion order.
     */
    public static String buildUri(String url, Map<String, String> map){
        String res=url;
        if(map!=null) {
            Uri.Builder builder = Uri.parse(url).buildUpon();

            for (Map.Entry<String, String> entry : map.entrySet()) {
                // A null value is still sent, as an empty parameter, rather than being dropped.
                // appendQueryParameter encodes the value.
                builder.appendQueryParameter(entry.getKey(), (entry.getValue() != null) ? entry.getValue() : "");
            }
            res=builder.build().toString();
        }
        return res;
    }

    public static String buildUri(Context context, String baseUrl, AdParameters adParameters) {
        Map<String,String> paramsMap = adParameters.toUrlMap();
        paramsMap.putAll(getDeviceParams(context));
        paramsMap.put("event", "r");
        return buildUri(baseUrl, paramsMap);
    }

    /**
     * Keys are numbered from 1 by position, and an empty key is skipped without renumbering the
     * rest. For example, keys ["a", "", "c"] give reg1=a and reg3=c.
     */
    public static String buildFRequestUrl(String baseUrl, Ad ad) {

        Uri.Builder builder=Uri.parse(baseUrl).buildUpon();

        builder.appendQueryParameter("network", ad.getName());
        for(int i=0;i<ad.getKeys().size();i++){
            if(!TextUtils.isEmpty(ad.getKey(i))) builder.appendQueryParameter("reg"+(i+1), ad.getKey(i));
        }
        return builder.build().toString();
    }


    /**
     * Same "network" and "reg" numbering as buildFRequestUrl, returned as a map.
     */
    public static Map<String, String> buildNetworkUrlMap(Ad ad)
    {
        Map<String, String> map = new HashMap<>();
        map.put("network", ad.getName());
        for (int i = 0; i < ad.getKeys().size(); i++)
        {
            if (!TextUtils.isEmpty(ad.getKey(i))) map.put("reg" + (i + 1), ad.getKey(i));
        }
        return map;
    }

}
