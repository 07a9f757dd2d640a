/*
 * Row holder for a group member list: it inflates dd_item_user_list, injects its views by field
 * name and binds one DDIMUserInfo on each setData call.
 */
package com.alsavo.app.im.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavo.app.im.R;
import com.alsavo.app.im.model.DDIMUserInfo;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;

/**
 * A group member row: avatar and name. The row's tag is its member, read by the click listener all
 * rows share.
 */
public class GroupUserItem extends ViewHolder {
	@InjectByName private View user_item;
	@InjectByName private ImageView iv_user_avatar;
	@InjectByName private TextView tv_user_name;

	/**
	 * The one listener serves every row; it tells rows apart by the tag that setData puts on
	 * user_item.
	 */
	public GroupUserItem(View.OnClickListener listener) {
		super(DDUIApplication.getApp());
		holder = DDUIApplication.getView(R.layout.dd_item_user_list);
		Injection.init(this, holder);
		user_item.setOnClickListener(listener);
	}

	@Override
	public void setData(int position, Object data) {
		DDIMUserInfo user = (DDIMUserInfo) data;
		// The tag is reset on every bind because a holder is reused for other members as the list
		// scrolls.
		user_item.setTag(user);
		tv_user_name.setText(user.userName);
		// A member without an avatar loads an empty URL rather than null; 80 is the width handed
		// to getImageUrl.
		DDImageLoader.loadImage(user.userAvatar == null ? "" : user.userAvatar.getImageUrl(80), iv_user_avatar);
	}
}
