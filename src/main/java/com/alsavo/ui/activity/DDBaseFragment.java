/*
 * Does for fragments what the base activity does for screens. onCreate makes the bar from the host
 * activity, and onCreateView builds a FrameLayout holding the subclass's getContentView with the
 * bar drawn over it. Here the bar starts empty: no colour and no back view, since initActionBar
 * does nothing until a subclass overrides it.
 */
package com.alsavo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alsavo.ui.actionbar.DDActionBar;
import com.alsavo.ui.context.DDDataBaseHelper;

/**
 * A fragment with its own action bar, above getContentView or over it; the action view
 * (ACTION_VIEW_ID) closes the activity.
 */
public class DDBaseFragment extends Fragment implements DDActionBar.OnMenuClickListener {
	protected DDActionBar actionBar;
	protected Context mContext;
	protected Activity mActivity;
	protected SQLiteDatabase db;
	protected Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs after attach, so getActivity gives the host here. The bar is made before
		// onCreateView needs it.
		mActivity = getActivity();
		mContext = mActivity;
		db = DDDataBaseHelper.getDB();
		mHandler = new Handler();
		actionBar = new DDActionBar(mActivity, null);
		actionBar.setMenuClickListener(this);
		initActionBar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(mContext);
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (isBelowActionBar()) {
			contentParams.topMargin = actionBar.getBarHeight();
		}
		root.addView(getContentView(inflater), contentParams);
		root.addView(actionBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBar.getBarHeight()));
		return root;
	}

	protected View getContentView(LayoutInflater inflater) {
		// Subclasses supply their content by overriding this.
		return null;
	}

	protected void initActionBar() {
	}

	/**
	 * Whether the content starts below the bar; otherwise the bar floats over it.
	 */
	protected boolean isBelowActionBar() {
		return true;
	}

	@Override
	public void onMenuClick(int mid, View v) {
		if (mid == DDActionBar.ACTION_VIEW_ID) {
			// This closes the whole host activity, not just this fragment.
			mActivity.finish();
		}
	}

	public View getActionView(int resId) {
		ImageView view = new ImageView(mContext);
		view.setImageResource(resId);
		return getMenuView(view);
	}

	/**
	 * The image view made a bar button.
	 */
	public ImageView getMenuView(ImageView view) {
		view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// This makes the same square button as the base activity, with a quarter of the bar's
		// height as padding on each side.
		int padding = actionBar.getBarHeight() / 4;
		view.setPadding(padding, padding, padding, padding);
		view.setLayoutParams(new ViewGroup.LayoutParams(actionBar.getBarHeight(), actionBar.getBarHeight()));
		return view;
	}

	public boolean activityIsNULL() {
		// getActivity is read afresh, so this is also true once the fragment has been detached.
		return getActivity() == null || getActivity().isFinishing();
	}
}
