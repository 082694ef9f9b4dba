/*
 * Reads the SDK server's base address from the app's manifest meta-data on every call, so a value
 * set after start, as GameStart does, is picked up; a package that can't be found gives null.
 */
package com.tortelix.jhsdk.settings;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The SDK's settings, read from the meta-data that the app declares in its manifest.
 */
public final class SdkSettings {

	/** meta-data name of the SDK server's base address, ending with "/" */
	public static final String SERVER_URL = "com.tortelix.jhsdk.SERVER_URL";

	public static String getServerUrl(final Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Also null when the app declares no meta-data at all or lacks this key.
			return info.metaData == null ? null : info.metaData.getString(SERVER_URL);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
