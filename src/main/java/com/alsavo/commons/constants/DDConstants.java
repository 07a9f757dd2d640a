package com.alsavo.commons.constants;

/**
 * App-wide constants; API_HOST comes from config.json at start.
 */
public class DDConstants {
	public static String API_HOST;
	public static final String ACTION_USER_INFO = "com.alsavo.action.USER_INFO";
}
