/*
 * True for null or zero-length text; whitespace-only text counts as not empty.
 */
package com.tortelix.jhsdk.utils;

public final class StringUtils {

	public static boolean isEmpty(final CharSequence text) {
		return text == null || text.length() == 0;
	}
}
