/*
 * List row that shows detail.content as its label. When tapped, it opens SeekhelpHomePage with the
 * whole bound PageListDetailBean as the HOMEPAGE_DATA extra.
 */
package com.alsavo.app.mc2.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alsavo.app.mc.R;
import com.alsavo.app.mc2.SeekhelpHomePage;
import com.alsavo.app.mc2.SeekhelpUtil;
import com.alsavo.app.mc2.bean.PageListDetailBean;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;

public class PageItemMore extends ViewHolder {
    private PageListDetailBean detail;
    @InjectByName
    private TextView mypage_more_count;

    public PageItemMore(Context context) {
        super(context);
        holder = DDUIApplication.getView(R.layout.seekhelp2_page_item_more);
        Injection.init(this, holder);
    }

    private View.OnClickListener clicker = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent pageList = new Intent(mContext, SeekhelpHomePage.class);
            // The listener reads detail when tapped, so it sends the bean bound most recently by
            // setData.
            pageList.putExtra(SeekhelpUtil.HOMEPAGE_DATA, detail);
            mContext.startActivity(pageList);
        }
    };

    @Override
    public void setData(int position, Object data) {
        // Unlike the other rows, this one makes no empty-id check, so a tap always starts the home
        // page.
        holder.setOnClickListener(clicker);
        detail = (PageListDetailBean) data;
        mypage_more_count.setText(detail.content);
    }
}
