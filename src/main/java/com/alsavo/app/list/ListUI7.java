/*
 * Gives the pager list fragment an adapter that draws each row in one of seven layouts, chosen by
 * the row's styleType. A layout holder is built only when the list offers no recycled row, and the
 * row's data is bound again on every call.
 */
package com.alsavo.app.list;

import android.view.View;
import android.view.ViewGroup;

import com.alsavo.commons.bean.DDListItemBean;
import com.alsavo.ui.base.DDBasePagerListFragment;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.ViewHolder;

public class ListUI7 extends DDBasePagerListFragment {

	@Override
	protected DataAdapter getAdapter() {
		return new DataAdapter(null) {

			@Override
			public int getItemViewType(int position) {
				DDListItemBean item = (DDListItemBean) getItem(position);
				// A null, zero, negative or above-7 styleType falls back to layout 4, so every row
				// has a type from 1 to 7.
				return (item.styleType != null && item.styleType > 0 && item.styleType <= 7) ? item.styleType : 4;
			}

			@Override
			public int getViewTypeCount() {
				// Android requires every view type to be below this count. Types run from 1 to 7,
				// so 8 keeps all of them in range and leaves 0 unused.
				return 8;
			}

			// Builds a new holder for the row's layout. Since getItemViewType only returns 1 to 7,
			// the final fallback is not reached from here.
			public ViewHolder getItemView(int position) {
				int styleType = getItemViewType(position);
				if (styleType == 1) {
					return new ItemView7_1(mContext, module, listConfig);
				} else if (styleType == 2) {
					return new ItemView7_2(mContext, module, listConfig);
				} else if (styleType == 3) {
					return new ItemView7_3(mContext, module, listConfig);
				} else if (styleType == 4) {
					return new ItemView7_4(mContext, module, listConfig);
				} else if (styleType == 5) {
					return new ItemView7_5(mContext, module, listConfig);
				} else if (styleType == 6) {
					return new ItemView7_6(mContext, module, listConfig);
				} else if (styleType == 7) {
					return new ItemView7_7(mContext, module, listConfig);
				}
				return new ItemView7_4(mContext, module, listConfig);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				// A recycled row already carries the holder that was set as its tag when it was
				// first built, so only new rows construct one.
				if (convertView == null) {
					try {
						holder = getItemView(position);
						convertView = holder.holder;
						convertView.setTag(holder);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (holder != null) {
					holder.setData(position, items.get(position));
				}
				return convertView;
			}

		};
	}
}
