/*
 * Builds a ThemeModel from one theme JSON object, choosing Russian or English name keys from the
 * locale. Each entry of the names array becomes an ImagesModel with its image and text lists,
 * price and number, and the list is sorted with ImagesModel.COMPARE_BY_NUMBER after all entries
 * are read. As a side effect each free image is marked opened through CreateLinkUtils and written
 * to preferences, so SharedPreferencesFile must be initialized before parsing.
 */
package galrilio.fnaf.sisterlocation.utils;

import galrilio.fnaf.sisterlocation.models.ImagesModel;
import galrilio.fnaf.sisterlocation.models.ThemeModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParserThemeModel {

    /**
     * Throws JSONException when themeNumber, names or an entry's images, texts, price or
     * imageNumber is missing; the name and preview fields fall back to empty strings instead.
     */
    public static ThemeModel parseJSON(JSONObject themeObject, String locale) throws JSONException {
        // Any locale containing ru, such as ru_RU, selects the RU keys; every other value,
        // including an empty string, selects EN. A null locale throws NullPointerException.
        final String
                TAG_THEME_NAME = (
                (locale.contains("ru"))
                        ? "ThemeNameRU"
                        : "ThemeNameEN");

        final String
                TAG_IMAGE_NAME = (
                (locale.contains("ru"))
                        ? "ImageNameRU"
                        : "ImageNameEN");

        ThemeModel themeModel = new ThemeModel();

        List<ImagesModel> imagesModelList = new ArrayList<>();
        String themeName = getElementStringJson(themeObject, TAG_THEME_NAME);
        String themePreview = getElementStringJson(themeObject, "themeImg");
        int themeNumber = themeObject.getInt("themeNumber");
        JSONArray names = themeObject.getJSONArray("names");

        for (int j = 0; j < names.length(); j++) {
            List<String> images = new ArrayList<>();
            List<String> texts = new ArrayList<>();
            JSONObject object = names.getJSONObject(j);
            String imageName = getElementStringJson(object, TAG_IMAGE_NAME);
            String imagePreview = getElementStringJson(object, "previewImg");
            JSONArray imagesArray = object.getJSONArray("images");
            for (int k = 0; k < imagesArray.length(); k++) {
                images.add(imagesArray.getString(k));
            }
            JSONArray textsArray = object.getJSONArray("texts");
            for (int k = 0; k < textsArray.length(); k++) {
                texts.add(textsArray.getString(k));
            }
            int price = object.getInt("price");
            // Free images, with price 0, are marked as opened and saved right away. The list
            // is reloaded from preferences first, so the save keeps the entries stored earlier
            // and adds this one, once.
            if (price == 0) {
                CreateLinkUtils.initMapOpenedProperty();
                if (!CreateLinkUtils.getArrayOpenedImages().contains(imageName)) {
                    CreateLinkUtils.addArrayOpenedImages(imageName);
                    CreateLinkUtils.saveOpenedImages();
                }
            }
            // A missing imageNumber throws only after the free-image save above, so that image
            // stays marked opened even though the parse fails.
            int imgNumber = object.getInt("imageNumber");
            imagesModelList.add(new ImagesModel(imageName, imagePreview, images, texts, price, imgNumber));
        }
        Collections.sort(imagesModelList, ImagesModel.COMPARE_BY_NUMBER);

        themeModel.setThemeName(themeName);
        themeModel.setThemePreviewImage(themePreview);
        themeModel.setImagesModelList(imagesModelList);
        themeModel.setThemeNumber(themeNumber);
        return themeModel;
    }

    /**
     * Catches the missing-key exception so optional text fields read as empty strings.
     */
    private static String getElementStringJson(JSONObject jsonObject, String tag) {
        String result = "";
        try {
            result = jsonObject.getString(tag);
        } catch (JSONException e) {
            result = "";
        }

        return result;
    }
}
