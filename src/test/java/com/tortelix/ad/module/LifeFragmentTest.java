/*
 * Checks that LifeFragment, added to a running activity, passes the activity's resume, pause and
 * destroy to its LifecycleListener in that order. It also checks that the fragment logs onPause
 * under the LifeFragment tag.
 */
package com.tortelix.ad.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tortelix.ad.callback.LifecycleListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifeFragmentTest {

    @Test
    public void forwardsTheActivityLifecycleAndLogsIt() {
        List<String> calls = new ArrayList<>();
        LifeFragment fragment = new LifeFragment();
        fragment.setLifecycleListener(new LifecycleListener() {
            @Override
            public void onResume() {
                calls.add("resume");
            }

            @Override
            public void onPause() {
                calls.add("pause");
            }

            @Override
            public void onDestroy() {
                calls.add("destroy");
            }
        });
        // setup() has already resumed the activity, so the fragment joins a resumed host and gets
        // its resume as soon as commitNow returns.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.get().getFragmentManager().beginTransaction().add(fragment, "life").commitNow();
        // stop runs between pause and destroy but adds no entry, because the listener records only
        // the three callbacks it overrides.
        controller.pause().stop().destroy();

        assertEquals(List.of("resume", "pause", "destroy"), calls);
        assertTrue(ShadowLog.getLogsForTag("LifeFragment").stream().anyMatch(log -> log.msg.equals("onPause")));
    }
}
