/*
 * Picks the best enabled location provider and returns its cached last fix without requesting a
 * new one.
 */
package com.tortelix.jhsdk.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public final class LocationUtils {

	public static Location getLastLocation(final Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String provider;
		List<String> providers = locationManager.getProviders(true);
		// GPS is preferred over network; the result is null when neither is enabled, and
		// getLastKnownLocation can itself return null.
		if (providers.contains(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		} else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		} else {
			return null;
		}
		return locationManager.getLastKnownLocation(provider);
	}
}
