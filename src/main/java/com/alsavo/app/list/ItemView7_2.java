/*
 * Builds a list row from item_7_2 with a title capped at two lines and a brief capped at three.
 * Both are styled from the list config in the constructor and filled from the bound item in
 * setData.
 */
package com.alsavo.app.list;

import android.content.Context;

import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.ui.R;
import com.alsavo.ui.base.DDBaseItemView;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.widget.DDTextView;

public class ItemView7_2 extends DDBaseItemView {

    @InjectByName
    private DDTextView tv_title;

    @InjectByName
    private DDTextView tv_brief;



    public ItemView7_2(Context context, DDModule moduleBean,
                       DDListConfig listConfig) {
        super(context, moduleBean, listConfig);
        holder = DDUIApplication.getView(R.layout.item_7_2);

        // Fills the @InjectByName fields from holder, so it must come before any use of tv_title
        // or tv_brief.
        Injection.init(this, holder);

        initView();
        tv_title.init(listConfig.title);
        tv_title.setMaxLines(2);
        tv_brief.init(listConfig.brief);
        tv_brief.setMaxLines(3);

    }

    @Override
    public void setData(int position, Object moduleBean) {
        super.setData(position, moduleBean);
        tv_title.setValue(mListItemBean.title, false);
        tv_brief.setValue(mListItemBean.brief, true);

    }
}
