/*
 * Static entry point that a host activity calls once to set up the SDK. It builds an AdConfig with
 * the app key and the CANCLOSED close mode, loads a banner, and registers the client with the push
 * key. The activity is kept in a static field, so it stays reachable for as long as this class is
 * loaded.
 */
package com.xm.demo;

import android.app.Activity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.tortelix.jhsdk.AdConfig;
import com.tortelix.jhsdk.core.BannerManager;
import com.tortelix.jhsdk.core.SdkClient;
import com.tortelix.jhsdk.settings.SdkSettings;

public class H5Interface {

    private static SdkSettings sdkSettings;
    private static WindowManager windowManager;
    private static WindowManager.LayoutParams layoutParams;
    private static LinearLayout overlayLayout;

    private static Activity activity;
    private static String extraInfo;
    private static String statsKey = "YOUR_STATS_KEY";
    private static String pushKey = "YOUR_PUSH_KEY";
    private static String appKey = "YOUR_APP_KEY";

    public static void init(Activity act) {
        Log.i("100", "cocos H5Interface/init");
        activity = act;
        AdConfig adConfig = new AdConfig.AdConfigBuilder(activity)
                .setCloseMode(AdConfig.CloseMode.CANCLOSED)
                .setAppKey(appKey)
                .build();
        BannerManager.getInstance(activity).loadBanner(adConfig, statsKey);
        // SdkClient is given the application context, while the banner manager is given the
        // activity itself.
        SdkClient.getInstance(activity.getApplicationContext()).register(adConfig, pushKey);
        windowManager = activity.getWindowManager();
    }
}
