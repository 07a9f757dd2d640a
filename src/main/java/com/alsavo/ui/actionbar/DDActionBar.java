package com.alsavo.ui.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.ui.utils.DDScreenUtils;

/**
 * The app's own action bar: the action view (ACTION_VIEW_ID) and left views, the title, and the
 * menus on the right; a click on any of them goes to the menu click listener with its id.
 */
public class DDActionBar extends RelativeLayout {
	/**
	 * The id under which clicks on the action view reach the listener.
	 */
	public static final int ACTION_VIEW_ID = -2;
	private final LinearLayout mLeftLayout;
	private final LinearLayout mMenuLayout;
	private final TextView mTitleView;
	private View mActionView;
	private OnMenuClickListener mMenuClickListener;

	public interface OnMenuClickListener {
		void onMenuClick(int mid, View v);
	}

	public DDActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLeftLayout = new LinearLayout(context);
		// The title's RIGHT_OF and LEFT_OF rules need these ids.
		mLeftLayout.setId(generateViewId());
		mLeftLayout.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		leftParams.addRule(ALIGN_PARENT_LEFT);
		addView(mLeftLayout, leftParams);

		mMenuLayout = new LinearLayout(context);
		mMenuLayout.setId(generateViewId());
		mMenuLayout.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams menuParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		menuParams.addRule(ALIGN_PARENT_RIGHT);
		addView(mMenuLayout, menuParams);

		// The title is centred in the room the left views and the menus leave.
		mTitleView = new TextView(context);
		mTitleView.setTextColor(Color.WHITE);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitleView.setSingleLine(true);
		mTitleView.setEllipsize(TextUtils.TruncateAt.END);
		mTitleView.setGravity(Gravity.CENTER);
		LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		titleParams.addRule(RIGHT_OF, mLeftLayout.getId());
		titleParams.addRule(LEFT_OF, mMenuLayout.getId());
		addView(mTitleView, titleParams);
	}

	/**
	 * The bar is always its own height, whatever its parent offers.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is forced to the bar height whatever the parent offers.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getBarHeight(), MeasureSpec.EXACTLY));
	}

	/**
	 * The same height sizes the bar, the menu squares, and the content offset in the base screens.
	 */
	public int getBarHeight() {
		return DDScreenUtils.toDip(48);
	}

	public void setTitle(String title) {
		mTitleView.setText(title);
	}

	public void setMenuClickListener(OnMenuClickListener listener) {
		mMenuClickListener = listener;
	}

	/**
	 * The leftmost view, usually back; its clicks come as ACTION_VIEW_ID.
	 */
	public void setActionView(View view) {
		// Only one action view at a time: a new one replaces the old.
		if (mActionView != null) {
			mLeftLayout.removeView(mActionView);
		}
		mActionView = view;
		// Index 0 keeps it leftmost even after addLeftView calls.
		mLeftLayout.addView(bind(ACTION_VIEW_ID, view), 0);
	}

	public void addLeftView(int id, View view) {
		mLeftLayout.addView(bind(id, view));
	}

	/**
	 * A menu in a square of the bar's height.
	 */
	public void addMenu(int id, View view) {
		// Menus are added right of earlier ones.
		mMenuLayout.addView(bind(id, view), new LinearLayout.LayoutParams(getBarHeight(), getBarHeight()));
	}

	/**
	 * A menu that keeps its own size.
	 */
	public void addCustomerMenu(int id, View view) {
		mMenuLayout.addView(bind(id, view));
	}

	/**
	 * The listener is looked up at click time, so setMenuClickListener may come before or after
	 * views are added. With none set, clicks are ignored. Any click listener the view already had
	 * is replaced.
	 */
	private View bind(final int id, View view) {
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMenuClickListener != null) {
					mMenuClickListener.onMenuClick(id, v);
				}
			}
		});
		return view;
	}
}
