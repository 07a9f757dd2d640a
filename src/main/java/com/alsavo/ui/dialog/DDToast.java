/*
 * Shows short toasts, from text or from a string resource.
 */
package com.alsavo.ui.dialog;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user.
 */
public class DDToast {
	public static void showToast(Context context, String text) {
		makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}

	/**
	 * Returns the toast unshown, so the caller can choose when to show it.
	 */
	public static Toast makeText(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
