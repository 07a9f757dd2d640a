package com.alsavo.ui.base;

import android.content.Context;
import android.view.View;

import com.alsavo.commons.bean.DDListItemBean;
import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.ui.R;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.widget.DDItemLayout;

/**
 * A row of a module's list showing a DDListItemBean; initView binds the row's item_root and
 * indexpic_layout once the subclass has its holder.
 */
public class DDBaseItemView extends ViewHolder {
	protected DDListConfig mListConfig;
	protected DDListItemBean mListItemBean;
	protected DDItemLayout item_root;
	protected View indexpic_layout;

	public DDBaseItemView(Context context, DDModule module, DDListConfig listConfig) {
		super(context);
		mListConfig = listConfig;
	}

	/**
	 * Call only once the subclass has set holder. The row layout must hold an item_root that is a
	 * DDItemLayout, or the cast fails.
	 */
	protected void initView() {
		item_root = (DDItemLayout) holder.findViewById(R.id.item_root);
		indexpic_layout = holder.findViewById(R.id.indexpic_layout);
	}

	@Override
	public void setData(int position, Object data) {
		// The adapter passes the row's item, so data must be a DDListItemBean.
		mListItemBean = (DDListItemBean) data;
	}
}
