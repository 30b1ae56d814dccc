/*
 * Picks banner and interstitial ad sizes from the screen size in density-independent pixels, and
 * wraps a few platform calls for windows, display metrics, URIs, alarms and image views. Both size
 * pickers get dp values from the context's display metrics, falling back to Resources.getSystem()
 * if that lookup throws ClassCastException. Each then chooses the largest listed size the screen
 * fits.
 */
package com.evromex.sdk.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evromex.sdk.ad.AdSize;

public class DeviceUtils {


	public static AdSize getAdSizeBanner(Context ctx) {
		AdSize adSize = AdSize.BANNER_300x50;
		double widthInDP = getWidthInDP(ctx);
		double heightInDP = getHeightInDP(ctx);
		// The shorter side decides, so rotation does not change the result. A 411x731 dp phone
		// gives 411 and picks 320x50, and anything under 320 dp keeps the 300x50 default.
		double minWidth = Math.min(widthInDP, heightInDP);

		if (minWidth >= 728)
			adSize = AdSize.BANNER_728x90;
		else if (minWidth >= 468)
			adSize = AdSize.BANNER_468x60;
		else if (minWidth >= 320)
			adSize = AdSize.BANNER_320x50;

		return adSize;
	}

	public static AdSize getAdSizeInterstitial(Context context) {
		AdSize window_size = AdSize.SMART_BANNER;

		double widthInDp = getWidthInDP(context);
		double heightInDp = getHeightInDP(context);

		int orientation = context.getResources().getConfiguration().orientation;
		// Landscape is tested against landscape-shaped sizes and any other orientation against
		// portrait ones; a screen too small for both keeps SMART_BANNER. A portrait 360x640 dp
		// screen meets 320x480 but not 768x1024.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (widthInDp >= 1024 && heightInDp >= 768)
				window_size = AdSize.INTERSTITIAL_1024x768;
			else if (widthInDp >= 480 && heightInDp >= 320)
				window_size = AdSize.INTERSTITIAL_480x320;
		} else {
			if (widthInDp >= 768 && heightInDp >= 1024)
				window_size = AdSize.INTERSTITIAL_768x1024;
			else if (widthInDp >= 320 && heightInDp >= 480)
				window_size = AdSize.INTERSTITIAL_320x480;
		}

		return window_size;
	}

	@SuppressWarnings("deprecation")
	public static float getWidthInDP(Context context) {
		float dpWidth;
		try {
			DisplayMetrics outMetrics = context.getResources()
					.getDisplayMetrics();
			float density = context.getResources().getDisplayMetrics().density;
			// Pixels divided by density, so 1080 px at density 3.0 gives 360 dp.
			dpWidth = outMetrics.widthPixels / density;
		} catch (ClassCastException e) {
			float density = Resources.getSystem().getDisplayMetrics().density;
			dpWidth = Resources.getSystem().getDisplayMetrics().widthPixels
					/ density;
		}
		return dpWidth;
	}

	@SuppressWarnings("deprecation")
	public static float getHeightInDP(Context context) {
		float dpHeight;
		try {
			DisplayMetrics outMetrics = context.getResources()
					.getDisplayMetrics();
			float density = context.getResources().getDisplayMetrics().density;
			dpHeight = outMetrics.heightPixels / density;
		} catch (ClassCastException e) {
			float density = Resources.getSystem().getDisplayMetrics().density;
			dpHeight = Resources.getSystem().getDisplayMetrics().heightPixels
					/ density;
		}
		return dpHeight;
	}

	public static int getRotation(Context context) {
		WindowManager windowManager = getWindowManager(context);
		@SuppressWarnings("deprecation")
		Display display = windowManager.getDefaultDisplay();
		// The value is one of the Surface ROTATION constants, measured from the display's natural
		// orientation.
		return display.getRotation();
	}

	public static WindowManager getWindowManager(Context context) {
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static Uri makeUri(String uriString) {
		return Uri.parse(uriString);
	}

	public static void cancelAlarm(AlarmManager alarmManager, PendingIntent pI) {
		alarmManager.cancel(pI);
	}

	public static void setRepeating(AlarmManager alarmManager, int type,
			long triggerAtMillis, long intervalMillis, PendingIntent operation) {
		alarmManager.setRepeating(type, triggerAtMillis, intervalMillis,
				operation);
	}

	public static void checkMainThread() {
		// Passes only on a background thread; a call from the main thread throws a
		// RuntimeException.
		if (Looper.getMainLooper().getThread() == Thread.currentThread())
			throw new RuntimeException("Cannot call from main thread");
	}

	public static void setCloud(ImageView imageViewCloud, Drawable nextCloud) {
		imageViewCloud.setImageDrawable(nextCloud);
	}

}
