/*
 * Pins down the plain rules of several utilities with device state set through Robolectric shadows
 * before each call. ScreenUtils fits a size into a box, and NetworkUtils groups connection types
 * and SIM operators into codes. PreferenceUtils stores typed values, LocationUtils picks a last
 * location, IdGenerator wraps, and DownloadUtil computes an md5 digest.
 */
package com.tortelix.jhsdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tortelix.ad.util.IdGenerator;
import com.tortelix.ad.util.download.DownloadUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

/** The rules the jobs rest on: fitting the video, the device, preferences, ids and md5. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fitSizeKeepsTheRatioInsideTheBox() {
        // The size is scaled by the smaller of the box-to-width and box-to-height ratios. For
        // 400x300 in 200x200 that ratio is 0.5, giving 200x150; for 100x400 it is also 0.5, giving
        // 50x200.
        assertArrayEquals(new int[] {200, 150}, ScreenUtils.calculateFitSize(400, 300, 200, 200));
        assertArrayEquals(new int[] {150, 200}, ScreenUtils.calculateFitSize(300, 400, 200, 200));
        assertArrayEquals(new int[] {100, 50}, ScreenUtils.calculateFitSize(200, 100, 100, 100));
        assertArrayEquals(new int[] {50, 200}, ScreenUtils.calculateFitSize(100, 400, 200, 200));
        // Small sources are scaled up as well: 50x25 doubles to 100x50.
        assertArrayEquals(new int[] {100, 50}, ScreenUtils.calculateFitSize(50, 25, 100, 100));
        // A zero side gives 0x0.
        assertArrayEquals(new int[] {0, 0}, ScreenUtils.calculateFitSize(0, 25, 100, 100));
    }

    /**
     * Makes a connected NetworkInfo with the given type, subtype and subtype name the active
     * network, then asks NetworkUtils for its code.
     */
    private int networkType(int type, int subtype, String subtypeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        return NetworkUtils.getNetworkType(app);
    }

    @Test
    public void networkTypeGroups() {
        // Wi-Fi gives 100, and mobile gives 2, 3 or 4 depending on the subtype.
        assertEquals(100, networkType(ConnectivityManager.TYPE_WIFI, 0, ""));
        assertEquals(2, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "EDGE"));
        assertEquals(3, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, "HSPA"));
        assertEquals(4, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "LTE"));
        // TD_SCDMA with a lower-case subtype name also gives 3, and NR gives 1.
        assertEquals(3, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_TD_SCDMA, "td-scdma"));
        assertEquals(1, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, "NR"));
        // Ethernet gives 0, and so does having no active network at all.
        assertEquals(0, networkType(ConnectivityManager.TYPE_ETHERNET, 0, ""));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(0, NetworkUtils.getNetworkType(app));
    }

    @Test
    public void simOperatorLists() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator("46000");
        // An absent SIM gives 0 even when an operator is set.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(0, NetworkUtils.getSimOperatorCode(app));
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // Each operator string maps to code 1, 2 or 3 by its group; an unknown operator gives 99
        // and an empty one gives 0.
        String[] operators = {"46000", "46002", "46007", "46001", "46006", "46009", "46003", "46011", "46005", "31026", ""};
        int[] codes = {1, 1, 1, 3, 3, 3, 2, 2, 2, 99, 0};
        for (int i = 0; i < operators.length; i++) {
            shadowOf(tm).setSimOperator(operators[i]);
            assertEquals(operators[i], codes[i], NetworkUtils.getSimOperatorCode(app));
        }
    }

    @Test
    public void preferencesRoundTripEachType() {
        // Each of int, boolean, String, float and long reads back its default before the write and
        // the written value after it.
        Object[] values = {7, true, "text", 1.5f, 9L};
        Object[] defaults = {0, false, "", 0f, 0L};
        for (int i = 0; i < values.length; i++) {
            assertEquals(defaults[i], PreferenceUtils.getValue(app, "key" + i, defaults[i]));
            PreferenceUtils.putValue(app, "key" + i, values[i]);
            assertEquals(values[i], PreferenceUtils.getValue(app, "key" + i, defaults[i]));
        }
        PreferenceUtils.putValue(app, "double", 2.5d);
        // double is not a handled type: reading it back gives null, not the default.
        assertNull(PreferenceUtils.getValue(app, "double", 0d));
    }

    @Test
    public void lastLocationPrefersGpsOverNetwork() {
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        // With both providers off the result is null. With only network on, the network fix is
        // returned; with both on, GPS wins.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertNull(LocationUtils.getLastLocation(app));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertEquals(LocationManager.NETWORK_PROVIDER, LocationUtils.getLastLocation(app).getProvider());
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(LocationManager.GPS_PROVIDER, LocationUtils.getLastLocation(app).getProvider());
    }

    @Test
    public void idsWrapAfterTwentyFourBits() {
        ((AtomicInteger) ReflectionHelpers.getStaticField(IdGenerator.class, "counter")).set(0x00FFFFFF);
        assertEquals(0x00FFFFFF, IdGenerator.nextId());
        assertEquals(1, IdGenerator.nextId());
    }

    @Test
    public void md5IsThirtyTwoLowercaseHexDigits() {
        // Digests are 32 lowercase hex digits, and an empty input still yields a full digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DownloadUtil.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", DownloadUtil.md5(""));
    }
}
