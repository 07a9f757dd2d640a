package com.alsavo.ui.context;

import android.app.Application;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;

import com.alsavo.commons.config.DDConfig;

import java.util.UUID;

/**
 * The application: reads the settings at start and gives the app-wide context to the screens.
 */
public class DDUIApplication extends Application {
	private static DDUIApplication mApp;

	@Override
	public void onCreate() {
		super.onCreate();
		// getApp() returns null until this runs.
		mApp = this;
		DDConfig.init(this);
	}

	public static Application getApp() {
		return mApp;
	}

	/**
	 * This install's push token. Push is a service that is not rebuilt here: the token is a local
	 * value, made once and kept.
	 */
	public String initPush() {
		SharedPreferences preferences = getSharedPreferences("dd_push", MODE_PRIVATE);
		// Made on the first call and kept. Later calls return the same token until the app's data
		// is cleared.
		String token = preferences.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			preferences.edit().putString("token", token).commit();
		}
		return token;
	}

	public static View getView(int layout) {
		// Inflated with no parent, so the layout params of the root in the XML are not applied.
		return LayoutInflater.from(mApp).inflate(layout, null);
	}
}
