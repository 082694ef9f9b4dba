/*
 * Robolectric tests of AdActivity's video mode (TYPE 10010). The first sets up a 3 s, 640x360
 * video through ShadowMediaPlayer and a local server that collects tracking requests, then walks
 * play, pause and resume, mute and unmute, the per-second tracking group, completion onto the end
 * card and closing, checking the broadcasts and requests of each step. The second shows that a
 * missing video path fails at once with a data error broadcast.
 */
package com.tortelix.ad.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortelix.ad.model.AdModel;
import com.tortelix.ad.model.TrackGroup;
import com.tortelix.ad.widget.CircleProgressBar;
import com.tortelix.ad.widget.TouchWebView;
import com.tortelix.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdActivityVideoTest {

    /**
     * Besides the ad bundle, video mode needs the TYPE flag and the video path under VIDEOPATH.
     */
    private static Intent videoIntent(AdModel ad, String videoPath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class);
        intent.putExtra("TYPE", 10010);
        Bundle bundle = new Bundle();
        bundle.putParcelable("ADENTITY", ad);
        intent.putExtra("ADENTITY", bundle);
        intent.putExtra("VIDEOPATH", videoPath);
        return intent;
    }

    /**
     * Actions of every broadcast the app has sent so far, in order.
     */
    private static List<String> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .map(Intent::getAction).collect(Collectors.toList());
    }

    @Test
    public void videoPlaysCountsDownReportsAndEndsOnTheEndCard() throws Exception {
        try (LocalServer server = new LocalServer()) {
            AdModel ad = new AdModel();
            ad.fileSize = 5;
            ad.installed = true;
            ad.imageUrl = server.url("/icon.png");
            ad.downloadUrl = "<p>end card</p>";
            // Each tracking list gets its own server path, so each await below shows which list
            // was requested at that step.
            ad.clickTrackUrls = Collections.singletonList(server.url("/play"));
            ad.exposeTrackUrls = Collections.singletonList(server.url("/pause"));
            ad.closeTrackUrls = Collections.singletonList(server.url("/resume"));
            ad.pauseTrackUrls = Collections.singletonList(server.url("/mute"));
            ad.resumeTrackUrls = Collections.singletonList(server.url("/unmute"));
            TrackGroup group = new TrackGroup();
            // Group 1 is expected once one second of playback has passed; it is awaited after 1.7
            // s of clock and counted once at the end.
            group.groupId = 1;
            group.urls = Collections.singletonList(server.url("/second1"));
            ad.trackGroups = Collections.singletonList(group);
            String videoPath = server.url("/video.mp4");

            // the device: a 640x360 video of 3 s
            Application app = RuntimeEnvironment.getApplication();
            // Registers a duration of 3000 ms and no preparation delay for the data source built
            // from the video path.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ClientProvider.getClient(app).a(videoPath)),
                    new ShadowMediaPlayer.MediaInfo(3000, 0));
            // Every player created gets its 640x360 size written into its shadow's fields.
            ShadowMediaPlayer.setCreateListener((player, shadow) -> {
                ReflectionHelpers.setField(shadow, "videoWidth", 640);
                ReflectionHelpers.setField(shadow, "videoHeight", 360);
            });

            // frames come with the clock, so the countdown does not run the clock to its end
            ShadowChoreographer.setPaused(true);
            ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, videoIntent(ad, videoPath)).setup();
            AdActivity activity = controller.get();
            // a frame: the window is laid out and attached
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View decor = activity.getWindow().getDecorView();
            CircleProgressBar countdown = AdActivityTest.find(decor, CircleProgressBar.class);
            // Playback starts the countdown, sends ACTION_PLAY and requests /play.
            assertTrue(countdown.isCounting());
            assertTrue(broadcasts().contains("ACTION_PLAY"));
            server.await("/play");
            // The 查看详情 button shows during play, and the icon at imageUrl is fetched.
            assertTrue(AdActivityTest.findText(decor, "查看详情") != null);
            server.await("/icon.png");

            // Pausing the activity stops the countdown and sends /pause; resuming restarts it and
            // sends /resume.
            controller.pause();
            assertFalse(countdown.isCounting());
            server.await("/pause");
            controller.resume();
            assertTrue(countdown.isCounting());
            server.await("/resume");

            // The sound toggle is the ImageView inside the SurfaceView's parent; two clicks mute
            // and then unmute.
            ViewGroup video = (ViewGroup) AdActivityTest.find(decor, SurfaceView.class).getParent();
            ImageView sound = AdActivityTest.find(video, ImageView.class);
            sound.performClick();
            server.await("/mute");
            sound.performClick();
            server.await("/unmute");

            // 1.6 s more clock, 1.7 s since start, passes the one-second mark of group 1.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            server.await("/second1");
            // Three more seconds pass the 3 s video's end: completion broadcasts ACTION_COMPLATE
            // and shows the web view.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(broadcasts().contains("ACTION_COMPLATE"));
            assertEquals(View.VISIBLE, AdActivityTest.find(decor, TouchWebView.class).getVisibility());
            // Group 1 was requested only once, although the clock ran several seconds past its
            // mark.
            assertEquals(1, server.count("/second1"));
            // Closing from the end card broadcasts ACTION_CLOSE and finishes the activity; destroy
            // then runs the rest of its lifecycle.
            TextView close = AdActivityTest.findText(decor, "关闭广告");
            close.performClick();
            assertTrue(broadcasts().contains("ACTION_CLOSE"));
            assertTrue(activity.isFinishing());
            controller.destroy();
        }
    }

    @Test
    public void noVideoPathFailsWithDataError() {
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, videoIntent(new AdModel(), null)).setup().get();
        // The failure is the first broadcast, with its reason under MSG, and the activity is
        // already finishing after setup.
        Intent failure = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("ACTION_FAILURE", failure.getAction());
        assertEquals("data error!", failure.getStringExtra("MSG"));
        assertTrue(activity.isFinishing());
    }
}
