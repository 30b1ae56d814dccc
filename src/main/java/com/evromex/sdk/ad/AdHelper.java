package com.evromex.sdk.ad;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The offer wall's own network, "adeco4" with the key "promo".
 */
public class AdHelper {

    public static Ad getAd() throws JSONException {
        JSONObject object = new JSONObject().put("network", "adeco4").put("regs", new JSONArray().put("promo"));
        return Ad.parse(object, 0, 50, "crosspormo", false);
    }
}
