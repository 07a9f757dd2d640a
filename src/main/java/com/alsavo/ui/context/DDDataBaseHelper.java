/*
 * Opens the app's single SQLite database through one shared helper, and makes its cache and
 * favourite tables when the file is first created.
 */
package com.alsavo.ui.context;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the cache of server answers, and the favourites the content screens save.
 */
public class DDDataBaseHelper extends SQLiteOpenHelper {
	private static DDDataBaseHelper mHelper;
	private final Context mContext;

	private DDDataBaseHelper(Context context) {
		super(context, "dd.db", null, 1);
		mContext = context;
	}

	/**
	 * The database of the running application.
	 */
	public static synchronized SQLiteDatabase getDB() {
		// A helper is reused only while it was made with the current application object. Otherwise
		// a new one is built on that object.
		if (mHelper == null || mHelper.mContext != DDUIApplication.getApp()) {
			mHelper = new DDDataBaseHelper(DDUIApplication.getApp());
		}
		// The first call opens the file and runs onCreate if the tables do not exist yet.
		return mHelper.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// key is the primary key, so saving under an existing URL replaces the row.
		db.execSQL("CREATE TABLE cache (key TEXT PRIMARY KEY, data TEXT, savetime TEXT)");
		// The composite key allows one favourite per content type and data id.
		db.execSQL("CREATE TABLE favourite (content_type TEXT, data_id TEXT, title TEXT, pic1 TEXT, pic2 TEXT, pic3 TEXT, count INTEGER, save_time TEXT, PRIMARY KEY (content_type, data_id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
