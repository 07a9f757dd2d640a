package com.alsavo.ui.utils;

import android.graphics.Color;
import android.util.DisplayMetrics;

import com.alsavo.ui.context.DDUIApplication;

/**
 * Screen sizes: dip to pixels, and sizes drawn for a 320-pixel-wide design scaled to this screen.
 */
public class DDScreenUtils {
	/**
	 * WIDTH is copied once, when the class loads, so the application must exist by then and a
	 * later change of screen width does not reach it.
	 */
	private static final DisplayMetrics METRICS = DDUIApplication.getApp().getResources().getDisplayMetrics();
	public static int WIDTH = METRICS.widthPixels;

	public static int toDip(int dip) {
		return Math.round(dip * METRICS.density);
	}

	public static int to320(int size) {
		// Multiplies before dividing to keep precision: on a 720-pixel-wide screen 15 becomes 15 *
		// 720 / 320 = 33.
		return size * WIDTH / 320;
	}

	/**
	 * The colour darkened by the fraction.
	 */
	public static int parseColor(int color, float fraction) {
		// A fraction of 0.25 keeps 75% of each channel, so red 200 becomes 150; alpha is left as
		// it is.
		float keep = 1 - fraction;
		return Color.argb(Color.alpha(color), (int) (Color.red(color) * keep), (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep));
	}

	public static int getDP(int dimen) {
		return DDUIApplication.getApp().getResources().getDimensionPixelSize(dimen);
	}
}
