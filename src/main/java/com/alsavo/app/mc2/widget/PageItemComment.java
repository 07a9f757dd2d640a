/*
 * List row that shows a comment's text with an optional month and day column, and opens the post
 * the comment belongs to when tapped. setData binds a PageListDetailBean and sets the click
 * listener. The listener reads the bound bean only when tapped, so a reused row opens whichever
 * item was bound last. The tap copies the post id, section fields and join flag into a new
 * SeekhelpDetailBean and starts SeekhelpDetailActivity with it.
 */
package com.alsavo.app.mc2.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.app.mc.R;
import com.alsavo.app.mc2.SeekhelpDetailActivity;
import com.alsavo.app.mc2.SeekhelpUtil;
import com.alsavo.app.mc2.bean.PageListDetailBean;
import com.alsavo.app.mc2.bean.SeekhelpDetailBean;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;

public class PageItemComment extends ViewHolder {
    private PageListDetailBean detail;
    @InjectByName
    private LinearLayout ll_date_layout;
    @InjectByName
    private TextView mypage_publish_mon;
    @InjectByName
    private TextView mypage_publish_date;
    @InjectByName
    private TextView mypage_publish_content;

    public PageItemComment(Context context) {
        super(context);
        holder = DDUIApplication.getView(R.layout.seekhelp2_page_item_comment);
        // Nothing in this class assigns the annotated view fields, so they depend on this call
        // binding them from the inflated layout before setData runs.
        Injection.init(this, holder);
    }

    private View.OnClickListener clicker = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The detail screen below is opened with detail.cid, the id of the post the comment
            // belongs to.
            if (TextUtils.isEmpty(detail.cid)) {
                DDToast.showToast(mContext, "帖子已被删除");
                return;
            }

            // Only id, the section fields and the join flag are filled; every other field stays at
            // its default.
            SeekhelpDetailBean mDetail = new SeekhelpDetailBean();
            mDetail.id = detail.cid;
            mDetail.sectionId = detail.sectionId;
            mDetail.sectionName = detail.sectionName;
            mDetail.is_joint = detail.is_joint;

            Intent intent = new Intent(mContext, SeekhelpDetailActivity.class);
            intent.putExtra(SeekhelpUtil.SEEKHELP_DATA, mDetail);
            mContext.startActivity(intent);
        }
    };

    @Override
    public void setData(int position, Object data) {
        holder.setOnClickListener(clicker);
        detail = (PageListDetailBean) data;
        if (detail.isTimeShow && detail.timeLine != null) {
            ll_date_layout.setVisibility(View.VISIBLE);
            mypage_publish_mon.setText(detail.timeLine.month);
            mypage_publish_date.setText(detail.timeLine.day);
        } else {
            // INVISIBLE rather than GONE keeps the date column's space, so the text starts at the
            // same place whether or not a date shows.
            ll_date_layout.setVisibility(View.INVISIBLE);
        }
        mypage_publish_content.setText(detail.content);

    }
}
