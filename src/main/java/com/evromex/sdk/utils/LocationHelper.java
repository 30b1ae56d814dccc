/*
 * Returns the device's cached last-known location, preferring GPS over network, without requesting
 * any new fix.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationHelper {

	public static final String TAG = "LocationHelper";

	public static Location getLastKnownLocation(Context mContext) {
		Location myLoc = null;

		Location gps = null;
		Location network = null;

		// Each provider is queried in its own try, so a failure such as a missing permission for
		// one does not lose the other. The result is null when both fail or the service is
		// unavailable.
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			myLoc = null;
		} else {

			try {
				network = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			} catch (Throwable exc) {
				D.d(TAG, exc.getMessage());
			}
			try {
				gps = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			} catch (Throwable exc) {
				D.d(TAG, exc.getMessage());
			}

			// A GPS fix wins whenever one exists, even if it is older than the network fix.
			myLoc = gps != null ? gps : network;
		}

		return myLoc;
	}
}
