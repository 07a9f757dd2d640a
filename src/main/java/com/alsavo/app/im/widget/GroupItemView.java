package com.alsavo.app.im.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavo.app.im.R;
import com.alsavo.app.im.model.DDIMGroupInfo;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;

/**
 * A group row: its avatar, name and whether the user joined it. The row's tag is its group, read by
 * the click listener all rows share.
 */
public class GroupItemView extends ViewHolder {
	@InjectByName private View group_item;
	@InjectByName private ImageView iv_group_avatar;
	@InjectByName private TextView tv_group_name;
	@InjectByName private TextView tv_group_join;

	public GroupItemView(View.OnClickListener listener) {
		super(DDUIApplication.getApp());
		holder = DDUIApplication.getView(R.layout.dd_item_group_list);
		Injection.init(this, holder);
		// All rows share one listener; it tells rows apart by the tag set in setData.
		group_item.setOnClickListener(listener);
	}

	@Override
	public void setData(int position, Object data) {
		DDIMGroupInfo group = (DDIMGroupInfo) data;
		// The tag is reset on every bind because a reused row shows another group.
		group_item.setTag(group);
		tv_group_name.setText(group.groupName);
		tv_group_join.setText(group.isJoin() ? "已加入" : "未加入");
		// A group without an avatar asks for an empty URL; 80 is the width asked for.
		DDImageLoader.loadImage(group.avatar == null ? "" : group.avatar.getImageUrl(80), iv_group_avatar);
	}
}
