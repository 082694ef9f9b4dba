/*
 * Stores and reads single values in the private "tortelix_sdk" preferences file, choosing the
 * typed SharedPreferences call from the value's runtime class name.
 */
package com.tortelix.jhsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

	/**
	 * Writes to the "tortelix_sdk" file with a synchronous commit. Only Integer, Boolean, String,
	 * Float and Long values are stored; other types commit no change. A null object throws.
	 */
	public static void putValue(final Context context, final String key, final Object object) {
		String type = object.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences("tortelix_sdk", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();

		if ("Integer".equals(type)) {
			edit.putInt(key, (Integer) object);
		} else if ("Boolean".equals(type)) {
			edit.putBoolean(key, (Boolean) object);
		} else if ("String".equals(type)) {
			edit.putString(key, (String) object);
		} else if ("Float".equals(type)) {
			edit.putFloat(key, (Float) object);
		} else if ("Long".equals(type)) {
			edit.putLong(key, (Long) object);
		}

		edit.commit();
	}

	/**
	 * The default's class picks the getter, so it must be non-null and match the type stored under
	 * key; an int 5 autoboxes to Integer and reads with getInt. A stored value of another type
	 * makes SharedPreferences throw ClassCastException, and a default of an unsupported type
	 * returns null.
	 */
	public static Object getValue(final Context context, final String key, final Object defaultObject) {
		String type = defaultObject.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences("tortelix_sdk", Context.MODE_PRIVATE);

		if ("Integer".equals(type)) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if ("Boolean".equals(type)) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if ("String".equals(type)) {
			return sp.getString(key, (String) defaultObject);
		} else if ("Float".equals(type)) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if ("Long".equals(type)) {
			return sp.getLong(key, (Long) defaultObject);
		}

		return null;
	}
}
