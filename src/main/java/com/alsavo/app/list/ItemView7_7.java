/*
 * Builds a list row from item_7_7 with a two-line title, a three-line brief and a full-width
 * picture area whose height is half the screen width. The constructor makes the area visible and
 * sizes it once; setData fills in both texts and loads the index picture at that size.
 */
package com.alsavo.app.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.image.DDFirstFadeInDisplay;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.base.DDBaseItemView;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.widget.DDImageView;
import com.alsavo.ui.widget.DDTextView;

public class ItemView7_7 extends DDBaseItemView {

    @InjectByName
    private DDTextView tv_title;

    @InjectByName
    private DDTextView tv_brief;


    @InjectByName
    private ImageView ic_play;

    @InjectByName
    private DDImageView iv_indexpic;

    private int picWidth;

    private int picHeight;

    public ItemView7_7(Context context, DDModule moduleBean,
                       DDListConfig listConfig) {
        super(context, moduleBean, listConfig);
        holder = DDUIApplication.getView(R.layout.item_7_7);

        // Fills the four @InjectByName fields from holder, so it must come before initView and any
        // use of them.
        Injection.init(this, holder);
        initView();

        tv_title.init(listConfig.title);
        tv_title.setMaxLines(2);
        tv_brief.init(listConfig.brief);
        tv_brief.setMaxLines(3);
        indexpic_layout.setVisibility(View.VISIBLE);

        // The requested image is as wide as the screen; for example, WIDTH 1080 gives a height of
        // 540.
        picWidth = DDScreenUtils.WIDTH;
        picHeight = (int) (picWidth * 0.50);
        // These new LayoutParams replace the ones from the layout, so any margins or weight
        // item_7_7 gave indexpic_layout are dropped.
        LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, picHeight);

        indexpic_layout.setLayoutParams(picParams);
    }

    @Override
    public void setData(int position, Object moduleBean) {
        super.setData(position, moduleBean);
        tv_title.setValue(mListItemBean.title, true);
        tv_brief.setValue(mListItemBean.brief, true);
        // With no indexPic, an empty url is loaded rather than calling getImageUrl on null.
        DDImageLoader.loadImage(mListItemBean.indexPic == null ? ""
                        : mListItemBean.indexPic.getImageUrl(picWidth, picHeight),
                iv_indexpic, DDFirstFadeInDisplay.getDefaultListener());

    }

}
