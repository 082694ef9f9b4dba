/*
 * Thin wrappers over android.util.Log; logInfo and logError tag each message with the calling
 * class's name.
 */
package com.tortelix.jhsdk.utils;

import android.util.Log;

public final class LogUtils {

	public static void logInfo(final Object obj) {
		Log.i(getCallerClassName(), obj != null ? obj.toString() : "obj == null");
	}

	public static void logError(final Object obj) {
		Log.e(getCallerClassName(), obj != null ? obj.toString() : "obj == null");
	}

	public static void logDebug(final String tag, final String message) {
		Log.d(tag, message);
	}

	public static void logInfoMessage(final String tag, final String message) {
		Log.i(tag, message);
	}

	private static String getCallerClassName() {
		// Index 2 skips this method and logInfo or logError, so it must be called directly from
		// one of them.
		StackTraceElement caller = new Exception().getStackTrace()[2];

		return caller.getClassName();
	}

}
