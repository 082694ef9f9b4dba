/*
 * Checks that the package receiver finds a downloaded ad in DownUtil.completedTasks by the package
 * name in the broadcast's data. A removal broadcast leaves the ad's downloadStatus at 0. An add
 * broadcast sets it to 3 and sends the ad's installed and opened reports to a LocalServer, one
 * request each.
 */
package com.tortelix.ad.module;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.tortelix.ad.model.AdModel;
import com.tortelix.ad.util.download.DownloadTask;
import com.tortelix.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppReceiverTest {

    @Test
    public void packageAddedForADownloadedAdReportsInstallAndOpen() throws Exception {
        try (LocalServer server = new LocalServer()) {
            AdModel ad = new AdModel();
            ad.packageName = "com.game.downloaded";
            ad.installedUrls = Collections.singletonList(server.url("/installed"));
            ad.openedUrls = Collections.singletonList(server.url("/opened"));
            DownloadTask task = new DownloadTask();
            task.setAd(ad);
            // The map is static and shared with DownUtilTest, so the entry is removed at the end.
            // The key differs from the package name, so the receiver has to reach the task through
            // its ad's packageName.
            DownUtil.completedTasks.put("receiver-ad", task);

            AppReceiver receiver = new AppReceiver();
            receiver.onReceive(RuntimeEnvironment.getApplication(),
                    new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.game.downloaded")));
            assertEquals(0, ad.downloadStatus);

            receiver.onReceive(RuntimeEnvironment.getApplication(),
                    new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game.downloaded")));
            assertEquals(3, ad.downloadStatus);
            server.await("/installed");
            server.await("/opened");
            // Exactly two requests arrive: the add broadcast reports each URL once, and the
            // removal broadcast reported nothing.
            assertEquals(2, server.requests.size());
            DownUtil.completedTasks.remove("receiver-ad");
        }
    }
}
