/*
 * Parses a JSON reply into an AdWrapper: an integer ret plus a data object carrying a click id and
 * a destination link. The getters return the caller's default when the object is null, the name is
 * empty or the key is missing or of the wrong type. Stack traces are printed only when logErrors
 * is set.
 */
package com.tortelix.ad.util;

import android.text.TextUtils;

import com.tortelix.ad.model.AdWrapper;
import com.tortelix.jhsdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    public static boolean logErrors = false;

    /**
     * Returns null for an empty string or invalid JSON. A missing ret becomes -1, and a missing or
     * non-object data becomes null.
     */
    public static AdWrapper parse(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            AdWrapper wrapper = new AdWrapper();
            JSONObject object = new JSONObject(response);
            wrapper.ret = getInt(object, "ret", -1);
            wrapper.data = parseData(object, "data", null);
            return wrapper;
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    private static AdWrapper.Info parseData(JSONObject object, String name, AdWrapper.Info defaultValue) {
        if (object == null) {
            return null;
        }
        try {
            // If data is absent or not an object, the exception is caught and defaultValue is
            // returned. Missing clickid or dstlink fields stay null.
            JSONObject json = object.getJSONObject(name);
            AdWrapper.Info info = new AdWrapper.Info();
            info.clickId = getString(json, "clickid", null);
            info.dstLink = getString(json, "dstlink", null);
            return info;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static Integer getInteger(JSONObject object, String name, Integer defaultValue) {
        if (object == null || StringUtils.isEmpty(name)) {
            return defaultValue;
        }
        try {
            // org.json's getInt also accepts numeric strings, so "0" yields 0.
            return object.getInt(name);
        } catch (JSONException e) {
            if (logErrors) {
                e.printStackTrace();
            }
            return defaultValue;
        }
    }

    /**
     * Unboxing is safe here because a primitive default can never be null.
     */
    public static int getInt(JSONObject object, String name, int defaultValue) {
        return getInteger(object, name, defaultValue);
    }

    public static String getString(JSONObject object, String name, String defaultValue) {
        if (object == null || StringUtils.isEmpty(name)) {
            return defaultValue;
        }
        try {
            return object.getString(name);
        } catch (JSONException e) {
            if (logErrors) {
                e.printStackTrace();
            }
            return defaultValue;
        }
    }

}
