/*
 * Thin wrappers over android.util.Log. The single-argument forms use the TortelixAd tag and
 * String.valueOf, so a null object is logged as "null".
 */
package com.tortelix.ad.util;

import android.util.Log;

public final class Logger {

    private static final String TAG = "TortelixAd";

    public static void debug(Object object) {
        Log.d(TAG, String.valueOf(object));
    }

    /**
     * The message is logged as given; despite the parameter name, no formatting is applied.
     */
    public static void debug(String tag, String format) {
        Log.d(tag, format);
    }

    public static void debug(String tag, String format, Throwable e) {
        Log.d(tag, format, e);
    }

    public static void info(Object object) {
        Log.i(TAG, String.valueOf(object));
    }

    public static void info(String tag, String format) {
        Log.i(tag, format);
    }

    public static void error(Object object) {
        Log.e(TAG, String.valueOf(object));
    }

    public static void error(String tag, String format) {
        Log.e(tag, format);
    }
}
