/*
 * Turns a tap on an ad into the matching action and fires the ad's tracking URLs. handleClick
 * first fills the click-time and touch-coordinate placeholders in the reward URLs, mute URLs and
 * adId. It then dispatches on displayType: open AdActivity, start a download or launch the
 * installed app, or try a deep link with AdActivity as the fallback. Each tracking list is
 * reported at most once per AdModel, guarded by flags stored on the model (pending, trackInstalls,
 * trackOpens). A second click on the same model therefore opens the target again without
 * re-reporting.
 */
package com.tortelix.ad.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tortelix.ad.model.AdModel;
import com.tortelix.ad.model.AdWrapper;
import com.tortelix.ad.module.AdActivity;
import com.tortelix.ad.module.DownUtil;
import com.tortelix.ad.util.download.DownloadUtil;
import com.tortelix.jhsdk.utils.AppUtils;
import com.tortelix.jhsdk.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class AdClickHandler {

    public static boolean deepLinkOpenReported = false;
    public static boolean deepLinkFailReported = false;
    public static boolean retryUrlsReported = false;

    /**
     * The four coordinates are substituted both as floats and as truncated ints. For example,
     * downX 12.7 fills __DOWN_X__ with "12.7" and __DOWN_X_INT__ with "12". The _INT placeholders
     * do not contain the plain ones as substrings, so the order of replacement does not affect
     * them.
     */
    public static void handleClick(Context context, AdModel adModel, float downX, float downY, float upX, float upY) {
        final int displayType = adModel.displayType;
        List<String> rewardUrls = adModel.rewardUrls;
        if (rewardUrls != null && rewardUrls.size() > 0) {
            List<String> newRewardUrls = new ArrayList<>();
            for (int i = 0; i < rewardUrls.size(); i++) {
                // The click time is read separately for each URL, so URLs in one list can differ
                // by a millisecond.
                String url = rewardUrls.get(i).replace("__CLICK_TIME__", String.valueOf(System.currentTimeMillis()));
                newRewardUrls.add(url.replace("__DOWN_X__", String.valueOf(downX)).replace("__DOWN_Y__", String.valueOf(downY)).replace("__UP_X__", String.valueOf(upX)).replace("__UP_Y__", String.valueOf(upY)).replace("__DOWN_X_INT__", String.valueOf((int) downX)).replace("__DOWN_Y_INT__", String.valueOf((int) downY)).replace("__UP_X_INT__", String.valueOf((int) upX)).replace("__UP_Y_INT__", String.valueOf((int) upY)));
            }
            // The filled list replaces the original on the model. A later click finds no
            // placeholders left and reuses the first click's values.
            adModel.rewardUrls = newRewardUrls;
        }
        List<String> muteUrls = adModel.muteUrls;
        if (muteUrls != null && muteUrls.size() > 0) {
            List<String> newMuteUrls = new ArrayList<>();
            for (int i = 0; i < muteUrls.size(); i++) {
                String url = muteUrls.get(i).replace("__CLICK_TIME__", String.valueOf(System.currentTimeMillis()));
                newMuteUrls.add(url.replace("__DOWN_X__", String.valueOf(downX)).replace("__DOWN_Y__", String.valueOf(downY)).replace("__UP_X__", String.valueOf(upX)).replace("__UP_Y__", String.valueOf(upY)).replace("__DOWN_X_INT__", String.valueOf((int) downX)).replace("__DOWN_Y_INT__", String.valueOf((int) downY)).replace("__UP_X_INT__", String.valueOf((int) upX)).replace("__UP_Y_INT__", String.valueOf((int) upY)));
            }
            adModel.muteUrls = newMuteUrls;
        }
        // adId is treated as a templated URL only when it contains the click-time placeholder.
        // Otherwise it is left untouched, even if it holds coordinate placeholders.
        if(!TextUtils.isEmpty(adModel.adId)&&adModel.adId.contains("__CLICK_TIME__")){
            String url = adModel.adId.replace("__CLICK_TIME__",String.valueOf(System.currentTimeMillis()));
            adModel.adId = url.replace("__DOWN_X__", String.valueOf(downX)).replace("__DOWN_Y__", String.valueOf(downY)).replace("__UP_X__", String.valueOf(upX)).replace("__UP_Y__", String.valueOf(upY)).replace("__DOWN_X_INT__", String.valueOf((int) downX)).replace("__DOWN_Y_INT__", String.valueOf((int) downY)).replace("__UP_X_INT__", String.valueOf((int) upX)).replace("__UP_Y_INT__", String.valueOf((int) upY));
        }
        // displayType 1 opens the landing page, 2 downloads or launches an app, and 3 tries a deep
        // link. Any other value only fills the placeholders.
        switch (displayType) {
            case 1:
                openAdActivity(context, adModel);
                break;
            case 2:
                handleDownload(context, adModel);
                break;
            case 3:
                handleBrowser(context, adModel);
                break;
            default:
                break;
        }
    }

    /**
     * The pending flag makes sure the reward URLs are reported only on the first open of this
     * model.
     */
    private static void openAdActivity(Context context, AdModel adModel) {
        if (!adModel.getPending()) {
            adModel.setPending(true);
            ReportUtil.report(adModel.rewardUrls);
        }
        Intent adIntent = new Intent(context, AdActivity.class);
        // With forceOpen, a non-empty downloadUrl takes precedence over adId as the page to load.
        if (adModel.forceOpen) {
            adIntent.putExtra("URL", TextUtils.isEmpty(adModel.downloadUrl) ? adModel.adId : adModel.downloadUrl);
        } else {
            adIntent.putExtra("URL", adModel.adId);
        }
        Bundle adBundle = new Bundle();
        adBundle.putParcelable("ADENTITY", adModel);
        adIntent.putExtra("ADENTITY", adBundle);

        // NEW_TASK lets the start succeed even when the context is not an Activity.
        adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(adIntent);
    }

    /**
     * With forceOpen, the download path is skipped and the landing page opens instead. Otherwise
     * the reward URLs are reported once, and then either the download service starts or the
     * already-installed app is launched.
     */
    private static void handleDownload(final Context context, final AdModel adModel) {
        if (adModel.forceOpen) {
            openAdActivity(context, adModel);
        } else {
            if (!adModel.getPending()) {
                adModel.setPending(true);
                ReportUtil.report(adModel.rewardUrls);
            }
            if (!AppUtils.isAppInstalled(context, adModel.packageName)) {
                if (adModel.autoInstall) {
                    // When autoInstall is set, the service starts only if extraData is empty. If
                    // extraData is non-empty, nothing further happens on this path.
                    if (TextUtils.isEmpty(adModel.extraData)) {
                        // The request is asynchronous, so the model is changed and the service
                        // started after handleClick has returned.
                        HttpUtils.request(adModel.adId, null, new HttpUtils.Callback() {
                            @Override
                            public void onResponse(String description) {
                                AdWrapper wrapper = ResponseParser.parse(description);
                                // A null parse result or a non-zero ret ends the callback without
                                // starting the service.
                                if (wrapper != null && wrapper.ret == 0) {
                                    // adId becomes the returned destination link. Each tracking
                                    // list then has __CLICKID__ replaced in place; for example,
                                    // "...&cid=__CLICKID__" with click id "abc" becomes
                                    // "...&cid=abc".
                                    adModel.adId = wrapper.data.dstLink;
                                    if (adModel.firstTrackUrls != null && adModel.firstTrackUrls.size() > 0) {
                                        for (int i = 0; i < adModel.firstTrackUrls.size(); i++) {
                                            String url = adModel.firstTrackUrls.get(i);
                                            url = url.replace("__CLICKID__", wrapper.data.clickId);
                                            adModel.firstTrackUrls.set(i, url);
                                        }
                                    }
                                    if (adModel.doneUrls != null && adModel.doneUrls.size() > 0) {
                                        for (int i = 0; i < adModel.doneUrls.size(); i++) {
                                            String url = adModel.doneUrls.get(i);
                                            url = url.replace("__CLICKID__", wrapper.data.clickId);
                                            adModel.doneUrls.set(i, url);
                                        }
                                    }
                                    if (adModel.installedUrls != null && adModel.installedUrls.size() > 0) {
                                        for (int i = 0; i < adModel.installedUrls.size(); i++) {
                                            String url = adModel.installedUrls.get(i);
                                            url = url.replace("__CLICKID__", wrapper.data.clickId);
                                            adModel.installedUrls.set(i, url);
                                        }
                                    }
                                    // The model travels to DownUtil inside a Bundle under
                                    // AD_ENTITY, and that Bundle is stored under the "test" extra.
                                    Intent adIntent = new Intent(context, DownUtil.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("AD_ENTITY", adModel);
                                    adIntent.putExtra("test", bundle);

                                    context.startService(adIntent);
                                }
                            }
                        });
                    }
                } else {
                    Intent adIntent = new Intent(context, DownUtil.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("AD_ENTITY", adModel);
                    adIntent.putExtra("test", bundle);

                    context.startService(adIntent);
                }
            } else {
                try {
                    DownloadUtil.launchApp(context, adModel.packageName);
                    if (adModel.openedUrls != null && adModel.openedUrls.size() > 0) {
                        // completedTasks is keyed by adId. A stored download whose versionName
                        // matches supplies its openedUrls instead of the model's own.
                        if (DownUtil.completedTasks != null && DownUtil.completedTasks.containsKey(adModel.adId)) {
                            AdModel localModel = DownUtil.completedTasks.get(adModel.adId).getAd();
                            if (TextUtils.equals(adModel.versionName, localModel.versionName)) {
                                adModel.openedUrls = localModel.openedUrls;
                            }
                        }
                        ReportUtil.report(adModel.openedUrls);
                        // Clearing the list after reporting means later launches from this model
                        // report nothing.
                        adModel.openedUrls = null;
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The landing page opens only when no deep link could be started.
     */
    private static void handleBrowser(Context context, AdModel adModel) {
        if (!tryOpenDeepLink(context, adModel)) {
            openAdActivity(context, adModel);
        }
    }

    /**
     * The deep link is read from the description field. Mute URLs are reported once when a link is
     * present. On success, uninstallUrls are reported once (guarded by trackInstalls) and true is
     * returned. When no activity resolves or starting throws, replayUrls are reported once
     * (guarded by trackOpens) and false is returned. A null context or empty link returns false
     * with no reports.
     */
    private static boolean tryOpenDeepLink(Context context, AdModel adModel) {
        String deepLink = adModel.description;
        if (context != null && !TextUtils.isEmpty(deepLink)) {
            if (!adModel.getPending()) {
                adModel.setPending(true);
                ReportUtil.report(adModel.muteUrls);
            }
            try {
                Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                // resolveActivity returns null when no installed app handles the link, so the code
                // falls through to the failure report.
                ComponentName componentName = deepLinkIntent.resolveActivity(context.getPackageManager());
                if (componentName != null) {
                    deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(deepLinkIntent);
                    if (!adModel.trackInstalls) {
                        adModel.trackInstalls = true;
                        ReportUtil.report(adModel.uninstallUrls);
                    }
                    return true;
                }
            } catch (Exception ignored) {
            }
            if(!adModel.trackOpens){
                adModel.trackOpens = true;
                ReportUtil.report(adModel.replayUrls);
            }
        }
        return false;
    }
}
