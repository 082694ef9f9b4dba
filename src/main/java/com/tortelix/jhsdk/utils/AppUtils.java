/*
 * Tells whether a package is installed by asking the package manager for its info; a null or empty
 * name and an unknown package both give false.
 */
package com.tortelix.jhsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class AppUtils {

	public static boolean isAppInstalled(final Context context, final String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
