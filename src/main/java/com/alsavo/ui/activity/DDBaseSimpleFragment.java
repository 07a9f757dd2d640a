package com.alsavo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;

import com.alsavo.ui.context.DDDataBaseHelper;

/**
 * A fragment that builds its own view, with the app's context and database.
 */
public class DDBaseSimpleFragment extends Fragment {
	protected Context mContext;
	protected SQLiteDatabase db;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Null until the fragment is attached.
		mContext = activity;
		db = DDDataBaseHelper.getDB();
	}

	public boolean activityIsNULL() {
		return getActivity() == null || getActivity().isFinishing();
	}
}
