/*
 * Pairs the list's items into rows. The adapter reports half as many rows as items, rounded up.
 * Each row holds two ItemView3 holders side by side, kept on the row's tag for reuse.
 */
package com.alsavo.app.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alsavo.ui.base.DDBasePagerListFragment;
import com.alsavo.ui.listview.DataAdapter;

/**
 * List fragment of picture items, two to a row (ItemView3).
 */
public class ListUI3 extends DDBasePagerListFragment {

	@Override
	protected DataAdapter getAdapter() {
		return new DataAdapter(null) {

			@Override
			public int getCount() {
				// Rounds up: 5 items give 3 rows, 4 give 2, and 0 give 0.
				return (items.size() + 1) / 2;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ItemView3[] pair;
				if (convertView == null) {
					LinearLayout row = new LinearLayout(mContext);
					pair = new ItemView3[] { new ItemView3(mContext, module, listConfig), new ItemView3(mContext, module, listConfig) };
					for (ItemView3 item : pair) {
						row.addView(item.holder, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
					}
					// Keeps the pair on the row so a recycled row reuses both holders instead of
					// inflating new ones.
					row.setTag(pair);
					convertView = row;
				} else {
					pair = (ItemView3[]) convertView.getTag();
				}
				// An odd last item leaves the row's second place empty.
				for (int i = 0; i < pair.length; i++) {
					// Row 2 holds items 4 and 5.
					int index = position * 2 + i;
					// INVISIBLE rather than GONE keeps the empty half's space, so a lone last item
					// stays half width.
					pair[i].holder.setVisibility(index < items.size() ? View.VISIBLE : View.INVISIBLE);
					if (index < items.size()) {
						pair[i].setData(index, items.get(index));
					}
				}
				return convertView;
			}
		};
	}
}
