/*
 * Helpers over a caller-supplied SharedPreferences. Doubles are kept as strings. putString pairs
 * each value with the time it was written, which the expiring getString reads back.
 */
package com.evromex.sdk.utils;

import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    public static double getDouble(SharedPreferences sp, String key, double defaultDouble) {
        double result;
        try {
            // A missing key gives null, so Double.valueOf throws NullPointerException; text such
            // as "abc" throws NumberFormatException, and both fall back to defaultDouble.
            result =  Double.valueOf(sp.getString(key, null));
        } catch (NumberFormatException e) {
            result = defaultDouble;
        } catch (NullPointerException e) {
            result = defaultDouble;
        }
        return result;
    }

    public static void putDouble(SharedPreferences sp, String key, double value) {
        // Double.toString produces text that Double.valueOf reads back to the same value.
        sp.edit().putString(key, Double.toString(value)).commit();
    }

    public static void putString(SharedPreferences sp, String key, String value){
        SharedPreferences.Editor editor = sp.edit();
        // The write time lives under a key derived from the value's key, so each value has its own
        // timestamp.
        String expireKey = "SharedPreferencesUtils.EXPIRE_TIME."+key;
        editor.putString(key, value);
        editor.putLong(expireKey, System.currentTimeMillis());
        editor.commit();
    }

    public static String getString(SharedPreferences sp, String key, String defValue, final long expireTime){
        String expireKey = "SharedPreferencesUtils.EXPIRE_TIME."+key;
        long putTime = sp.getLong(expireKey, 0);
        // With putTime 1,000,000 and expireTime 60,000: at now 1,050,000, 990,000 <= 1,000,000, so
        // the stored value is returned; at now 1,070,000 the default is returned. A key never
        // written has putTime 0.
        if (Math.abs(System.currentTimeMillis() - expireTime) <= putTime){
            return sp.getString(key, defValue);
        }
        return defValue;
    }

    public static String getString(SharedPreferences sp, String key, String defValue){
        // Ignores any stored write time.
        return sp.getString(key, defValue);
    }

}
