/*
 * Shows or hides the input method for a given view.
 */
package com.alsavo.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The soft keyboard.
 */
public class DDUIUtils {
	public static void showSoftkeyboard(View view) {
		// The input method manager shows the keyboard only for a focused view.
		view.requestFocus();
		((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
	}

	/**
	 * Hiding goes by the view's window token, so the view must be attached.
	 */
	public static void hideSoftKeyboard(View view) {
		((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
