/*
 * Reads the device's Android ID from secure settings, giving an empty string instead of null.
 */
package com.alsavo.utils;

import android.provider.Settings;

import com.alsavo.ui.context.DDUIApplication;

/**
 * Facts of this device.
 */
public class DDSystemUtils {
	public static String getDeviceToken() {
		String id = Settings.Secure.getString(DDUIApplication.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
