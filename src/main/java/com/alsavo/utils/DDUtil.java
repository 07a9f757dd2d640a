package com.alsavo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alsavo.ui.context.DDUIApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small checks shared by the screens.
 */
public class DDUtil {
	/**
	 * How long ago a time in milliseconds was: 刚刚, N分钟前, N小时前, N天前 within a month, else its
	 * date; "" for text that is not a time.
	 */
	public static String getRefrshTime(String millis) {
		long time;
		try {
			time = Long.parseLong(millis);
		} catch (NumberFormatException e) {
			return "";
		}
		// Whole minutes, rounded down: 59 seconds ago is still 刚刚, and 90 minutes is 1小时前.
		long minutes = (System.currentTimeMillis() - time) / 60000;
		// A time in the future gives a negative count, which also shows 刚刚.
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 60 * 24) {
			return minutes / 60 + "小时前";
		} else if (minutes < 60 * 24 * 30) {
			return minutes / (60 * 24) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	public static boolean isConnected() {
		ConnectivityManager manager = (ConnectivityManager) DDUIApplication.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which reads as not connected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
