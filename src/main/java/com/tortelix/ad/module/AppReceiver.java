/*
 * Reacts to a package install by finding completed downloads whose ad names that package. For each
 * match it reports the install URLs, launches the app, sets the ad's status to 3 and reports the
 * open URLs. It reads DownUtil's static completedTasks map, and DownUtil registers it at runtime.
 */
package com.tortelix.ad.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.tortelix.ad.model.AdModel;
import com.tortelix.ad.util.ReportUtil;
import com.tortelix.ad.util.download.DownloadTask;
import com.tortelix.ad.util.download.DownloadUtil;

import java.util.Map;

public class AppReceiver extends BroadcastReceiver {
    @Keep
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)) {
            return;
        }
        // If nothing has been downloaded in this process, there is no ad to match, so the
        // broadcast is ignored early.
        if (DownUtil.completedTasks == null || DownUtil.completedTasks.isEmpty()) {
            return;
        }
        Uri data = intent.getData();
        // For a package: URI, the scheme-specific part is the package name.
        String packageName = data.getSchemeSpecificPart();
        for (Map.Entry<String, DownloadTask> entry : DownUtil.completedTasks.entrySet()) {
            DownloadTask task = entry.getValue();
            AdModel ad = task.getAd();
            if (packageName.equals(ad.packageName)) {
                if (ad.installedUrls != null && ad.installedUrls.size() > 0) {
                    ReportUtil.report(ad.installedUrls);
                    // Setting the list to null after reporting stops a later install broadcast for
                    // the same package from reporting it again.
                    ad.installedUrls = null;
                }
                DownloadUtil.launchApp(context, packageName);
                ad.downloadStatus = 3;
                if (ad.openedUrls != null && ad.openedUrls.size() > 0) {
                    ReportUtil.report(ad.openedUrls);
                    ad.openedUrls = null;
                }
            }
        }

    }
}
