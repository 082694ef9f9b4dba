/*
 * Immutable ad settings assembled by AdConfigBuilder: the builder takes the activity up front, the
 * close mode and app key through chained setters, and build copies all three.
 */
package com.tortelix.jhsdk;

import android.app.Activity;

/**
 * The app's ad settings: its activity, the banner's close mode and the app key.
 */
public class AdConfig {

	/**
	 * BannerManager adds a close button only when the mode equals CANCLOSED, so a config built
	 * without a mode shows none.
	 */
	public enum CloseMode {
		/** the banner has a close button */
		CANCLOSED
	}

	private final Activity activity;
	private final CloseMode closeMode;
	private final String appKey;

	private AdConfig(final AdConfigBuilder builder) {
		activity = builder.activity;
		closeMode = builder.closeMode;
		appKey = builder.appKey;
	}

	public CloseMode getCloseMode() {
		return closeMode;
	}

	public String getAppKey() {
		return appKey;
	}

	public static class AdConfigBuilder {
		private final Activity activity;
		private CloseMode closeMode;
		private String appKey;

		public AdConfigBuilder(final Activity activity) {
			this.activity = activity;
		}

		public AdConfigBuilder setCloseMode(final CloseMode closeMode) {
			this.closeMode = closeMode;
			return this;
		}

		public AdConfigBuilder setAppKey(final String appKey) {
			this.appKey = appKey;
			return this;
		}

		public AdConfig build() {
			return new AdConfig(this);
		}
	}
}
