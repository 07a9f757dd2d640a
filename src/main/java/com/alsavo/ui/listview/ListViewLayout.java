package com.alsavo.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.alsavo.ui.view.DDCoverLayer;

/**
 * A pull-to-refresh list with its loading, failure and empty layers; its DataLoadListener loads the
 * data, and the list's state follows what it shows.
 */
public class ListViewLayout extends FrameLayout {
	private final DDListView mListView;
	private final DDCoverLayer mCoverLayer;
	private DataLoadListener<ListViewLayout> mLoadListener;
	/**
	 * True once firstLoad has run.
	 */
	private boolean mLoaded;
	/**
	 * Set by showData. It stays false until the network answers, so the loader reads the cache on
	 * refresh.
	 */
	private boolean mNetWorkData;
	private boolean mHasHeader;

	public ListViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListView = new DDListView(context, this);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mCoverLayer = new DDCoverLayer(context, null);
		// Retry after a failure: the loading layer covers the list again and the first page
		// reloads.
		mCoverLayer.setFailureClickLisntener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCoverLayer.showLoading();
				load(true);
			}
		});
		addView(mCoverLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setListLoadCall(DataLoadListener<ListViewLayout> listener) {
		mLoadListener = listener;
	}

	public void setProgressBarColor(int color) {
		mCoverLayer.setProgressBarColor(color);
	}

	public void setHeaderView(View view) {
		// With a header, showData never shows the empty layer.
		mHasHeader = true;
		mListView.addHeaderView(view);
	}

	public DDListView getListView() {
		return mListView;
	}

	/**
	 * Loads the first page the first time only, with the loading layer over the list.
	 */
	public void firstLoad() {
		if (!mLoaded) {
			mLoaded = true;
			mCoverLayer.showLoading();
			load(true);
		}
	}

	public void onRefresh() {
		mListView.refresh();
	}

	void load(boolean isRefresh) {
		if (mLoadListener != null) {
			mLoadListener.onLoadData(this, isRefresh);
		}
	}

	/**
	 * Shows the adapter's rows, or the empty layer when it has none and there is no header to show.
	 */
	public void showData(boolean fromNetwork) {
		mNetWorkData = fromNetwork;
		// Only a network answer ends the refresh. Cached rows leave it running while the request
		// is out.
		if (fromNetwork) {
			mListView.stopLoading();
		}
		if (!mHasHeader && (mListView.getMyAdapter() == null || mListView.getMyAdapter().isEmpty())) {
			mCoverLayer.showEmpty();
		} else {
			mCoverLayer.hideAll();
		}
	}

	/**
	 * The failure layer, unless rows are shown already: they stay.
	 */
	public void showFailure() {
		mListView.stopLoading();
		if (mListView.getMyAdapter() == null || mListView.getMyAdapter().isEmpty()) {
			mCoverLayer.showFailure();
		}
	}

	public void showEmpty() {
		mListView.stopLoading();
		mCoverLayer.showEmpty();
	}

	public void updateRefreshTime(String millis) {
		mListView.setRefreshTime(millis);
	}

	/**
	 * Whether the rows shown came from the network rather than the cache.
	 */
	public boolean isNetWorkData() {
		return mNetWorkData;
	}
}
