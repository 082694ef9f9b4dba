/*
 * Runs H5Interface under Robolectric against a local SdkServer and checks the banner it shows and
 * the registration it sends. Each test writes a slots file that maps app keys to slot arrays,
 * starts the server on that file and points the app's metadata at it. It then builds an activity,
 * calls H5Interface.init and waits for either a banner or a logged error. The @After step uses the
 * server field, so every test must call startGame first.
 */
package com.xm.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortelix.jhsdk.settings.SdkSettings;
import com.tortelix.jhsdk.utils.ScreenUtils;
import com.tortelix.testing.LocalServer;
import com.union.ad.UnionBannerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class H5InterfaceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SdkServer server;

    /**
     * Each call writes the JSON to a new file in the per-test TemporaryFolder. The server URL is
     * placed in the metadata before the activity is built and init is called, so it is already
     * present when init runs.
     */
    private Activity startGame(String slots) throws Exception {
        File file = folder.newFile("slots.json");
        Files.write(file.toPath(), slots.getBytes(StandardCharsets.UTF_8));
        server = new SdkServer(file);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(SdkSettings.SERVER_URL, server.getBaseUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        H5Interface.init(activity);
        return activity;
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Looks only at direct children of android.R.id.content and matches a ViewGroup whose first
     * child is a UnionBannerView. It returns null when none is found, and both tests use that null
     * to assert that no banner is showing.
     */
    private static UnionBannerView banner(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof UnionBannerView) {
                return (UnionBannerView) ((ViewGroup) child).getChildAt(0);
            }
        }
        return null;
    }

    @Test
    public void showsTheAssignedBannerWithCloseButtonAndRegisters() throws Exception {
        // The slots have weights 0 and 5, and the test expects s1 at 320x50, so the zero-weight
        // "never" entry must not be chosen.
        Activity activity = startGame("{\"YOUR_APP_KEY\": ["
                + "{\"union_app_id\": \"a1\", \"union_slot_id\": \"never\", \"weight\": 0, \"size\": \"300x250\"},"
                + "{\"union_app_id\": \"a1\", \"union_slot_id\": \"s1\", \"weight\": 5, \"size\": \"320x50\"}]}");

        // The banner exists only after the slot request is answered, so the test waits for it
        // before reading it.
        LocalServer.until(() -> banner(activity) != null);
        UnionBannerView banner = banner(activity);
        assertEquals("union a1 / s1", banner.getText().toString());
        ViewGroup frame = (ViewGroup) banner.getParent();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frame.getLayoutParams();
        // The size "320x50" is read as dp, and it lands on the enclosing frame's layout params
        // rather than on the banner itself.
        assertEquals(ScreenUtils.dpToPx(activity, 320), lp.width);
        assertEquals(ScreenUtils.dpToPx(activity, 50), lp.height);

        // The close button is the frame's second child. Clicking it must take the whole frame out
        // of the content view, so banner() then returns null.
        TextView close = (TextView) frame.getChildAt(1);
        assertEquals("关闭", close.getText().toString());
        close.performClick();
        assertNull(banner(activity));

        // Waits up to 10 seconds for a body posted to /register. The body is used as the assertion
        // message, so a mismatch prints it.
        String registration = server.registrations.poll(10, TimeUnit.SECONDS);
        assertTrue(registration, registration.startsWith("app_key=YOUR_APP_KEY&key=YOUR_PUSH_KEY&network="));
        assertTrue(registration, registration.contains("&operator=") && registration.contains("&screen="));
    }

    @Test
    public void anAppKeyTheServerDoesNotHoldGivesNoBanner() throws Exception {
        // The server holds only OTHER_KEY, so the slot request for YOUR_APP_KEY is answered with
        // error_code 1.
        Activity activity = startGame("{\"OTHER_KEY\": [{\"union_slot_id\": \"s1\", \"weight\": 5, \"size\": \"320x50\"}]}");

        LocalServer.until(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("banner: error_code 1")));
        assertNull(banner(activity));
    }
}
