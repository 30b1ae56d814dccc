/*
 * Reads SDK configuration strings from manifest meta-data through ResourceHelper.retreiveMetaData
 * and falls back to a host-app string resource when that returns null. getAdType also checks the
 * value against a fixed set of ad types.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

public class StringUtils {

	/**
	 * The accepted ad type names; the case-insensitive match below compares against these.
	 */
	private enum AdType{
		LITE,AGGRESSIVE,MEDIUM
	}

    public static  String getAdType(Context context){
		String adType;

        String extAdType =ResourceHelper.retreiveMetaData(context, "com.evromex.sdk.AD_TYPE");
        if (extAdType !=null)
            adType = extAdType;
        else
            adType = ResourceHelper.getSafetyString("ad_type", context);

		AdType type = null;
		try {
			// "Aggressive" matches AGGRESSIVE and returns "aggressive"; "banner" or "" makes
			// valueOf throw, type stays null, and "custom" is returned.
			type = AdType.valueOf(adType.toUpperCase());
		}catch (Exception ex) {
			D.d("AdTypeException", ex.getMessage());
		}
		return (TextUtils.isEmpty(adType)|| type == null) ?
				"custom"
				:adType.toLowerCase();
	}


    public static String getMarket(Context context) {
        // "default" survives only when an exception occurs, such as a missing "market" string
        // resource.
        String market = "default";
        try {
			String extMarket = ResourceHelper.retreiveMetaData(context, "com.evromex.sdk.MARKET");
            if (extMarket!=null)
                market = extMarket;
            else
                market = ResourceHelper.getString("market", context);

        } catch (Exception ex) {
            D.d("AnalyticsException", "there is no market  in strings.xml");
        }
        return market;
    }

	public static String getCampaignField(Context context){
		// Falls back to the "campaign" resource, or "" when that is missing too.
		String campaignField = ResourceHelper.retreiveMetaData(context, "com.evromex.sdk.CAMPAIGN");
		if (campaignField == null){
			campaignField = ResourceHelper.getSafetyString("campaign", context);
		}
		return campaignField;
	}
    public static String getCreatedDateField(Context context){
        // Same lookup order as getCampaignField, with "created_date".
        String createdDateField = ResourceHelper.retreiveMetaData(context, "com.evromex.sdk.CREATED_DATE");
        if (createdDateField == null){
            createdDateField = ResourceHelper.getSafetyString("created_date", context);
        }
        return createdDateField;
    }

}
