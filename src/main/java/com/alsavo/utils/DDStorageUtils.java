package com.alsavo.utils;

import android.content.Context;
import android.os.Environment;

import com.alsavo.ui.context.DDUIApplication;

import java.io.File;

/**
 * Where the app keeps its pictures.
 */
public class DDStorageUtils {
	/**
	 * The picture folder, ending with a separator.
	 */
	public static String getPath(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// With no external storage, the folder falls back to internal files.
		if (dir == null) {
			dir = new File(context.getFilesDir(), "pictures");
		}
		dir.mkdirs();
		// The trailing separator lets callers append a file name directly.
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * The picture file of that name; a fresh one replaces an old file of the name.
	 */
	public static File getPicSaveFile(boolean fresh, String name) {
		File file = new File(getPath(DDUIApplication.getApp()) + name);
		if (fresh) {
			// Deleting a file that is not there does nothing.
			file.delete();
		}
		return file;
	}
}
