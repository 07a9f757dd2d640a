/*
 * List row for a post with images, showing the post text, an image count, the first image and an
 * optional month and day column. setData binds a PageListDetailBean and sets the click listener.
 * When tapped, the listener copies the post's own id and section fields into a new
 * SeekhelpDetailBean and opens SeekhelpDetailActivity. If id is empty, it shows a post-deleted
 * toast instead.
 */
package com.alsavo.app.mc2.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.app.mc.R;
import com.alsavo.app.mc2.SeekhelpDetailActivity;
import com.alsavo.app.mc2.SeekhelpUtil;
import com.alsavo.app.mc2.bean.PageListDetailBean;
import com.alsavo.app.mc2.bean.SeekhelpDetailBean;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.image.DDFirstFadeInDisplay;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;

public class PageItemImage extends ViewHolder {
    private PageListDetailBean detail;
    @InjectByName
    LinearLayout ll_date_layout;
    @InjectByName
    TextView mypage_publish_mon;
    @InjectByName
    TextView mypage_publish_date;
    @InjectByName
    TextView mypage_publish_title;
    @InjectByName
    TextView mypage_publish_count;
    @InjectByName
    ImageView mypage_publish_image;


    public PageItemImage(Context context) {
        super(context);
        holder = DDUIApplication.getView(R.layout.seekhelp2_page_item_image);
        Injection.init(this, holder);
    }

    private View.OnClickListener clicker = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Unlike the comment and joint rows, this row checks and passes detail.id, the post's
            // own id, not cid.
            if (TextUtils.isEmpty(detail.id)) {
                DDToast.showToast(mContext, "帖子已被删除");
                return;
            }

            SeekhelpDetailBean mDetail = new SeekhelpDetailBean();
            mDetail.id = detail.id;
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
        // The listener is set again on each bind and reads detail only when tapped, so it acts on
        // the bean bound most recently.
        holder.setOnClickListener(clicker);
        detail = (PageListDetailBean) data;
        if (detail.isTimeShow && detail.timeLine != null) {
            ll_date_layout.setVisibility(View.VISIBLE);
            mypage_publish_mon.setText(detail.timeLine.month);
            mypage_publish_date.setText(detail.timeLine.day);
        } else {
            // INVISIBLE keeps the date column's width, so the title lines up with rows that do
            // show a date.
            ll_date_layout.setVisibility(View.INVISIBLE);
        }

        mypage_publish_title.setText(detail.content);

        // The count comes from getImageCount, so a post with three images shows 共3张.
        mypage_publish_count.setText("共" + String.valueOf(detail.getImageCount()) + "张");

        DDImage ddimage = detail.contentImage.get(0);
        // A null first element is turned into an empty URL rather than having getImageUrl called
        // on it.
        DDImageLoader.loadImage(ddimage == null ? "" : ddimage.getImageUrl(80), mypage_publish_image, DDFirstFadeInDisplay.getDefaultListener());

    }
}
