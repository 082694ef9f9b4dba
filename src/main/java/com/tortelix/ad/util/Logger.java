package com.tortelix.ad.util;

public final class Logger {

    public static void debug(Object object) {
    }

    public static void debug(String tag, String format) {
    }

    public static void debug(String tag, String format, Throwable e) {
    }

    public static void info(Object object) {
    }

    public static void info(String tag, String format) {
    }

    public static void error(Object object) {
    }

    public static void error(String tag, String format) {
    }
}
