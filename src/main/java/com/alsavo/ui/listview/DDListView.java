/*
 * Extends ListView with a text header that stretches while the list is pulled down, and a footer
 * that loads more. Touch moves change the header's height. Releasing it past 50dp calls refresh,
 * which asks the owning ListViewLayout to load the first page. Reaching the end of the rows, or
 * tapping the footer, calls loadMore. The refreshing and loading flags let only one load run at a
 * time. ListViewLayout clears them through stopLoading, or the caller does so through
 * setPullLoadEnable.
 */
package com.alsavo.ui.listview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.utils.DDUtil;

/**
 * The pull-to-refresh list of a ListViewLayout: pulled down past its header it refreshes; scrolled
 * to its end while loading more is enabled it loads the next page.
 */
public class DDListView extends ListView implements AbsListView.OnScrollListener {
	private final ListViewLayout mLayout;
	private final TextView mHeader;
	private final TextView mFooter;
	private ListAdapter mAdapter;
	/**
	 * External listener. The list registers itself as the real scroll listener and forwards events
	 * here.
	 */
	private OnScrollListener mScrollListener;
	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable;
	private boolean mRefreshing;
	private boolean mLoading;
	private float mLastY = -1;
	/**
	 * Current header height in pixels. It is also the pull distance.
	 */
	private int mPulled;
	private String mRefreshTime = "";

	DDListView(Context context, ListViewLayout layout) {
		super(context);
		mLayout = layout;
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setTextColor(Color.GRAY);
		// Not selectable, so taps on the header do nothing.
		addHeaderView(mHeader, null, false);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setTextColor(Color.GRAY);
		mFooter.setPadding(0, DDScreenUtils.toDip(12), 0, DDScreenUtils.toDip(12));
		mFooter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(mFooter, null, false);
		// Loading more stays off, with the footer hidden, until a caller enables it after a full
		// page.
		setPullLoadEnable(false);
		setHeaderHeight(0);
		// Calls super directly because the override below only stores the listener.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		super.setAdapter(adapter);
	}

	/**
	 * The adapter given to setAdapter, not the one that wraps it with header and footer.
	 */
	public ListAdapter getMyAdapter() {
		return mAdapter;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		// Clears the loading flag, so the call that reports a page also ends the load-more state.
		mLoading = false;
		mFooter.setVisibility(enable ? VISIBLE : GONE);
		mFooter.setText("加载更多");
	}

	public void setPadding(int top, int bottom) {
		setClipToPadding(false);
		// With clipToPadding off, rows scroll through the top padding, for example under a column
		// bar.
		setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
	}

	public void showRefreshProgress() {
		mRefreshing = true;
		setHeaderHeight(DDScreenUtils.toDip(50));
	}

	/**
	 * Shows when the data was last refreshed, from its time in milliseconds.
	 */
	public void setRefreshTime(String millis) {
		mRefreshTime = DDUtil.getRefrshTime(millis);
		// Redraws the header text at its current height, without moving it.
		setHeaderHeight(mPulled);
	}

	/**
	 * How far the list is scrolled from its top, or Integer.MAX_VALUE past its header views.
	 */
	public int getScroll() {
		View first = getChildAt(0);
		if (first == null) {
			return 0;
		}
		// A position below the header count means a header row is on top, so its offset is the
		// scroll. Any position past the headers returns a large value.
		return getFirstVisiblePosition() < getHeaderViewsCount() ? -first.getTop() : Integer.MAX_VALUE;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mScrollListener = listener;
	}

	/**
	 * A load has ended: the header and footer go back to rest.
	 */
	void stopLoading() {
		mRefreshing = false;
		mLoading = false;
		// Collapses the header and puts the footer back to its idle text.
		setHeaderHeight(0);
		mFooter.setText("加载更多");
	}

	void refresh() {
		showRefreshProgress();
		mLayout.load(true);
	}

	private void loadMore() {
		// Skips the call while a page or a refresh is loading, so repeated scroll callbacks start
		// only one load.
		if (mPullLoadEnable && !mLoading && !mRefreshing) {
			mLoading = true;
			mFooter.setText("正在加载...");
			mLayout.load(false);
		}
	}

	private void setHeaderHeight(int height) {
		mPulled = Math.max(height, 0);
		// Past 50dp the text changes to its release prompt. For example, a 60dp pull shows the
		// release text and a 40dp pull shows the pull text.
		String state = mRefreshing ? "正在刷新..." : mPulled > DDScreenUtils.toDip(50) ? "松开刷新" : "下拉刷新";
		mHeader.setText(mRefreshTime.isEmpty() ? state : state + "\n最后更新：" + mRefreshTime);
		mHeader.setHeight(mPulled);
		mHeader.setVisibility(mPulled > 0 ? VISIBLE : GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulling works only at the top, and continues even on upward moves while the header
			// is open. Returning true keeps the list from scrolling during a pull.
			if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0 && (mPulled > 0 || dy > 0)) {
				// The header grows by half the finger's move. For example, a 120px drag adds 60px.
				setHeaderHeight(mPulled + (int) (dy / 2));
				return true;
			}
			break;
		// Reached on release, cancel and any other action.
		default:
			if (!mRefreshing && mPulled > DDScreenUtils.toDip(50)) {
				refresh();
			} else if (!mRefreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The condition holds once the last row is visible, footer included. It is skipped while
		// the adapter is empty, so an empty list never loads more.
		if (mAdapter != null && !mAdapter.isEmpty() && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
