package com.alsavo.ui.context;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import com.alsavo.commons.config.DDConfig;

/**
 * The application: reads the settings at start and gives the app-wide context to the screens.
 */
public class DDUIApplication extends Application {
	private static DDUIApplication mApp;

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = this;
		DDConfig.init(this);
	}

	public static Application getApp() {
		return mApp;
	}

	public static View getView(int layout) {
		return LayoutInflater.from(mApp).inflate(layout, null);
	}
}
