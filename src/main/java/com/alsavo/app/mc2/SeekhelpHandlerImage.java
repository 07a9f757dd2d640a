package com.alsavo.app.mc2;

import android.graphics.Bitmap;

import com.alsavo.utils.DDBitmapUtils;

/**
 * Pictures picked for a post, made small enough to send.
 */
public class SeekhelpHandlerImage {
	public static Bitmap getSmallBitmap(String path) {
		return DDBitmapUtils.getSmallBitmap(path);
	}
}
