package com.alsavo.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;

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
		// A JSON null and a missing key both read as "". A JSON null would otherwise come back
		// from optString as the text "null".
		return object == null || object.isNull(key) ? "" : object.optString(key);
	}

	/**
	 * The list in an answer's data part, or in the text itself when it is a bare array.
	 */
	public static <T> ArrayList<T> parseList(String json, Class<T> clazz) {
		// Malformed text throws here.
		JsonElement element = JsonParser.parseString(json);
		if (element.isJsonObject()) {
			// An object without a data member gives null, and Gson then returns null rather than
			// an empty list.
			element = element.getAsJsonObject().get("data");
		}
		// The parameterized type makes the elements T instead of generic maps.
		return GSON.fromJson(element, TypeToken.getParameterized(ArrayList.class, clazz).getType());
	}

	public static <T> T parseBean(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}
}
