package com.alsavo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saving and shrinking pictures before they are uploaded.
 */
public class DDBitmapUtils {
	private static final int SMALL_SIZE = 800;

	/**
	 * Writes the bitmap as JPEG; a null bitmap writes nothing.
	 */
	public static void saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			// JPEG at quality 90 of 100. A failed write is only logged.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The picture at the path, sampled down until neither side passes 800 pixels.
	 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this reads only the size and no pixels, so the sample can
		// be chosen before decoding.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Powers of two: a 3000 by 2000 picture takes 4, giving 750 by 500. An unreadable file
		// leaves sizes at -1, keeps 1, and the decode returns null.
		while (options.outWidth / sample > SMALL_SIZE || options.outHeight / sample > SMALL_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
