package com.alsavo.commons.constants;

/**
 * App-wide constants; API_HOST comes from config.json at start.
 */
public class DDConstants {
	/**
	 * Null until config.json is read, so build no request URL before then.
	 */
	public static String API_HOST;
	public static final String ACTION_USER_INFO = "com.alsavo.action.USER_INFO";

	/**
	 * The Chinese name of a content type, "" for an unknown one.
	 */
	public static String getContentName(String contentType) {
		// The constant's equals is called, so a null contentType falls through to "".
		if ("news".equals(contentType)) {
			return "新闻";
		} else if ("livmedia".equals(contentType)) {
			return "视频";
		} else if ("vote".equals(contentType)) {
			return "投票";
		} else if ("tuji".equals(contentType)) {
			return "图集";
		}
		return "";
	}
}
