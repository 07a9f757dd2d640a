package com.alsavo.ui.base;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsavo.commons.config.DDModule;
import com.alsavo.ui.context.DDDataBaseHelper;

/**
 * A module page of the main screen; its module comes in the arguments under "module", and
 * getContentView makes its view.
 */
public class DDBaseModuleFragment extends Fragment {
	protected DDModule module;
	protected Context mContext;
	protected SQLiteDatabase db;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		db = DDDataBaseHelper.getDB();
		// The fragment must be made with arguments that hold its module under "module". Subclasses
		// use module from onCreateView on.
		module = (DDModule) getArguments().getSerializable("module");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getContentView(inflater);
	}

	/**
	 * Subclasses override this; the base makes no view.
	 */
	protected View getContentView(LayoutInflater inflater) {
		return null;
	}

	/**
	 * The signed-in user changed.
	 */
	protected void resetUserInfo() {
	}

	/**
	 * True when detached or finishing. Late callbacks check this before touching views or the
	 * context.
	 */
	public boolean activityIsNULL() {
		return getActivity() == null || getActivity().isFinishing();
	}
}
