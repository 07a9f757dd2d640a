/*
 * In onCreate, each screen gets a fresh action bar, wired to itself as click listener and set up
 * by initActionBar. Every setContentView variant then wraps the screen's view in a FrameLayout
 * with that bar on top. Subclasses override onMenuClick for their own menu ids and initActionBar
 * to change the bar.
 */
package com.alsavo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alsavo.commons.config.DDConfig;
import com.alsavo.ui.R;
import com.alsavo.ui.actionbar.DDActionBar;
import com.alsavo.ui.context.DDDataBaseHelper;

/**
 * Base of the app's screens: its own action bar on top of the content, ready right after
 * super.onCreate; the action view (ACTION_VIEW_ID) goes back.
 */
public class DDBaseActivity extends FragmentActivity implements DDActionBar.OnMenuClickListener {
	protected DDActionBar actionBar;
	protected Context mContext;
	protected Activity mActivity;
	protected Handler mHandler;
	protected SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		mHandler = new Handler();
		db = DDDataBaseHelper.getDB();
		// The bar exists before any subclass calls setContentView, which needs it for the
		// wrapping.
		actionBar = new DDActionBar(this, null);
		actionBar.setMenuClickListener(this);
		initActionBar();
	}

	protected void initActionBar() {
		actionBar.setBackgroundColor(DDConfig.menu.getThemeColor());
		actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
	}

	@Override
	public void onMenuClick(int mid, View v) {
		// Only the action view is handled here; menu ids are left to subclasses.
		if (mid == DDActionBar.ACTION_VIEW_ID) {
			finish();
		}
	}

	/**
	 * A bar button showing the drawable.
	 */
	public View getActionView(int resId) {
		ImageView view = new ImageView(this);
		view.setImageResource(resId);
		view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// The padding is a quarter of the bar's height on every side. With a 48-unit bar, 12 on
		// each side leaves a 24-unit square for the drawable.
		int padding = actionBar.getBarHeight() / 4;
		view.setPadding(padding, padding, padding, padding);
		view.setLayoutParams(new LayoutParams(actionBar.getBarHeight(), actionBar.getBarHeight()));
		return view;
	}

	public boolean activityIsNULL() {
		// This is true once finish has begun, so late callbacks can skip touching the screen.
		return mActivity == null || isFinishing();
	}

	@Override
	public void setContentView(int layoutResID) {
		// The layout is inflated without a parent, so its root's own layout_ attributes are
		// dropped and the view takes the wrapping's MATCH_PARENT params.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, true);
	}

	/**
	 * Puts the content below the action bar, or under it when the bar floats over the content.
	 */
	public void setContentView(View view, boolean belowActionBar) {
		FrameLayout root = new FrameLayout(this);
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (belowActionBar) {
			contentParams.topMargin = actionBar.getBarHeight();
		}
		// The content is added first and the bar last, so the bar draws over the content when it
		// floats.
		root.addView(view, contentParams);
		root.addView(actionBar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, actionBar.getBarHeight()));
		super.setContentView(root);
	}
}
