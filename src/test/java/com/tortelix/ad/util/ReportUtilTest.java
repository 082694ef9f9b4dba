/*
 * Checks that ReportUtil.report accepts a null list and requests every URL of a list, even after a
 * refused connection to port 1. Exactly the two reachable URLs reach the server.
 */
package com.tortelix.ad.util;

import static org.junit.Assert.assertEquals;

import com.tortelix.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReportUtilTest {

    @Test
    public void everyUrlOfTheListIsRequestedEvenPastAFailedOne() throws Exception {
        try (LocalServer server = new LocalServer()) {
            ReportUtil.report(null);
            ReportUtil.report(Arrays.asList(server.url("/a?x=1"), "http://127.0.0.1:1/refused", server.url("/b")));
            server.await("/a?x=1");
            server.await("/b");
            assertEquals(2, server.requests.size());
        }
    }
}
