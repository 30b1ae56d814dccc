/*
 * Looks up the host app's resources by name at run time. getResource turns a name and type into an
 * id in the host package through getIdentifier, and the string, integer, raw and drawable helpers
 * all pass through it. It also builds pressed/normal StateListDrawable buttons, converts dip to
 * pixels and reads manifest meta-data. getUserData gathers the stored user age and gender.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.evromex.sdk.ad.AdParameters;
import com.evromex.sdk.ui.views.RoundedRectDrawable;

import java.io.InputStream;
import java.util.HashMap;

public class ResourceHelper {

	/**
	 * getIdentifier returns 0 for an unknown name, and getString(0) then throws
	 * Resources.NotFoundException.
	 */
	public static String getString(String key, Context context) {
		return context.getResources().getString(
				getResource(key, "string", context));
	}
    /**
     * Any exception, not only a missing resource, yields "".
     */
    public static String getSafetyString(String key,Context context){
        String ret = "";
        try {
            ret = getString(key, context);
        } catch (Exception e) {}
        return ret;
    }

	/**
	 * Returns the FileContentProvider map when its file exists and the map is non-null; a
	 * ClassNotFoundException is logged and falls through to the "user_data" preferences.
	 */
	public static  HashMap<String,String> getUserData(Context context){
        HashMap<String, String> map;
		//First, try to get user data via FileContentProvider
        if (FileContentProvider.isFileExist()){
            try {
                map = FileContentProvider.getMap();
                if (map !=null)
                    return map;
            } catch (ClassNotFoundException ex) {
                D.printStackTrace("getUserData",ex);
            }
        }
		//if there is no user data in FileContentProvider - try to use sharedPrefs
		SharedPreferences p = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
		map = new HashMap<String, String>();
		// With nothing saved the map is {age="0", gender="UNKNOWN"}, and it never holds other
		// keys.
		String ageStr = p.getString("age", "0");
		String genderStr = p.getString("gender", AdParameters.Gender.UNKNOWN.name());
		map.put("age", ageStr);
		map.put("gender", genderStr);
		return map;
	}

	public static int getInt(String key, Context context) {
		return context.getResources().getInteger(
				getResource(key, "integer", context));
	}

	/**
	 * Returns 0 when no resource matches; the Resources getters that receive it then throw.
	 */
	public static int getResource(String key, String type, Context context) {
		Resources res = context.getResources();
		return res.getIdentifier(key, type, context.getPackageName());

	}

	/**
	 * Reads from the classpath rather than Android resources; getResourceAsStream returns null
	 * when the entry is absent.
	 */
	public static InputStream openJarInputStream(String layoutName) {
		return ResourceHelper.class
				.getResourceAsStream("/com/adeco/adsdk/searchbox/res/"
						+ layoutName);
	}

	public static InputStream openJarInputStreamFromRaw(Context context,
			String rawName) {
		return context.getResources().openRawResource(
				getRawFromResources(rawName, context));
	}

	public static Drawable getButtonDrawable(Context context,
			String normalRes, String pressedRes) {
		StateListDrawable res = new StateListDrawable();
		// The pressed set is added first because StateListDrawable uses the first matching set; in
		// the other order the enabled-only set would also match a pressed button.
		res.addState(new int[] {android.R.attr.state_enabled,
				 android.R.attr.state_pressed}, getDrawableFromResources(pressedRes, context));
		res.addState(new int[] {android.R.attr.state_enabled},
				getDrawableFromResources(normalRes, context));
		return res;
	}

	public static int px(Context context, float dipValue) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Rounded to the nearest pixel, e.g. 10 dip at density 1.5 is 15 px and 1 dip at 1.5
		// rounds to 2.
		return Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics));
	}

	public static Drawable getDrawableFromResources(String name, Context context) {
		Resources res = context.getResources();
		// API 21 and later use Context.getDrawable; older versions use Resources.getDrawable.
		return Build.VERSION.SDK_INT >= 21 ? context.getDrawable(getResource(name,
				"drawable", context)) : res.getDrawable(getResource(name,
				"drawable", context));
	}

	/**
	 * Pressed state is light gray (#EAE5E5), normal state white, and both are built from the same
	 * 9-dip value.
	 */
	public static Drawable getPanelButton(Context context) {
		StateListDrawable res = new StateListDrawable();

		float redCorner = MeasurmentUtils.dip2pixel(9, context);
		res.addState(
				new int[] {android.R.attr.state_enabled,
						 android.R.attr.state_pressed},
				new RoundedRectDrawable(Color.parseColor("#EAE5E5"), 0,
						redCorner));
		res.addState(new int[] {android.R.attr.state_enabled},
				new RoundedRectDrawable(0xFFFFFFFF, 0, redCorner));
		return res;
	}

	public static int getRawFromResources(String name, Context context) {
		return getResource(name, "raw", context);
	}

	/**
	 * Returns null when the app info is not found, when there is no meta-data bundle, when the key
	 * is absent or when its value is null. Any other value comes back through toString, so an
	 * integer 5 gives "5".
	 */
	public static String retreiveMetaData(Context context, String key){
		String result = null;
		ApplicationInfo info;
		try {
			info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// This NullPointerException is not caught below and reaches the caller.
			if (info == null)
				throw new NullPointerException("info is null");
		} catch (PackageManager.NameNotFoundException e) {
			D.d("ResourceHelper","Application meta-data is missing. Please add " + key + " to meta-data.");
			return result;
		}
		if (info.metaData == null) {
			D.d("ResourceHelper","Application meta-data is missing. Please add " + key + " to meta-data.");
		} else if (!info.metaData.containsKey(key)) {
			D.d("ResourceHelper","Application meta-data is missing. Please add " + key + " to meta-data.");
		} else {
			Object res = info.metaData.get(key);
			if(res == null){
				D.d("ResourceHelper","Check "+key+" in meta-data!");
			}else{
				result = res.toString();
			}
		}
		return result;
	}

}
