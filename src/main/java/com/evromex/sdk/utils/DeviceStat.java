/*
 * Collects device, app and network facts into a string map for requests. getDeviceParams builds
 * the fixed part once per process under the class lock and caches it as an unmodifiable map. Each
 * call then copies that cache and adds the current connection type before returning a new
 * unmodifiable map. Most retreive helpers catch failures from platform services and return null or
 * an empty string instead of throwing.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DeviceStat {

    /**
     * Stays null until the first getDeviceParams call and is never rebuilt, so values such as
     * carrier or MAC keep whatever they were on that first call.
     */
    private static Map<String, String> deviceParams = null;

    /**
     * Static and synchronized, so concurrent first calls build the cache only once.
     */
    public synchronized static Map<String, String> getDeviceParams(final Context ctx) {
        if (deviceParams == null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("platform", "android");
            params.put("package", ctx.getPackageName());
            // A failure while reading display data is ignored; screen keys already put are kept,
            // and the remaining keys are still added.
            try {
                final DisplayMetrics displayM = ctx.getResources().getDisplayMetrics();
                params.put("density", Float.toString(displayM.density));


                final WindowManager wm = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE));
                final Display display = wm.getDefaultDisplay();
                // From API 17 the real size includes system bars. Width is always stored as the
                // shorter side, so a landscape reading of 1920x1080 becomes width 1080 and height
                // 1920.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Point size = new Point();
                    display.getRealSize(size);

                    if (size.x < size.y) {
                        params.put("screen_width", Integer.toString(size.x));
                        params.put("screen_height", Integer.toString(size.y));
                    } else {
                        params.put("screen_width", Integer.toString(size.y));
                        params.put("screen_height", Integer.toString(size.x));
                    }
                } else {
                    int w = displayM.widthPixels;
                    int h = displayM.heightPixels;
                    if (w < h) {
                        params.put("screen_width", Integer.toString(w));
                        params.put("screen_height", Integer.toString(h));
                    } else {
                        params.put("screen_width", Integer.toString(h));
                        params.put("screen_height", Integer.toString(w));
                    }
                }


                // Unlike the screen size, the app size is not reordered, so it follows the
                // orientation that was current on the first call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    Point size = new Point();
                    display.getSize(size);
                    params.put("app_width", Integer.toString(size.x));
                    params.put("app_height", Integer.toString(size.y));
                } else {
                    int width = displayM.widthPixels;
                    int height = displayM.heightPixels;
                    params.put("app_width", Integer.toString(width));
                    params.put("app_height", Integer.toString(height));
                }
            } catch (Throwable thr) {

            }

            // Helpers may return null; HashMap accepts null values, so those keys are present but
            // map to null.
            params.put("app_version", retreiveAppVersion(ctx));

            params.put("carrier", retreiveCarrier(ctx));
            params.put("os", retreiveOsVersion());
            params.put("imei", retreiveImei(ctx));
            params.put("odin", ODIN.getODIN1(ctx));
            params.put("mac", retreiveMac(ctx));
            params.put("sdkname", retriveSdkName());
            params.put("sdkversion", retriveSdkVersion());

            params.put("mnc", retreiveMNC(ctx));
            params.put("mcc", retreiveMCC(ctx));
            params.put("device_manufacturer", retreiveDeviceManufacturer());
            params.put("device_model", retreiveDeviceModel());
            // The cached map is unmodifiable, and callers only ever receive the copies built
            // below.
            deviceParams = Collections.unmodifiableMap(params);
        }
        // The connection type can change while the process runs, so it is read on every call.
        Map<String, String> params = new HashMap<String, String>(deviceParams);
        params.put("connectionType", ConnectionTypeUtil.getConnectionType(ctx));
        return Collections.unmodifiableMap(params);
    }

    public static String retreiveCarrier(final Context context) {
        String result = null;
        try {
            final TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            result = manager.getNetworkOperatorName();
        } catch (Throwable e) {

        }
        return result;
    }

    public static String retreiveAppVersion(final Context context) {
        String fVersionName = null;
        try {
            // An app_version string resource takes priority; the package versionName is read only
            // when that resource lookup throws.
            fVersionName = context.getString(ResourceHelper.getResource("app_version", "string", context));
        } catch (Exception e) {
            D.d("AnalyticsException", "there is no app version in strings.xml");
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                fVersionName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException nnfe) {

            }
        }
        // Stays null if both the resource and the package lookup fail.
        return fVersionName;
    }

    public static String retreiveOsVersion() {
        return Integer.toString(android.os.Build.VERSION.SDK_INT);
    }

    public static String retreiveImei(final Context context) {
        String result = null;
        try {
            final TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Returns null when the service is missing or the call throws, for example when the
            // phone-state permission is not granted.
            result = manager.getDeviceId();
        } catch (Throwable e) {

        }
        return result;
    }

    public static String retreiveMac(final Context context) {
        String result = null;
        try {
            final WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo info = manager.getConnectionInfo();
            result = info.getMacAddress();
        } catch (Throwable e) {

        }
        return result;
    }

    public static boolean isTablet(final Context context) {
        // Masks the size bits of screenLayout; both large and xlarge count as tablet, because
        // XLARGE is numerically above LARGE.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String retreiveDeviceType(Context context) {
        return isTablet(context) ? "tablet" : "phone";
    }

    public static String retreiveDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String retreiveDeviceManufacturer() {
        return android.os.Build.MANUFACTURER;
    }


    public static String retreiveMNC(Context context) {
        try {
            TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tel.getNetworkOperator();
            // The operator string is the MCC followed by the MNC. The MNC is taken from the fourth
            // character on, and only when the string is at least 5 characters long, so "310260"
            // gives "260" and "31026" gives "26".
            if (networkOperator != null && networkOperator.length() > 4) {
                return networkOperator.substring(3);
            }
        } catch (Exception e) {
            D.e("DeviceStat", Log.getStackTraceString(e));
        }
        return "";
    }

    public static String retreiveMCC(Context context) {
        try {
            TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tel.getNetworkOperator();
            // The MCC is the first three characters, so "310260" gives "310". A one- or
            // two-character operator makes substring throw; the error is caught and logged, and ""
            // is returned.
            if (networkOperator != null && networkOperator.length() > 0) {
                return networkOperator.substring(0, 3);
            }
        } catch (Exception e) {
            D.e("DeviceStat", Log.getStackTraceString(e));
        }
        return "";
    }

    public static String retriveSdkVersion() {
        // Sent as "sdkversion" in every map that getDeviceParams builds.
        return "2.100.0";
    }

    public static String retriveSdkName() {
        return "com.evromex.sdk";
    }
}
