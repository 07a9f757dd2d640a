/*
 * Shows the tabs of a ViewPager and keeps them in step with it. setViewPager makes one
 * CheckedTextView per page, so the pager needs its adapter first. setViewPager also makes this
 * strip the pager's listener, and it forwards every page event to the listener given in
 * setOnPageChangeListener. Selecting a page checks its tab and redraws the indicator under it.
 */
package com.alsavo.ui.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.alsavo.ui.utils.DDScreenUtils;

/**
 * The tabs of a ViewPager, one a page title; the current one is checked and underlined by the
 * indicator (style 1: a line under the tab).
 */
public class DDPagerTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private final LinearLayout mTabs;
	private final Paint mIndicatorPaint = new Paint();
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mListener;
	private ColorStateList mTabTextColor;
	private int mIndicatorStyle;
	private boolean mShouldExpand;
	/**
	 * Index of the checked tab, used by onDraw.
	 */
	private int mCurrent;

	public DDPagerTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Lets tabs with weights fill the strip's width when they are narrower than it.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default. The indicator is drawn there, so drawing is turned
		// on.
		setWillNotDraw(false);
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// The pager's listener is replaced here, which is why page events reach other listeners
		// only through this strip.
		pager.setOnPageChangeListener(this);
		// The tabs reflect the adapter's count at this call. Pages added later get no tab until
		// this runs again.
		mTabs.removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int index = i;
			CheckedTextView tab = new CheckedTextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(DDScreenUtils.toDip(12), 0, DDScreenUtils.toDip(12), 0);
			if (mTabTextColor != null) {
				tab.setTextColor(mTabTextColor);
			}
			tab.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(index);
				}
			});
			// setShouldExpand affects only tabs made here, so it must be called before this
			// method.
			mTabs.addView(tab, mShouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1) : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Checks the current tab without telling mListener of a selection.
		check(pager.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void setIndicatorStyle(int style) {
		mIndicatorStyle = style;
		invalidate();
	}

	public void setIndicatorColor(int color) {
		mIndicatorPaint.setColor(color);
		invalidate();
	}

	public void setShouldExpand(boolean shouldExpand) {
		mShouldExpand = shouldExpand;
	}

	public void setTabTextColor(ColorStateList colors) {
		mTabTextColor = colors;
		// Also recolours tabs that already exist, so this can be called before or after
		// setViewPager.
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			((CheckedTextView) mTabs.getChildAt(i)).setTextColor(colors);
		}
	}

	private void check(int position) {
		mCurrent = position;
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			((CheckedTextView) mTabs.getChildAt(i)).setChecked(i == position);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = mTabs.getChildAt(mCurrent);
		// Only style 1 draws anything. It draws a 2dp bar across the checked tab at the strip's
		// bottom.
		if (mIndicatorStyle == 1 && tab != null) {
			canvas.drawRect(tab.getLeft(), getHeight() - DDScreenUtils.toDip(2), tab.getRight(), getHeight(), mIndicatorPaint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Tab clicks reach here too, because setCurrentItem makes the pager report the selection.
		check(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, offset, offsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
