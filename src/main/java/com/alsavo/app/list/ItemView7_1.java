/*
 * Builds a text-only list row from item_7_1. The constructor injects the title view, styles it
 * from the list config, caps it at two lines and pads the row; setData shows the item's title.
 */
package com.alsavo.app.list;

import android.content.Context;

import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.ui.R;
import com.alsavo.ui.base.DDBaseItemView;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.widget.DDTextView;

public class ItemView7_1 extends DDBaseItemView {

    @InjectByName
    private DDTextView tv_title;

    public ItemView7_1(Context context, DDModule moduleBean,
                       DDListConfig listConfig) {
        super(context, moduleBean, listConfig);
        holder = DDUIApplication.getView(R.layout.item_7_1);

        Injection.init(this, holder);

        initView();
        tv_title.init(listConfig.title);
        // Of the padding set below, top and bottom each get 10 extra unscaled units on top of the
        // to320-scaled config values, while left and right use the config values alone.
        tv_title.setMaxLines(2);
        // 设置item的padding
        item_root.setPadding(
                DDScreenUtils.to320(listConfig.itemPaddingLeft),
                DDScreenUtils.to320(listConfig.itemPaddingTop) + 10,
                DDScreenUtils.to320(listConfig.itemPaddingRight),
                DDScreenUtils.to320(listConfig.itemPaddingBottom) + 10);
    }

    @Override
    public void setData(int position, Object moduleBean) {
        super.setData(position, moduleBean);
        tv_title.setValue(mListItemBean.title, false);
    }
}
