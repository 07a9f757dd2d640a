/*
 * Reads favourites from the favourite table, filtered by a set of content types.
 */
package com.alsavo.ui.context;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alsavo.commons.dbbean.DDFavouriteBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The favourites in the app's database.
 */
public class DDFavouriteUtils {
	/**
	 * The favourites of the content types, newest first.
	 */
	public static List<DDFavouriteBean> getFavorListByContentType(SQLiteDatabase db, String[] contentTypes) {
		List<DDFavouriteBean> list = new ArrayList<>();
		// Builds one placeholder per type. For example, two types give "?,?", and the types are
		// bound as arguments.
		String marks = TextUtils.join(",", Collections.nCopies(contentTypes.length, "?"));
		try (Cursor cursor = db.query("favourite", new String[] { "content_type", "data_id", "title", "pic1", "pic2", "pic3", "count", "save_time" },
				"content_type IN (" + marks + ")", contentTypes, null, null, "CAST(save_time AS INTEGER) DESC")) {
			while (cursor.moveToNext()) {
				// The column indexes follow the order of the projection above. The cursor is
				// closed by try-with-resources.
				list.add(new DDFavouriteBean(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getInt(6), cursor.getString(7)));
			}
		}
		return list;
	}
}
