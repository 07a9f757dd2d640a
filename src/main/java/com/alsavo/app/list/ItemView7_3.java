/*
 * Builds a list row from item_7_3 with a two-line title and a picture. The constructor injects and
 * styles the views and makes the picture area visible; setData shows the title and loads the
 * item's index picture.
 */
package com.alsavo.app.list;

import android.content.Context;
import android.view.View;

import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.image.DDFirstFadeInDisplay;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.base.DDBaseItemView;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.widget.DDImageView;
import com.alsavo.ui.widget.DDTextView;

public class ItemView7_3 extends DDBaseItemView {

    @InjectByName
    private DDTextView tv_title;

    @InjectByName
    private DDImageView iv_indexpic;

    private int picWidth;

    private int picHeight;

    public ItemView7_3(Context context, DDModule moduleBean,
                       DDListConfig listConfig) {
        super(context, moduleBean, listConfig);
        holder = DDUIApplication.getView(R.layout.item_7_3);

        // Fills tv_title and iv_indexpic from holder, so it must come before their first use.
        Injection.init(this, holder);

        initView();
        tv_title.init(listConfig.title);
        tv_title.setMaxLines(2);
        // Size requested from getImageUrl, fixed at 160 by 120; it does not resize the view.
        picWidth = 160;
        picHeight = 120;
        indexpic_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setData(int position, Object moduleBean) {
        super.setData(position, moduleBean);
        tv_title.setValue(mListItemBean.title, true);
        // With no indexPic, an empty url is loaded rather than calling getImageUrl on null.
        DDImageLoader.loadImage(mListItemBean.indexPic == null ? ""
                        : mListItemBean.indexPic.getImageUrl(picWidth, picHeight),
                iv_indexpic, DDFirstFadeInDisplay.getDefaultListener());
    }
}
