/*
 * Turns an ad server's JSON reply into an AdResponse carrying a list of AdSlot entries.
 * parseResponse reads the top-level fields and passes the "weight_data" array to parseItems, which
 * builds one slot per array object and derives its keys from the caller's appId and advId. The
 * opt* helpers turn a missing or unconvertible field into the caller's default, so only a
 * malformed structure yields null.
 */
package com.tortelix.jhsdk.utils;

import android.text.TextUtils;

import com.tortelix.jhsdk.model.AdResponse;
import com.tortelix.jhsdk.model.AdSlot;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * When true, errors swallowed by parseItems and the opt* helpers print stack traces;
	 * parseResponse prints its own whatever this flag says.
	 */
	public static boolean debug;

	/**
	 * Returns null for an empty string or any parse failure; a missing "error_code" becomes -1,
	 * and a missing "weight_data" leaves the slot list null.
	 */
	public static AdResponse parseResponse(final String json, final String appId, final String advId) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}

		try {
			AdResponse response = new AdResponse();
			JSONObject jsonObject = new JSONObject(json);
			response.setRequestId(JsonUtils.optString(jsonObject, "request_id", ""));
			response.setErrorCode(JsonUtils.optInt(jsonObject, "error_code", -1));
			response.setMessage(JsonUtils.optString(jsonObject, "message", ""));
			response.setRequestStr(JsonUtils.optString(jsonObject, "request_str", ""));
			response.setWeightData(parseItems(JsonUtils.optJSONArray(jsonObject, "weight_data", null), appId, advId));
			return response;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static List<AdSlot> parseItems(JSONArray jsonArray, final String appId, final String advId) {
		if (jsonArray == null) {
			return null;
		}

		try {
			List<AdSlot> items = new ArrayList<AdSlot>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				AdSlot item = new AdSlot();
				String adSlotId = JsonUtils.optString(jsonObject, "mark", null);
				item.setMark(adSlotId);
				item.setUnionAppId(JsonUtils.optString(jsonObject, "union_app_id", null));
				item.setUnionSlotId(JsonUtils.optString(jsonObject, "union_slot_id", null));
				item.setWeight(JsonUtils.optInt(jsonObject, "weight", 0));
				item.setUnionId(JsonUtils.optInt(jsonObject, "union_id", 0));
				item.setDt(JsonUtils.optInt(jsonObject, "dt", 0));
				item.setTemplate(JsonUtils.optInt(jsonObject, "template", 0));

				try {
					// Expects "WIDTHxHEIGHT", so "640x100" gives 640 and 100; a value without an
					// "x" or with non-digits falls to the catch and sets both to 0.
					String[] size = JsonUtils.optString(jsonObject, "size", "0x0").split("x");
					item.setWidth(Integer.parseInt(size[0]));
					item.setHeight(Integer.parseInt(size[1]));
				} catch (Exception e) {
					item.setWidth(0);
					item.setHeight(0);
				}

				item.setAppList(JsonUtils.optInt(jsonObject, "app_list", 0));
				item.setUnionAppName(JsonUtils.optString(jsonObject, "union_app_name", null));
				item.setOtherKey(JsonUtils.optString(jsonObject, "other_key", null));
				item.setAppId(appId);
				// Plain string concatenation, so appId "a1" with advId "b2" gives "a1b2", and a
				// null part appears as "null".
				item.setAppKey(appId + advId);
				item.setSlotKey(adSlotId + advId);

				items.add(item);
			}
			return items;

		} catch (JSONException e) {
			if (debug) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static Integer optInteger(final JSONObject object, final String key, final Integer def) {
		if (object == null || StringUtils.isEmpty(key)) {
			return def;
		}

		try {
			return object.getInt(key);
		} catch (JSONException e) {
			if (debug) {
				e.printStackTrace();
			}
		}
		return def;

	}

	/**
	 * Unboxing here cannot meet null, because optInteger returns either def or getInt's result.
	 */
	public static int optInt(final JSONObject object, final String key, final int def) {
		return optInteger(object, key, def);
	}

	public static String optString(final JSONObject object, final String key, final String def) {
		if (object == null || StringUtils.isEmpty(key)) {
			return def;
		}

		try {
			return object.getString(key);
		} catch (JSONException e) {
			if (debug) {
				e.printStackTrace();
			}
		}
		return def;
	}

	public static JSONArray optJSONArray(final JSONObject object, final String key, final JSONArray def) {
		if (object == null || StringUtils.isEmpty(key)) {
			return def;
		}

		try {
			return object.getJSONArray(key);
		} catch (JSONException e) {
			if (debug) {
				e.printStackTrace();
			}
		}
		return def;
	}
}
