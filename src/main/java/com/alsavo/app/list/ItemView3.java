/*
 * Builds a list row from one of three layouts, chosen by the list config's style, with a title, a
 * brief and a picture scaled to a computed column width. The constructor inflates and injects the
 * views, applies the background, margins and text styles, and precomputes cWidth. setData then
 * fills in the text, sizes the picture area from the image's aspect ratio and loads the image.
 */
package com.alsavo.app.list;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsavo.commons.bean.DDImage;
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

public class ItemView3 extends DDBaseItemView {

    @InjectByName
    private DDTextView tv_title;

    @InjectByName
    private DDTextView tv_brief;

    @InjectByName
    private DDImageView iv_indexpic;

    @InjectByName
    private ImageView ic_play;

    /**
     * Indexed by mListConfig.style; any style outside the array falls back to the first layout.
     */
    private int[] layoutIds = {R.layout.item_3_1, R.layout.item_3_2, R.layout.item_3_3};


    /**
     * Picture width: half the screen minus the right margin and both paddings, fixed at
     * construction.
     */
    private int cWidth;

    public ItemView3(Context context, DDModule moduleBean, DDListConfig listConfig) {
        super(context, moduleBean, listConfig);


        int layoutID = layoutIds[0];
        // For example, style 2 picks item_3_3, while style 3 or -1 keeps item_3_1.
        if (mListConfig.style >= 0 && mListConfig.style < layoutIds.length) {
            layoutID = layoutIds[mListConfig.style];
        }
        holder = DDUIApplication.getView(layoutID);

        // Fills the @InjectByName fields from holder; they stay null until this runs.
        Injection.init(this, holder);

        initView();
        // 设置背景
        item_root.init(mListConfig);

        // 设置item的margin
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item_root.getLayoutParams();
        int mLeft = DDScreenUtils.to320(listConfig.itemMarginLeft);
        int mRight = DDScreenUtils.to320(listConfig.itemMarginRight);
        // Each side gets only half of its configured margin.
        lp.setMargins(mLeft / 2, 0, mRight / 2, 0);
        item_root.setLayoutParams(lp);
        tv_title.init(listConfig.title);
        tv_brief.init(listConfig.brief);


        // For example, WIDTH 720 with to320 values of 20 for the right margin and 10 for each
        // padding gives 360 - 20 - 10 - 10 = 320.
        cWidth = DDScreenUtils.WIDTH / 2
                - DDScreenUtils.to320(mListConfig.itemMarginRight)
                - DDScreenUtils.to320(mListConfig.itemPaddingLeft)
                - DDScreenUtils.to320(mListConfig.itemPaddingRight);

    }

    @Override
    public void setData(int position, Object moduleBean) {
        super.setData(position, moduleBean);
        tv_title.setValue(mListItemBean.title, true);
        tv_brief.setValue(mListItemBean.brief, true);

        // 设置图片
        LinearLayout.LayoutParams picParams = (LinearLayout.LayoutParams) indexpic_layout.getLayoutParams();
        String url = "";
        int picWidth = 0;
        int picHeight = 0;
        DDImage indexPic = mListItemBean.indexPic;

        // With no image or an unknown size, the area is a cWidth square; with no image at all, the
        // url stays empty.
        if (indexPic == null || indexPic.width == 0 || indexPic.height == 0) {
            picWidth = cWidth;
            picHeight = cWidth;
            if (indexPic != null)
                url = mListItemBean.indexPic.getImageUrl(picWidth, picHeight);
        } else {
            int tWidth = mListItemBean.indexPic.width;
            int tHeight = mListItemBean.indexPic.height;
            picWidth = cWidth;
            // Height keeps the source aspect ratio, computed as a double and then truncated; a
            // 400x300 image with cWidth 320 gives 300*320/400 = 240.
            picHeight = (int) ((tHeight * 1.0d * cWidth) / tWidth);
            url = mListItemBean.indexPic.getImageUrl(picWidth, picHeight);
        }

        // The height is reset on every bind, so a recycled row takes the size of its new image.
        picParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        picParams.height = picHeight;
        indexpic_layout.setLayoutParams(picParams);

        DDImageLoader.loadImage(url, iv_indexpic, DDFirstFadeInDisplay.getDefaultListener());
    }
}
