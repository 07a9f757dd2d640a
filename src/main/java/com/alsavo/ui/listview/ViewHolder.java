package com.alsavo.ui.listview;

import android.content.Context;
import android.view.View;

/**
 * A list row: its view, holder, and how it shows one item.
 */
public class ViewHolder {
	/**
	 * The row's view. The subclass sets it before DataAdapter stores the holder in its tag.
	 */
	public View holder;
	protected Context mContext;

	public ViewHolder(Context context) {
		mContext = context;
	}

	public void setData(int position, Object data) {
	}
}
