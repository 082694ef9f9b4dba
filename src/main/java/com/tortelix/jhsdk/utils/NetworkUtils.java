/*
 * Classifies the device's current connection and its SIM operator into small integer codes,
 * reading the system connectivity and telephony services on each call.
 */
package com.tortelix.jhsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class NetworkUtils {

	/**
	 * Returns 100 for Wi-Fi, 2, 3 or 4 for the mobile subtypes grouped below, 1 for an
	 * unrecognized mobile subtype, and 0 when disconnected or on any other connection type.
	 */
	public static int getNetworkType(final Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return 100;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				int networkType = info.getSubtype();
				String subtypeName = info.getSubtypeName();
				switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return 2;
				case TelephonyManager.NETWORK_TYPE_LTE:
					return 4;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					return 3;
				default:

					// Subtypes missing from the switch fall back to their name, compared
					// case-insensitively; a match counts as 3.
					if (subtypeName.equalsIgnoreCase("TD-SCDMA")
							|| subtypeName.equalsIgnoreCase("WCDMA")
							|| subtypeName.equalsIgnoreCase("CDMA2000")) {
						return 3;
					} else {
						return 1;
					}
				}
			}
		}

		return 0;
	}

	/**
	 * Returns 0 when the SIM is not ready or reports no operator, 1, 3 or 2 for the operator codes
	 * listed below, and 99 for any other operator.
	 */
	public static int getSimOperatorCode(final Context context) {
		if (!isSimReady(context)) {
			return 0;
		}
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String operator = tm.getSimOperator();

		if (!TextUtils.isEmpty(operator)) {
			if (TextUtils.equals("46000", operator)
					|| TextUtils.equals("46002", operator)
					|| TextUtils.equals("46007", operator)) {
				return 1;
			} else if (TextUtils.equals("46001", operator)
					|| TextUtils.equals("46006", operator)
					|| TextUtils.equals("46009", operator)) {
				return 3;
			} else if (TextUtils.equals("46003", operator)
					|| TextUtils.equals("46011", operator)
					|| TextUtils.equals("46005", operator)
					|| TextUtils.equals("46009", operator)) {
				return 2;
			} else {
				return 99;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Gates getSimOperatorCode, so the operator string is read only once the SIM state is READY.
	 */
	private static boolean isSimReady(final Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}
}
