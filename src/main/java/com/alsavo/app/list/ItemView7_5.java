/*
 * Builds a list row from item_7_5 with a title, a brief and a strip of three equal pictures taken
 * from the item's children. The constructor sizes all three image views once from the screen
 * width, margins and paddings. setData loads one child image per view in order, then loads an
 * empty url into any view left over.
 */
package com.alsavo.app.list;

import android.content.Context;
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

public class ItemView7_5 extends DDBaseItemView {

    @InjectByName
    private DDTextView tv_title;

    @InjectByName
    private DDTextView tv_brief;

    @InjectByName
    private DDImageView iv_indexpic1;

    @InjectByName
    private DDImageView iv_indexpic2;

    @InjectByName
    private DDImageView iv_indexpic3;

    /**
     * The three injected views in display order, so child i goes to view i; it is filled only
     * after Injection.init has set the fields.
     */
    private DDImageView[] imgViews = null;


    private int picWidth;

    private int picHeight;

    public ItemView7_5(Context context, DDModule moduleBean,
                       DDListConfig listConfig) {
        super(context, moduleBean, listConfig);
        holder = DDUIApplication.getView(R.layout.item_7_5);

        Injection.init(this, holder);

        initView();
        tv_title.init(listConfig.title);
        tv_title.setMaxLines(2);
        tv_brief.init(listConfig.brief);
        tv_brief.setMaxLines(3);
        imgViews = new DDImageView[]{iv_indexpic1, iv_indexpic2, iv_indexpic3};
        // Each picture's width is the screen width minus both margins, both paddings and two 10
        // dip gaps, split three ways; for example, 720 - 20 - 20 - 10 - 10 - 2*20 = 620, and 620 /
        // 3 = 206 by integer division.
        picWidth = (DDScreenUtils.WIDTH
                - DDScreenUtils.to320(listConfig.itemMarginLeft)
                - DDScreenUtils.to320(listConfig.itemMarginRight)
                - DDScreenUtils.to320(listConfig.itemPaddingLeft)
                - DDScreenUtils.to320(listConfig.itemPaddingRight)
                - DDScreenUtils.toDip(10) * 2) / 3;

        // Height is 63% of the width, truncated: 206 * 0.63 = 129.78 gives 129.
        picHeight = (int) (picWidth * 0.63);
        LinearLayout.LayoutParams picParams1 = (LinearLayout.LayoutParams) iv_indexpic1
                .getLayoutParams();
        LinearLayout.LayoutParams picParams2 = (LinearLayout.LayoutParams) iv_indexpic2
                .getLayoutParams();
        LinearLayout.LayoutParams picParams3 = (LinearLayout.LayoutParams) iv_indexpic3
                .getLayoutParams();
        // All three views get the same size, so the cells of the strip stay equal.
        picParams1.width = picWidth;
        picParams2.width = picWidth;

        picParams3.width = picWidth;

        picParams1.height = picHeight;

        picParams2.height = picHeight;

        picParams3.height = picHeight;

        iv_indexpic1.setLayoutParams(picParams1);
        iv_indexpic2.setLayoutParams(picParams2);
        iv_indexpic3.setLayoutParams(picParams3);
    }

    @Override
    public void setData(int position, Object moduleBean) {
        super.setData(position, moduleBean);
        tv_title.setValue(mListItemBean.title, true);
        tv_brief.setValue(mListItemBean.brief, true);


        if (mListItemBean.childsData != null && mListItemBean.childsData.size() > 0) {
            // only as many images as there are image views
            for (int i = 0; i <= mListItemBean.childsData.size() - 1 && i < imgViews.length; i++) {
                // Children beyond the third are ignored, and each url is requested at the view's
                // own size.
                String imgUrl = mListItemBean.childsData.get(i).getImageUrl(picWidth, picHeight);
                DDImageLoader.loadImage(imgUrl, imgViews[i], DDFirstFadeInDisplay.getDefaultListener());
            }
        }
        // Views beyond the number of children are reset, so a recycled row keeps no earlier
        // images there.
        for (int i = mListItemBean.childsData == null ? 0 : mListItemBean.childsData.size(); i < imgViews.length; i++) {
            // With null children the loop starts at 0 and clears all three views; with five
            // children it starts at 5 and does nothing.
            DDImageLoader.loadImage("", imgViews[i], DDFirstFadeInDisplay.getDefaultListener());
        }
    }
}
