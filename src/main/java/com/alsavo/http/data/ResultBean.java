package com.alsavo.http.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A server answer {"code":..,"msg":..,"data":..}; data is kept as text. Throws when the text is
 * not such an answer.
 */
public class ResultBean {
	public int code;
	public String msg;
	public String data;

	public ResultBean(String raw) {
		JsonObject object = JsonParser.parseString(raw).getAsJsonObject();
		// code must be present and numeric; otherwise this throws.
		code = object.get("code").getAsInt();
		// An absent or JSON-null msg becomes "".
		msg = object.has("msg") && !object.get("msg").isJsonNull() ? object.get("msg").getAsString() : "";
		JsonElement element = object.get("data");
		// A string comes without quotes and an object or array as its JSON text. Example:
		// "data":"abc" gives abc, and "data":[1,2] gives [1,2].
		data = element == null || element.isJsonNull() ? null : element.isJsonPrimitive() ? element.getAsString() : element.toString();
	}
}
