/*
 * Runs the game start as a one-test JUnit suite under Robolectric: main launches Run, which starts
 * a local SdkServer from a slots file and writes its base URL into the app's manifest meta-data.
 * It then builds GameActivity and waits for the registration request and for a banner or a banner
 * error. Finally it prints the banner's text, size in dp and any close button, the SDK's banner
 * and register log lines, and the registration the server received.
 */
package com.xm.demo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortelix.jhsdk.settings.SdkSettings;
import com.union.ad.UnionBannerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.concurrent.TimeUnit;

import server.SdkServer;

/**
 * Runs the game's start under Robolectric against the SDK server stand-in, and prints what the
 * screen then holds and what the server received. The slots file is example/slots.json, or the
 * one that -Dslots names.
 */
public class GameStart {

    /**
     * Failures are printed with their traces and turned into exit status 1, so a calling script
     * can tell a failed start from a passing one.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void start() throws Exception {
            // The slots file comes from the slots system property and defaults to
            // example/slots.json, relative to the working directory.
            SdkServer server = new SdkServer(new File(System.getProperty("slots", "example/slots.json")));
            Application app = RuntimeEnvironment.getApplication();
            // The meta-data must be in place before the activity is built, because
            // SdkSettings.getServerUrl reads it each time the SDK sends a request.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putString(SdkSettings.SERVER_URL, server.getBaseUrl());
            System.out.println("SDK server stand-in: " + server.getBaseUrl());

            GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
            // Waits at most 10 seconds; poll returns null on timeout, and that null is what the
            // last line then prints.
            String registration = server.registrations.poll(10, TimeUnit.SECONDS);
            ViewGroup content = activity.findViewById(android.R.id.content);
            long end = System.currentTimeMillis() + 10000;
            // HttpUtils posts its answers to the main looper, so the looper is idled in a loop
            // until a banner is attached, a banner: line is logged (every such line in
            // BannerManager is an error) or 10 seconds pass.
            while (banner(content) == null && !bannerFailed() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            View banner = banner(content);
            if (banner == null) {
                System.out.println("screen: no banner");
            } else {
                ViewGroup frame = (ViewGroup) banner.getParent();
                // The frame's layout params are in pixels; dividing by density gives back the
                // slot's dp, e.g. 960 px at density 3 prints 320.
                float density = activity.getResources().getDisplayMetrics().density;
                System.out.println("screen: banner \"" + ((TextView) banner).getText() + "\" at the bottom, "
                        + Math.round(frame.getLayoutParams().width / density) + "x"
                        + Math.round(frame.getLayoutParams().height / density) + " dp");
                for (int i = 0; i < frame.getChildCount(); i++) {
                    if (frame.getChildAt(i) != banner) {
                        System.out.println("screen: close button \"" + ((TextView) frame.getChildAt(i)).getText() + "\"");
                    }
                }
            }
            // Only lines starting with banner: or register:, the prefixes BannerManager and
            // SdkClient log with, are printed.
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.startsWith("banner:") || item.msg.startsWith("register:")) {
                    System.out.println("log: " + item.msg);
                }
            }
            System.out.println("server received registration: " + registration);
            server.stop();
        }

        /**
         * Depth-first search for the first UnionBannerView under the group; null while none is
         * attached.
         */
        private static View banner(ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof UnionBannerView) {
                    return child;
                }
                // A subtree that holds a banner is searched a second time to return it.
                if (child instanceof ViewGroup && banner((ViewGroup) child) != null) {
                    return banner((ViewGroup) child);
                }
            }
            return null;
        }

        /**
         * True once any log line starts with banner:, which lets the wait loop stop early instead
         * of running out its 10 seconds.
         */
        private static boolean bannerFailed() {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.startsWith("banner:")) {
                    return true;
                }
            }
            return false;
        }
    }
}
