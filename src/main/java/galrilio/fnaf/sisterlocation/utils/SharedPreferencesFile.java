/*
 * Stores app state in one private preferences file: the last ad time, the coin count, three unlock
 * flags, the opened-images and opened-themes JSON strings read by CreateLinkUtils, and a saved ad
 * height. Each key has a static getter that returns a fixed default when unset and a setter that
 * writes with apply. The new value reads back at once from memory while the disk write finishes
 * later.
 */
package galrilio.fnaf.sisterlocation.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static wrapper over one preferences file named after this class. initSharedPreferences must run
 * first, because every getter and setter uses sPref.
 */
public class SharedPreferencesFile {

    /**
     * Shared by every accessor; before initSharedPreferences sets it, any of them throws
     * NullPointerException.
     */
    private static SharedPreferences sPref;

    /**
     * The file name is the class's simple name, so renaming the class switches to a new, empty
     * file; changing a key string likewise strands the value saved under the old one.
     */
    private static final String
            APP_SHARED_PREFS = SharedPreferencesFile.class.getSimpleName(),
            TIME_ADS_SHOWED = "time_ads_showed",
            COINS_COUNT = "coins_count",
            IS_SECOND_FRAGMENT_UNLOCKED = "is_second_fragment_unlocked",
            IS_THIRD_FRAGMENT_UNLOCKED = "is_third_fragment_unlocked",
            IS_FOURTH_FRAGMENT_UNLOCKED = "is_fourth_fragment_unlocked",
            CREATED_LINK_JSON_THEMES = "created_list_json_themes",
            CREATED_LINK_JSON_IMAGES = "created_list_json_images",
            HEIGHT_300_250 = "HEIGHT_300_250";

    public static void initSharedPreferences(Context context) {
        // Later calls keep the first instance, whatever context they pass.
        if (sPref == null) {
            sPref = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        }
    }

    static long getAdsTime() {
        return sPref.getLong(TIME_ADS_SHOWED, 0);
    }

    static void setAdsTime(long adsTime) {
        SharedPreferences.Editor ed = sPref.edit();
        ed.putLong(TIME_ADS_SHOWED, adsTime);
        ed.apply();
    }

    /**
     * Defaults to 0; the setter stores any int as given, negatives included, with no range check
     * here.
     */
    public static int getCoinsCount() {
        return sPref.getInt(COINS_COUNT, 0);
    }

    public static void setCoinsCount(int coinsCount) {
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(COINS_COUNT, coinsCount);
        ed.apply();
    }

    /**
     * Each unlock flag defaults to false until its setter stores true.
     */
    public static boolean isSecondFragmentUnlocked() {
        return sPref.getBoolean(IS_SECOND_FRAGMENT_UNLOCKED, false);
    }

    public static void setSecondFragmentUnlocked(boolean isUnlocked) {
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(IS_SECOND_FRAGMENT_UNLOCKED, isUnlocked);
        ed.apply();
    }

    public static boolean isThirdFragmentUnlocked() {
        return sPref.getBoolean(IS_THIRD_FRAGMENT_UNLOCKED, false);
    }

    public static void setThirdFragmentUnlocked(boolean isUnlocked) {
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(IS_THIRD_FRAGMENT_UNLOCKED, isUnlocked);
        ed.apply();
    }

    public static boolean isFourthFragmentUnlocked() {
        return sPref.getBoolean(IS_FOURTH_FRAGMENT_UNLOCKED, false);
    }

    public static void setFourthFragmentUnlocked(boolean isUnlocked) {
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(IS_FOURTH_FRAGMENT_UNLOCKED, isUnlocked);
        ed.apply();
    }

    /**
     * The empty default is what CreateLinkUtils treats as no saved list, leaving its list empty.
     */
    public static String getSaveOpenedThemesJson() {
        return sPref.getString(CREATED_LINK_JSON_THEMES, "");
    }

    public static void setSaveOpenedThemesJson(String jSonLink) {
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(CREATED_LINK_JSON_THEMES, jSonLink);
        ed.apply();
    }

    public static String getSaveOpenedImagesJson() {
        return sPref.getString(CREATED_LINK_JSON_IMAGES, "");
    }

    public static void setSaveOpenedImagesJson(String jSonLink) {
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(CREATED_LINK_JSON_IMAGES, jSonLink);
        ed.apply();
    }

    /**
     * Reads 250 when no height was saved.
     */
    public static int getAdsHeight() {
        return sPref.getInt(HEIGHT_300_250, 250);
    }

    public static void setAdsHeight(int height) {
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(HEIGHT_300_250, height);
        ed.apply();
    }
}
