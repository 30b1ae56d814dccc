/*
 * Reports whether a package is installed by asking PackageManager for its info, where
 * NameNotFoundException means it is not.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageHelper {

	public static boolean isPackageExists(String targetPackage, Context activity) {
		// Null or empty names count as not installed.
		if (!TextUtils.isEmpty(targetPackage)) {
			PackageManager pm = activity.getPackageManager();
			try {
				pm.getPackageInfo(targetPackage,
						PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		} else {
			return false;
		}

		return true;
	}
}
