/*
 * Backs a ListView with a growing list of items. Rows come from a ViewHolderDelegate, and each row
 * view keeps its ViewHolder in its tag for reuse. New items are appended and the list is cleared
 * on refresh, and each change notifies the list.
 */
package com.alsavo.ui.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list's items, shown in rows the delegate makes; a recycled row keeps its holder in its tag.
 */
public class DataAdapter extends BaseAdapter {
	/**
	 * Items can be of any type. Each holder casts the item it receives.
	 */
	protected ArrayList<Object> items = new ArrayList<>();
	private final ViewHolderDelegate mDelegate;

	public DataAdapter(ViewHolderDelegate delegate) {
		mDelegate = delegate;
	}

	public void appendData(List<?> data) {
		items.addAll(data);
		notifyDataSetChanged();
	}

	public void clearData() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids change when items are cleared or replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The delegate's holder must have its holder view set, because that view becomes the
			// row.
			holder = mDelegate.getItemView();
			convertView = holder.holder;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A reused row is rebound to the item at this position.
		holder.setData(position, items.get(position));
		return convertView;
	}
}
