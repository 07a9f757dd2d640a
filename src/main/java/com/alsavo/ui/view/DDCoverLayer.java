/*
 * Stacks three full-size children over the content and shows at most one of them at a time: a
 * spinner with a caption, a tappable failure text and an empty-state text. Every public show
 * method goes through one private switch, which also hides the whole layer when no child is
 * chosen. The layer therefore starts hidden right after construction.
 */
package com.alsavo.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A layer over content showing loading, a failure to tap for retry, or that there is nothing.
 */
public class DDCoverLayer extends FrameLayout {
	private final LinearLayout mLoading;
	private final ProgressBar mProgressBar;
	private final TextView mFailure;
	private final TextView mEmpty;

	public DDCoverLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLoading = new LinearLayout(context);
		mLoading.setOrientation(LinearLayout.VERTICAL);
		mLoading.setGravity(Gravity.CENTER);
		mProgressBar = new ProgressBar(context);
		mLoading.addView(mProgressBar);
		mLoading.addView(text("加载中..."));
		addView(mLoading, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mFailure = text("加载失败，点击重试");
		addView(mFailure, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mEmpty = text("暂无数据");
		addView(mEmpty, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Children are added visible, so this puts the layer into its hidden state before its
		// first layout.
		hideAll();
	}

	/**
	 * Builds each centred grey caption; the loading caption sits below the spinner inside the
	 * vertical layout.
	 */
	private TextView text(String text) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextColor(Color.GRAY);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	public void setProgressBarColor(int color) {
		mProgressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
	}

	public void setFailureClickLisntener(OnClickListener listener) {
		mFailure.setOnClickListener(listener);
	}

	public void hideAll() {
		show(null);
	}

	public void showLoading() {
		show(mLoading);
	}

	public void showFailure() {
		show(mFailure);
	}

	public void showEmpty() {
		show(mEmpty);
	}

	/**
	 * Null makes the layer itself GONE; any child makes the layer VISIBLE with only that child
	 * shown. For example, showFailure after showLoading hides the spinner and shows the retry
	 * text.
	 */
	private void show(View layer) {
		setVisibility(layer == null ? GONE : VISIBLE);
		mLoading.setVisibility(layer == mLoading ? VISIBLE : GONE);
		mFailure.setVisibility(layer == mFailure ? VISIBLE : GONE);
		mEmpty.setVisibility(layer == mEmpty ? VISIBLE : GONE);
	}
}
