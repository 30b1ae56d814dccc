/*
 * Keeps two static in-memory lists of opened names, one for images and one for themes, and
 * persists each as a JSON array string through SharedPreferencesFile. initMapOpenedProperty
 * reloads both from storage, the add methods append in memory only, and the save methods write the
 * whole list back, so a change lasts only after add then save. Adds do not check for duplicates,
 * so callers test contains first.
 */
package galrilio.fnaf.sisterlocation.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CreateLinkUtils {
    /**
     * Null until initMapOpenedProperty or an add method first runs; isInited checks both fields
     * for that.
     */
    private static List<String> arrayOpenedImages;
    private static List<String> arrayOpenedThemes;

    /**
     * Reloads both lists from preferences, which drops in-memory adds that were not saved.
     * SharedPreferencesFile.initSharedPreferences must have run first. An empty stored string
     * leaves the list empty.
     */
    public static void initMapOpenedProperty() {

        if (arrayOpenedImages == null)
            arrayOpenedImages = new ArrayList<>();
        // Cleared rather than replaced, so a list already handed out by the getter sees the
        // reloaded content.
        arrayOpenedImages.clear();


        String jsonStrImg = SharedPreferencesFile.getSaveOpenedImagesJson();
        if (!TextUtils.isEmpty(jsonStrImg)) {
            try {
                // A stored string that is not a JSON array throws here and leaves the list empty,
                // because it was cleared above.
                JSONArray jArray = new JSONArray(jsonStrImg);
                String value;
                int keys = jArray.length();
                for (int i = 0; i < keys; ++i) {
                    try {
                        // An element getString can't read is kept as an empty string, so the list
                        // keeps the stored array's length.
                        value = jArray.getString(i);
                    } catch (JSONException e) {
                        value = "";
                    }
                    arrayOpenedImages.add(value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (arrayOpenedThemes == null)
            arrayOpenedThemes = new ArrayList<>();
        arrayOpenedThemes.clear();

        String jsonStrThm = SharedPreferencesFile.getSaveOpenedThemesJson();
        if (!TextUtils.isEmpty(jsonStrThm)) {
            try {
                JSONArray jArray = new JSONArray(jsonStrThm);

                String value;
                int keys = jArray.length();
                for (int i = 0; i < keys; ++i) {
                    try {
                        value = jArray.getString(i);
                    } catch (JSONException e) {
                        value = "";
                    }
                    arrayOpenedThemes.add(value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the static list itself, raw-typed, so changes made by callers affect the shared
     * state; null before any init or add.
     */
    public static List getArrayOpenedImages() {
        return arrayOpenedImages;
    }

    public static List getArrayOpenedThemes() {
        return arrayOpenedThemes;
    }

    public static void addArrayOpenedImages(String name) {
        if (arrayOpenedImages == null) {
            arrayOpenedImages = new ArrayList<>();
        }
        arrayOpenedImages.add(name);
    }

    public static void addArrayOpenedThemes(String name) {
        if (arrayOpenedThemes == null) {
            arrayOpenedThemes = new ArrayList<>();
        }
        arrayOpenedThemes.add(name);
    }

    /**
     * Overwrites the stored string with the full current list; an entry added twice in memory is
     * stored twice.
     */
    public static void saveOpenedImages() {
        JSONArray json = new JSONArray(arrayOpenedImages);
        SharedPreferencesFile.setSaveOpenedImagesJson(json.toString());
    }

    public static void saveOpenedThemes() {
        JSONArray json = new JSONArray(arrayOpenedThemes);
        SharedPreferencesFile.setSaveOpenedThemesJson(json.toString());
    }

    public static boolean isInited() {
        return arrayOpenedImages != null && arrayOpenedThemes != null;
    }
}
