/*
 * List row for a joint entry: it shows the text of the post joined, with an optional month and day
 * column, and opens that post when tapped. setData binds a PageListDetailBean, and the listener
 * reads it only when tapped. The tap copies only cid into a new SeekhelpDetailBean, so the section
 * fields and join flag reach SeekhelpDetailActivity unset.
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

public class PageItemJoint extends ViewHolder {
    private PageListDetailBean detail;
    @InjectByName
    LinearLayout ll_date_layout;
    @InjectByName
    TextView mypage_publish_mon;
    @InjectByName
    TextView mypage_publish_date;
    @InjectByName
    TextView mypage_publish_content;

    public PageItemJoint(Context context) {
        super(context);
        holder = DDUIApplication.getView(R.layout.seekhelp2_page_item_joint);
        Injection.init(this, holder);
    }

    private View.OnClickListener clicker = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // cid is the id of the post, so when it is empty there is nothing to open and a
            // post-deleted toast is shown instead.
            if (TextUtils.isEmpty(detail.cid)) {
                DDToast.showToast(mContext, "帖子已被删除");
                return;
            }

            SeekhelpDetailBean mDetail = new SeekhelpDetailBean();
            mDetail.id = detail.cid;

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
            // INVISIBLE, not GONE, so the text keeps its position when no date is shown.
            ll_date_layout.setVisibility(View.INVISIBLE);
        }
        // seekhelpContent holds the post's text; this row never reads the entry's own content
        // field.
        mypage_publish_content.setText(detail.seekhelpContent);

    }
}
