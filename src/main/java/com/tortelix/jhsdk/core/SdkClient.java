/*
 * Registers the app with the SDK server: register builds a form body from the app key, the given
 * key and device facts from NetworkUtils and ScreenUtils, POSTs it to the register path, and logs
 * the answer or its absence.
 */
package com.tortelix.jhsdk.core;

import android.content.Context;
import android.net.Uri;

import com.tortelix.jhsdk.AdConfig;
import com.tortelix.jhsdk.settings.SdkSettings;
import com.tortelix.jhsdk.utils.HttpUtils;
import com.tortelix.jhsdk.utils.LogUtils;
import com.tortelix.jhsdk.utils.NetworkUtils;
import com.tortelix.jhsdk.utils.ScreenUtils;

/**
 * Registers the app with the SDK server.
 */
public class SdkClient {

	private static SdkClient instance;
	private final Context context;

	private SdkClient(final Context context) {
		this.context = context;
	}

	/**
	 * The cached instance is replaced whenever a different context is passed.
	 */
	public static SdkClient getInstance(final Context context) {
		if (instance == null || instance.context != context) {
			instance = new SdkClient(context);
		}
		return instance;
	}

	/**
	 * Reports the app key, the key, the network type, the SIM operator code and the screen size type.
	 */
	public void register(final AdConfig adConfig, final String key) {
		// Only the two caller-supplied values are URI-encoded; the device values are appended as
		// returned.
		String body = "app_key=" + Uri.encode(adConfig.getAppKey()) + "&key=" + Uri.encode(key)
				+ "&network=" + NetworkUtils.getNetworkType(context)
				+ "&operator=" + NetworkUtils.getSimOperatorCode(context)
				+ "&screen=" + ScreenUtils.getScreenSizeType(context);
		HttpUtils.request(SdkSettings.getServerUrl(context) + "register", body, new HttpUtils.Callback() {
			@Override
			public void onResponse(final String answer) {
				// HttpUtils gives null for any failed request, so timeouts and network errors all
				// land here.
				if (answer == null) {
					LogUtils.logError("register: no answer from the SDK server");
				} else {
					LogUtils.logInfo("register: " + answer);
				}
			}
		});
	}
}
