package com.alsavo.ui.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsavo.commons.dbbean.DDCacheBean;

/**
 * Server answers cached in the app's database, shown before the network answers.
 */
public class DDCacheUtils {
	/**
	 * The cached answer under the key, or null.
	 */
	public static DDCacheBean readCache(SQLiteDatabase db, String key) {
		try (Cursor cursor = db.query("cache", new String[] { "data", "savetime" }, "key = ?", new String[] { key }, null, null, null)) {
			// No row for the key gives null.
			if (!cursor.moveToFirst()) {
				return null;
			}
			DDCacheBean bean = new DDCacheBean(key, cursor.getString(0));
			bean.setSavetime(cursor.getString(1));
			return bean;
		}
	}

	/**
	 * Saves the answer under its key, replacing an older one, with the time now.
	 */
	public static void saveCache(SQLiteDatabase db, DDCacheBean bean) {
		ContentValues values = new ContentValues();
		values.put("key", bean.getKey());
		values.put("data", bean.getData());
		// Savetime is the write time in milliseconds, whatever the bean holds.
		values.put("savetime", String.valueOf(System.currentTimeMillis()));
		// Replacing keeps one row per key: the newest answer.
		db.insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
