/*
 * Stores several SDK values in one static SharedPreferences, each getter paired with a setter on
 * the same key. The stored values are strings plus one long timestamp. Each setter commits
 * synchronously on the calling thread.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static accessors over one private preferences file named after this class. initSharedPreferences
 * must run first; until then every getter and setter throws NullPointerException.
 */
public class SharedPreferencesFile {
	
	/**
	 * The file is named after the class's simple name, so renaming the class points at a new,
	 * empty file.
	 */
	private static final String APP_SHARED_PREFS = SharedPreferencesFile.class
			.getSimpleName();
	private static final String PACKAGE_NAME_INSTALL_OFFER = "package_name_install_offer";
	private static final String PREV_PROMO_TITLE = "prev_promo_title";
	private static final String WEB_VIEW_USER_AGENT = "web_view_user_agent";
	private static final String WEB_VIEW_USER_AGENT_CLICK = "web_view_user_agent_click";
	private  static final String BIRTHDAY_SAVED_DATE = "birthday_saved_date";
	private  static final String BANNER_HTML_SAVE = "banner_html";

	private static SharedPreferences sPref;
	
	/**
	 * Only the first call creates the instance, and later calls with another context change
	 * nothing. The application context is used so the static field keeps no Activity alive.
	 */
	public static void initSharedPreferences(Context context) {
		if (sPref == null) {
			sPref = context.getApplicationContext().getSharedPreferences(
					APP_SHARED_PREFS, Context.MODE_PRIVATE);
		}
	}
	
	public static String getPackageNameInstallOffer() {
		// Defaults differ by key: "" for the install-offer package and promo title, null for user
		// agents and banner HTML, 0 for the birthday.
		return sPref.getString(PACKAGE_NAME_INSTALL_OFFER, "");
	}
	
	public static void setPackageNameInstallOffer(String value) {
		SharedPreferences.Editor ed = sPref.edit();
		ed.putString(PACKAGE_NAME_INSTALL_OFFER, value);
		// commit blocks until written; its success flag is ignored.
		ed.commit();
	}
	
	public static String getPrevPromoTitle() {
		return sPref.getString(PREV_PROMO_TITLE, "");
	}
	
	public static void setPrevPromoTitle(String value) {
		SharedPreferences.Editor ed = sPref.edit();
		ed.putString(PREV_PROMO_TITLE, value);
		ed.commit();
	}
	
	public static String getUserAgent() {
		return sPref.getString(WEB_VIEW_USER_AGENT, null);
	}
	
	public static void setUserAgent(String value) {
		SharedPreferences.Editor ed = sPref.edit();
		ed.putString(WEB_VIEW_USER_AGENT, value);
		ed.commit();
	}
	
	public static String getUserAgentClick() {
		return sPref.getString(WEB_VIEW_USER_AGENT_CLICK, null);
	}
	
	public static void setUserAgentClick(String value) {
		SharedPreferences.Editor ed = sPref.edit();
		ed.putString(WEB_VIEW_USER_AGENT_CLICK, value);
		ed.commit();
	}

    public static long getBirthday(){
        // 0 means no birthday has been saved.
        return sPref.getLong(BIRTHDAY_SAVED_DATE, 0);
    }

    public static void setBirthday(long value){
        SharedPreferences.Editor ed = sPref.edit();
        ed.putLong(BIRTHDAY_SAVED_DATE,value);
        ed.commit();
    }

    public static String getBannerHtml(){
        return sPref.getString(BANNER_HTML_SAVE, null);
    }

    public static void setBannerHtml(String value){
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(BANNER_HTML_SAVE,value);
        ed.commit();
    }
}
