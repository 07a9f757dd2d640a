/*
 * Shows one saved favourite picture set: its title, the relative save time, three preview images
 * and a picture count. Like the article row, it keeps the bound bean so that a tap opens that item
 * by content type and data id.
 */
package com.alsavo.app.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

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

class FavorItem2 extends ViewHolder {
	@InjectByName private DDImageView iv_pic1;
	@InjectByName private DDImageView iv_pic2;
	@InjectByName private DDImageView iv_pic3;
	@InjectByName private TextView tv_pic_count;
	@InjectByName private TextView tv_time;
	@InjectByName private TextView tv_title;
	private DDFavouriteBean bean;

	public FavorItem2(Context context) {
		super(context);
		holder = DDUIApplication.getView(R.layout.favourite_item_2);
		Injection.init(this, holder);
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
		String saveTime = bean.getSaveTime();
		tv_time.setText(DDUtil.getRefrshTime(saveTime));
		// Each of the three slots is loaded independently from its own pic field, using the shared
		// fade-in listener.
		DDImageLoader.loadImage(bean.getPic1(), iv_pic1, DDFirstFadeInDisplay.getDefaultListener());
		DDImageLoader.loadImage(bean.getPic2(), iv_pic2, DDFirstFadeInDisplay.getDefaultListener());
		DDImageLoader.loadImage(bean.getPic3(), iv_pic3, DDFirstFadeInDisplay.getDefaultListener());
		// The count is concatenated with the character 图, so a count of 12 shows as "12图".
		tv_pic_count.setText(bean.getCount() + "图");
	}

}
