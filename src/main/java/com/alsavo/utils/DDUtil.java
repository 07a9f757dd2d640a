package com.alsavo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alsavo.ui.context.DDUIApplication;

/**
 * Small checks shared by the screens.
 */
public class DDUtil {
	public static boolean isConnected() {
		ConnectivityManager manager = (ConnectivityManager) DDUIApplication.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
