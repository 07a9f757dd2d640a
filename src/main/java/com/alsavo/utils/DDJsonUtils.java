package com.alsavo.utils;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * JSON reading shared by the screens.
 */
public class DDJsonUtils {
	private static final Gson GSON = new Gson();

	public static Gson getGson() {
		return GSON;
	}

	/**
	 * The value under key as text, "" when the text is not an object or has no such key.
	 */
	public static String parseJsonBykey(String json, String key) {
		try {
			return parseJsonBykey(new JSONObject(json), key);
		} catch (Exception e) {
			return "";
		}
	}

	public static String parseJsonBykey(JSONObject object, String key) {
		return object == null || object.isNull(key) ? "" : object.optString(key);
	}

	public static <T> T parseBean(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}
}
