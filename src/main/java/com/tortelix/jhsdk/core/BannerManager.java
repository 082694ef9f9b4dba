/*
 * Loads and shows a banner for one activity: loadBanner requests the slot list for the app key and
 * ad position, JsonUtils parses the answer, pickSlot chooses a slot by weight, and showBanner adds
 * a UnionBannerView in a frame at the bottom of the activity. The request runs off the main thread
 * while the callback runs on it, so the views are built there. Every failure is logged with the
 * banner: prefix and shows nothing.
 */
package com.tortelix.jhsdk.core;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortelix.jhsdk.AdConfig;
import com.tortelix.jhsdk.model.AdResponse;
import com.tortelix.jhsdk.model.AdSlot;
import com.tortelix.jhsdk.settings.SdkSettings;
import com.tortelix.jhsdk.utils.HttpUtils;
import com.tortelix.jhsdk.utils.JsonUtils;
import com.tortelix.jhsdk.utils.LogUtils;
import com.tortelix.jhsdk.utils.ScreenUtils;
import com.union.ad.UnionBannerView;

import java.util.List;
import java.util.Random;

/**
 * Asks the SDK server for the slots of the app key and ad position and shows the banner of one,
 * picked by weight, at the bottom of the activity.
 */
public class BannerManager {

	private static BannerManager instance;
	private final Activity activity;
	private final Random random = new Random();

	private BannerManager(final Activity activity) {
		this.activity = activity;
	}

	/**
	 * A call with a different activity replaces the cached instance.
	 */
	public static BannerManager getInstance(final Activity activity) {
		if (instance == null || instance.activity != activity) {
			instance = new BannerManager(activity);
		}
		return instance;
	}

	public void loadBanner(final AdConfig adConfig, final String advId) {
		// Both query values are URI-encoded; the base URL from the manifest has to end with a
		// slash for the path to join.
		String url = SdkSettings.getServerUrl(activity) + "slots?app_key=" + Uri.encode(adConfig.getAppKey())
				+ "&adv_id=" + Uri.encode(advId);
		HttpUtils.request(url, null, new HttpUtils.Callback() {
			@Override
			public void onResponse(final String body) {
				AdResponse response = JsonUtils.parseResponse(body, adConfig.getAppKey(), advId);
				if (response == null) {
					LogUtils.logError("banner: no answer from the SDK server");
					return;
				}
				// A nonzero error code and an empty or missing slot list all mean no banner.
				if (response.getErrorCode() != 0 || response.getWeightData() == null
						|| response.getWeightData().isEmpty()) {
					LogUtils.logError("banner: error_code " + response.getErrorCode() + " " + response.getMessage());
					return;
				}
				AdSlot slot = pickSlot(response.getWeightData());
				if (slot == null) {
					LogUtils.logError("banner: no slot has a weight");
					return;
				}
				showBanner(adConfig, slot);
			}
		});
	}

	/**
	 * Picks a slot at random in proportion to its weight.
	 */
	private AdSlot pickSlot(final List<AdSlot> slots) {
		int total = 0;
		for (AdSlot slot : slots) {
			total += slot.getWeight();
		}
		if (total <= 0) {
			return null;
		}
		// Example: weights 1 and 3 give total 4; r of 0 picks the first slot and r of 1 to 3 the
		// second, so the second wins three times in four. A slot of weight 0 is never picked.
		int r = random.nextInt(total);
		for (AdSlot slot : slots) {
			r -= slot.getWeight();
			if (r < 0) {
				return slot;
			}
		}
		return null;
	}

	private void showBanner(final AdConfig adConfig, final AdSlot slot) {
		final FrameLayout banner = new FrameLayout(activity);
		banner.addView(new UnionBannerView(activity, slot.getUnionAppId(), slot.getUnionSlotId()),
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (adConfig.getCloseMode() == AdConfig.CloseMode.CANCLOSED) {
			TextView close = new TextView(activity);
			close.setText("关闭");
			close.setTextColor(Color.WHITE);
			close.setBackgroundColor(Color.argb(160, 0, 0, 0));
			// Removes the whole frame, banner and button, from the content view.
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					((ViewGroup) banner.getParent()).removeView(banner);
				}
			});
			banner.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		}
		// The slot's width and height are in dp and converted to pixels; the frame is added over
		// the activity's content, centred at the bottom.
		activity.addContentView(banner, new FrameLayout.LayoutParams(ScreenUtils.dpToPx(activity, slot.getWidth()),
				ScreenUtils.dpToPx(activity, slot.getHeight()), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}
}
