/*
 * init parses assets/config.json with Gson into the private Settings shape. It then copies the
 * parts into the public static fields and sets DDConstants.API_HOST. Those fields stay null until
 * init runs, so it must come before any reader such as MainActivity.
 */
package com.alsavo.commons.config;

import android.content.Context;
import android.graphics.Color;

import com.alsavo.commons.constants.DDConstants;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The app's settings, read once at start from assets/config.json.
 */
public class DDConfig {
	public static AppConfig appConfig;
	public static Menu menu;
	public static ArrayList<DDModule> modules;

	public static class AppConfig {
		public AppInfo appInfo;
	}

	public static class AppInfo {
		public String id;
		public String rcAppKey;
		public String sortId;
		public String shareUrl;
	}

	public static class Menu {
		public DDColor mainColor;
		public String themeColor;

		/**
		 * Color.parseColor accepts "#rrggbb" or "#aarrggbb" and throws IllegalArgumentException on
		 * anything else.
		 */
		public int getThemeColor() {
			return Color.parseColor(themeColor);
		}
	}

	/**
	 * Gson maps JSON keys to these fields by name, so each field must match its config.json key.
	 */
	private static class Settings {
		String apiHost;
		AppConfig appConfig;
		Menu menu;
		ArrayList<DDModule> modules;
	}

	public static void init(Context context) {
		try (InputStreamReader reader = new InputStreamReader(context.getAssets().open("config.json"), "UTF-8")) {
			Settings config = new Gson().fromJson(reader, Settings.class);
			appConfig = config.appConfig;
			menu = config.menu;
			modules = config.modules;
			DDConstants.API_HOST = config.apiHost;
		} catch (Exception e) {
			// A missing file, a read error or a parse failure all surface as one
			// IllegalStateException, with the cause kept.
			throw new IllegalStateException("config.json", e);
		}
	}
}
