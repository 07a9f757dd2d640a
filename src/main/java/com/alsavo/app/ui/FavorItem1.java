/*
 * Shows one saved favourite in the article tab: its title, a content-type label, the relative save
 * time and a picture, plus a play badge for the "livmedia" type. Tapping the row opens the item
 * through DDController using its content type and data id.
 */
package com.alsavo.app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.dbbean.DDFavouriteBean;
import com.alsavo.image.DDFirstFadeInDisplay;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.widget.DDImageView;
import com.alsavo.utils.DDUtil;
import com.hoge.android.app1657.R;

class FavorItem1 extends ViewHolder {
	@InjectByName private DDImageView iv_indexpic;
	@InjectByName private TextView tv_tag;
	@InjectByName private TextView tv_time;
	@InjectByName private TextView tv_title;
	@InjectByName private ImageView iv_playimg;
	private DDFavouriteBean bean;

	public FavorItem1(Context context) {
		super(context);
		holder = DDUIApplication.getView(R.layout.favourite_item_1);
		Injection.init(this, holder);
		// The click handler reads the bean field at tap time, so it opens whichever item setData
		// last bound to this reused row.
		holder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DDController.switchWindow(mContext, bean.getContentType(), "", bean.getDataId(), "");
			}
		});
	}

	@Override
	public void setData(int position, Object data) {
		bean = (DDFavouriteBean) data;
		tv_title.setText(bean.getTitle());
		// TextUtils.equals tolerates a null content type, which just hides the badge; the else
		// branch also resets a badge left visible on a reused row.
		if (TextUtils.equals("livmedia", bean.getContentType())) {
			iv_playimg.setVisibility(View.VISIBLE);
		} else {
			iv_playimg.setVisibility(View.GONE);
		}
		tv_tag.setText(DDConstants.getContentName(bean.getContentType()));
		String saveTime = bean.getSaveTime();
		tv_time.setText(DDUtil.getRefrshTime(saveTime));
		DDImageLoader.loadImage(bean.getPic1(), iv_indexpic, DDFirstFadeInDisplay.getDefaultListener());
	}

}
