/*
 * Turns a cross-promo catalog object into offer models. Each entry of its applications array gives
 * name, icon and url, and entries whose url contains this app's package name are dropped, leaving
 * only other apps.
 */
package galrilio.fnaf.sisterlocation.utils;

import android.content.Context;

import galrilio.fnaf.sisterlocation.models.CrossPromoOfferModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    private static final String NAME = "name";
    private static final String ICON = "icon";
    private static final String URL = "url";
    private static final String APPLICATIONS = "applications";


    public static List<CrossPromoOfferModel> parseLinkModel(JSONObject object, Context context) {
        List<CrossPromoOfferModel> mCrossPromoModelsList = new ArrayList<>();
        // A null object yields an empty list, not null.
        if (object != null) {
            // The catch wraps the whole loop, so a missing field ends parsing there: offers read
            // before it are returned, later entries are lost.
            try {
                JSONArray applicationsArray = object.getJSONArray(APPLICATIONS);
                for (int i = 0; i < applicationsArray.length(); i++) {
                    JSONObject applicationObject = applicationsArray.getJSONObject(i);
                    String name = applicationObject.getString(NAME);
                    String icon = applicationObject.getString(ICON);
                    String url = applicationObject.getString(URL);
                    if (!url.contains(context.getPackageName())) {
                        mCrossPromoModelsList.add(new CrossPromoOfferModel(name, icon, url));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mCrossPromoModelsList;
    }
}
