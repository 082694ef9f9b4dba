/*
 * Drives the DownUtil service under Robolectric against a LocalServer. An ad parcelled into the
 * start intent is downloaded into the download directory. The test then checks the toasts, the
 * installer intent, the notification, the status listener and the tracking requests. The failure
 * paths cover a start intent with no ad and a server that sends the file without a length. The
 * service keeps its tasks in the static maps pendingTasks and completedTasks, keyed by the ad's
 * adId, which here is the download URL.
 */
package com.tortelix.ad.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tortelix.ad.model.AdModel;
import com.tortelix.ad.util.FileUtils;
import com.tortelix.ad.util.download.DownloadHolder;
import com.tortelix.ad.util.download.NotificationHelper;
import com.tortelix.testing.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void start() throws Exception {
        // A fresh server for each test, so recorded requests and served bodies never carry over.
        server = new LocalServer();
        // the helper keeps the manager of the process's first application
        ReflectionHelpers.setStaticField(NotificationHelper.class, "notificationManager", null);
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Builds the start intent the service reads: the ad sits under AD_ENTITY inside a bundle
     * stored as the extra named test. AdClickHandlerTest reads the same layout back from started
     * services.
     */
    static Intent downloadIntent(AdModel ad) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownUtil.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("AD_ENTITY", ad);
        intent.putExtra("test", bundle);
        return intent;
    }

    private Notification notification() {
        // Returns the first notification posted to the shadow manager, or null while none has been
        // posted.
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    @Test
    public void downloadEndsInTheInstallerWithReportsNotificationAndListener() throws Exception {
        server.serve("/game.apk", "apk bytes of the game");
        AdModel ad = new AdModel();
        ad.adId = server.url("/game.apk");
        ad.fileName = "game";
        ad.firstTrackUrls = Collections.singletonList(server.url("/first"));
        ad.doneUrls = Collections.singletonList(server.url("/done"));
        List<Integer> told = new CopyOnWriteArrayList<>();
        // Records every downloadStatus handed to the shared listener, in the order given.
        DownloadHolder.setSharedConfig(model -> told.add(model.downloadStatus));

        ServiceController<DownUtil> service = Robolectric.buildService(DownUtil.class, downloadIntent(ad)).create().startCommand(0, 1);
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        // Starting again with the same ad while the first task is pending is refused with a second
        // toast, so only one download runs.
        service.withIntent(downloadIntent(ad)).startCommand(0, 2);
        assertEquals("已存在此下载任务", ShadowToast.getTextOfLatestToast());

        // The download finishes in the background, so the loop idles the main looper until the
        // installer activity has been started.
        LocalServer.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // The file is exposed through a content URI under download/, named fileName plus .apk, so
        // game becomes game.apk.
        assertEquals("content://com.xm.demo.fileprovider/download/game.apk", installer.getDataString());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File apk = new File(FileUtils.getDownloadDir(app), "game.apk");
        assertEquals("apk bytes of the game", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        assertEquals("已下载成功", notification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals("下载 game", notification().extras.getString(Notification.EXTRA_TITLE));
        // The notification's tap intent is immutable and opens the same URI as the installer.
        assertTrue(shadowOf(notification().contentIntent).isImmutable());
        assertEquals(installer.getData(), shadowOf(notification().contentIntent).getSavedIntent().getData());
        // The listener first saw status 1 and last saw 2; the values in between are not fixed by
        // the test.
        assertEquals(Collections.singletonList(1), told.subList(0, 1));
        assertEquals(2, (int) told.get(told.size() - 1));
        server.await("/first");
        server.await("/done");
        // On success the task has moved from pendingTasks to completedTasks under the same adId.
        assertTrue(DownUtil.completedTasks.containsKey(ad.adId));
        assertFalse(DownUtil.pendingTasks.containsKey(ad.adId));
    }

    @Test
    public void noAdFails() {
        // The bundle has no AD_ENTITY, so the service has no ad and only shows the failure toast.
        Intent intent = new Intent(app, DownUtil.class);
        intent.putExtra("test", new Bundle());
        Robolectric.buildService(DownUtil.class, intent).create().startCommand(0, 1);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aServerThatSendsNoLengthFailsTheDownload() {
        AdModel ad = new AdModel();
        // The /chunked prefix makes LocalServer send no Content-Length. The service treats the
        // unknown length as a failed download, even with a preset progress of 40.
        ad.adId = server.url("/chunked/game.apk");
        ad.fileName = "nolength";
        ad.downloadProgress = 40;
        server.serve("/chunked/game.apk", "apk bytes of the game");

        Robolectric.buildService(DownUtil.class, downloadIntent(ad)).create().startCommand(0, 1);

        // The failure shows up only as a notification, so the looper is idled until one is posted.
        LocalServer.until(() -> notification() != null);
        assertEquals("下载失败", notification().extras.getString(Notification.EXTRA_TEXT));
        // A failed download leaves no pending task, no apk on disk and no installer start.
        assertFalse(DownUtil.pendingTasks.containsKey(ad.adId));
        assertFalse(new File(FileUtils.getDownloadDir(app), "nolength.apk").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
