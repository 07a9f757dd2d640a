/*
 * Adapts a list of PageListDetailBean rows and picks one of five row widgets from each bean's
 * showType. A widget is built only when no recycled row is passed in. It is stored as the row's
 * tag and filled with the row's data on every getView call, so recycled rows show the current
 * item.
 */
package com.alsavo.app.mc2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alsavo.app.mc2.bean.PageListDetailBean;
import com.alsavo.app.mc2.widget.PageItemComment;
import com.alsavo.app.mc2.widget.PageItemImage;
import com.alsavo.app.mc2.widget.PageItemJoint;
import com.alsavo.app.mc2.widget.PageItemMore;
import com.alsavo.app.mc2.widget.PageItemSeekhelp;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.listview.ViewHolderDelegate;

public class HomePageAdapter extends DataAdapter {

	/**
	 * Context handed to each row widget. It stays null when the one-argument constructor is used.
	 */
	private Context mContext;

	public HomePageAdapter(ViewHolderDelegate itemViewDelegate) {
		super(itemViewDelegate);
	}

	public HomePageAdapter(Context context, ViewHolderDelegate itemViewDelegate) {
		super(itemViewDelegate);
		this.mContext = context;
	}

	@Override
	public int getItemViewType(int position) {
		PageListDetailBean bean = (PageListDetailBean) getItem(position);
		// Android requires the returned type to be at least zero and below getViewTypeCount, so
		// every showType must fit within SeekhelpUtil.LIST_TYPE_COUNT.
		return bean.showType;
	}

	@Override
	public int getViewTypeCount() {
		return SeekhelpUtil.LIST_TYPE_COUNT;
	}

	public ViewHolder getItemView(int position) {
		ViewHolder view = null;
		int styleType = getItemViewType(position);
		switch (styleType) {
		case SeekhelpUtil.TYPE_SEEKHELP:
			view = new PageItemSeekhelp(mContext);
			break;
		case SeekhelpUtil.TYPE_IMAGE:
			view = new PageItemImage(mContext);
			break;
		case SeekhelpUtil.TYPE_COMMENT:
			view = new PageItemComment(mContext);
			break;
		case SeekhelpUtil.TYPE_JOINT:
			view = new PageItemJoint(mContext);
			break;
		case SeekhelpUtil.TYPE_MORE:
			view = new PageItemMore(mContext);
			break;
		// Any other showType is drawn with the same widget as TYPE_SEEKHELP.
		default:
			view = new PageItemSeekhelp(mContext);
			break;
		}
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder stays null if building the widget throws, and the data step is then skipped.
		ViewHolder holder = null;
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
}
