/*
 * Turns a JSON object into ad placement options. parse reads the "ad_pl_opt" block for show logic
 * and refresh settings. It reads the "global_opt" block for thresholds and flags. It turns each
 * element of the "ad_pl_ans" array into an Ad through parseAd. The resulting object exposes these
 * values through getters, with the two refresh rates also offered in milliseconds.
 */
package com.evromex.sdk.ad;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdOptions implements Serializable {

	private static final long serialVersionUID = -6805869671078205591L;

	public enum ShowLogic {
		ALL,
		RANDOM,
		SEQ,
		RR,
		WATERFLOW
	};

	/**
	 * Not final only because the deprecated setShowLogic can replace it after parsing; every other
	 * field is fixed by the constructor.
	 */
	private ShowLogic showLogic;
	private final int refreshRate;
	private final int refreshRateFailed;
	private final List<Ad> ads;
	private final int disableThreshold;
	private final boolean enabled;
	private final boolean acEnabled;
	private final PreloadState acTarget;
	private final boolean acSecure;
	private final int dd;
	private final double td;

	public enum PreloadState {
		FOREGROUND, BACKGROUND, BOTH
	}

	public AdOptions(ShowLogic showLogic, int refreshRate,
			int refreshRateFailed, List<Ad> ads, int disableThreshold,
			boolean aiEnabled, boolean acEnabled, PreloadState acTarget,
			boolean acSecure, int dd, double td) {
		this.showLogic = showLogic;
		this.refreshRate = refreshRate;
		this.refreshRateFailed = refreshRateFailed;
		this.ads = ads;
		this.disableThreshold = disableThreshold;
		this.enabled = aiEnabled;
		this.acEnabled = acEnabled;
		this.acTarget = acTarget;
		this.acSecure = acSecure;
		this.dd = dd;
		this.td = td;
	}

	/**
	 * Dispatches on the requested class, and only Ad.class is handled; any other class ends in a
	 * JSONException. The index, failure limit, request type and secure flag are passed to Ad.parse
	 * unchanged.
	 */
	private static Ad parseAd(JSONObject object, Class<? extends Ad> clazz,
			int index, int maxRequestFailed, String requestType, boolean acSecure) throws JSONException {
		if (clazz == Ad.class) {
			return Ad.parse(object, index, maxRequestFailed, requestType, acSecure);
		} else {
			throw new JSONException("Unknown exception");
		}

	}

	public static AdOptions parse(JSONObject object, String requestType)
			throws JSONException {
		JSONObject adOptions = object.getJSONObject("ad_pl_opt");
		ShowLogic showLogic;

		// Only the first entry of the "showlogic" array counts. It is upper-cased with Locale.US,
		// so "rr" maps to RR whatever the device locale. A name matching no constant raises
		// IllegalArgumentException, which is rethrown as JSONException so callers handle one
		// exception type.
		try {
			JSONArray logicArray = adOptions.getJSONArray("showlogic");
			showLogic = ShowLogic.valueOf(logicArray.getString(0).toUpperCase(
					Locale.US));
		} catch (IllegalArgumentException e) {
			throw new JSONException("Illegal argument");
		}

		// Missing refresh keys fall back to 10 and a missing failure limit to 50. The
		// getJSONObject, getJSONArray, getInt and getBoolean calls below instead throw
		// JSONException when their key is absent.
		int refreshRate = adOptions.optInt("refreshrate", 10);
		int refreshRateFailed = adOptions.optInt("refreshrate_failed", 10);
		int maxFailedRequest = adOptions.optInt("failed_requests", 50);
		JSONArray adPlans = object.getJSONArray("ad_pl_ans");
		JSONObject globalOpt = object.getJSONObject("global_opt");
		int disableThreshold = globalOpt.getInt("disable_threshold");
		boolean aiEnabled = globalOpt.getBoolean("ai_enabled");
		boolean acEnabled = globalOpt.getBoolean("ac_enabled");
		boolean acSecure = false;
		if(globalOpt.has("ac_secure")){
			acSecure =  globalOpt.getBoolean("ac_secure");
		}

		final List<Ad> ads = new ArrayList<Ad>();

		// Each ad gets its position in "ad_pl_ans" as its index, plus the shared failure limit,
		// request type and secure flag. An empty array yields an empty list.
		for (int i = 0; i < adPlans.length(); ++i) {
			JSONObject obj = adPlans.getJSONObject(i);
			ads.add(parseAd(obj, Ad.class, i, maxFailedRequest, requestType, acSecure));

		}

		// BACKGROUND is the default. Only "fg" and "bt" change it, so any other string, or no key
		// at all, keeps BACKGROUND.
		PreloadState acTarget = PreloadState.BACKGROUND;
		if (globalOpt.has("ac_target")) {
			String acTargetString = globalOpt.getString("ac_target");
			if (acTargetString != null) {
				if ("fg".equals(acTargetString)) {
					acTarget = PreloadState.FOREGROUND;
				} else if ("bt".equals(acTargetString)) {
					acTarget = PreloadState.BOTH;
				}
			}
		}
		
		double td = globalOpt.optDouble("td", 0);
		
		int dd = globalOpt.optInt("dd", 0);
		

		return new AdOptions(showLogic, refreshRate,
				refreshRateFailed, ads, disableThreshold, aiEnabled,
				acEnabled, acTarget, acSecure, dd, td);
	}

	public ShowLogic getShowLogic() {
		return showLogic;
	}

	@Deprecated
	public void setShowLogic(ShowLogic showLogic) {
		this.showLogic = showLogic;
	}

	public boolean isAiEnabled() {
		return enabled;
	}

	public List<Ad> getAds() {
		return ads;
	}

	public int getRefreshRate() {
		return refreshRate;
	}

	public int getRefreshRateFailed() {
		return refreshRateFailed;
	}

	/**
	 * Converts the stored seconds to milliseconds, so a refresh rate of 10 gives 10000.
	 */
	public long getRefreshRateMs() {
		return getRefreshRate() * 1000;
	}

	public long getRefreshRateFailedMs() {
		return getRefreshRateFailed() * 1000;
	}

	public int getDisableThreshold() {
		return disableThreshold;
	}

	public boolean isAcEnabled() {
		return acEnabled;
	}

	public PreloadState getAcTarget() {
		return acTarget;
	}

	public boolean isAcSecure() {
		return acSecure;
	}

	public int getDd() {
		return dd;
	}

	public double getTd() {
		return td;
	}

}
