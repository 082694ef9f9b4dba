/*
 * Runs CircleProgressBar's countdown on a manually advanced main looper. After each stretch of
 * idle time it reads the private static countdownSeconds by reflection, and it checks that pausing
 * freezes the count and that the count ends at zero.
 */
package com.tortelix.ad.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CircleProgressBarTest {

    /**
     * countdownSeconds is static, so it holds the count of the last bar that ticked, not a
     * per-instance value.
     */
    private static int seconds() {
        return ReflectionHelpers.getStaticField(CircleProgressBar.class, "countdownSeconds");
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void countdownTicksEachSecondStopsWhilePausedAndEndsAtZero() {
        // With the choreographer paused, frames and delayed ticks run only as idleFor advances the
        // looper clock.
        ShadowChoreographer.setPaused(true);
        CircleProgressBar bar = new CircleProgressBar(RuntimeEnvironment.getApplication());
        bar.setCountdownTime(4);
        assertTrue(bar.isCounting());
        idleFor(1100);
        // Starting from 4, the counter reads 2 after 1.1 s.
        assertEquals(2, seconds());

        bar.pauseAnimation();
        assertFalse(bar.isCounting());
        // Three seconds while paused leave the counter unchanged.
        idleFor(3000);
        assertEquals(2, seconds());

        bar.resumeAnimation();
        assertTrue(bar.isCounting());
        idleFor(2000);
        assertEquals(0, seconds());
        // Past zero the counter stays at 0, and counting has stopped.
        idleFor(2000);
        assertEquals(0, seconds());
        assertFalse(bar.isCounting());
    }
}
