/*
 * Binds a PageRelateMeBean to a row. The row shows the author's name, time and avatar, a praise
 * mark or the comment text depending on type, and either the post's first image or its text. The
 * bound bean is kept in mDetail and read again when the row is tapped. A non-empty cid is copied
 * into a new SeekhelpDetailBean and SeekhelpDetailActivity is started with it; an empty cid only
 * shows a post-deleted toast.
 */
package com.alsavo.app.mc2.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavo.app.mc.R;
import com.alsavo.app.mc2.SeekhelpDetailActivity;
import com.alsavo.app.mc2.SeekhelpUtil;
import com.alsavo.app.mc2.bean.PageRelateMeBean;
import com.alsavo.app.mc2.bean.SeekhelpDetailBean;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.image.DDFirstFadeInDisplay;
import com.alsavo.image.DDImageConfig;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;

/**
 * Row in the "related to me" list; a like shows the praise mark, other types show the comment
 * text.
 */
public class PageItemRelateMe extends ViewHolder {

    @InjectByName
    private ImageView seekhelp2_page_header;
    @InjectByName
    private TextView seekhelp2_page_name;
    @InjectByName
    private TextView seekhelp2_page_praise;
    @InjectByName
    private TextView seekhelp2_page_comment;
    @InjectByName
    private TextView seekhelp2_page_time;
    @InjectByName
    private TextView seekhelp2_page_content;
    @InjectByName
    private ImageView seekhelp2_page_image;
    private PageRelateMeBean mDetail;

    public PageItemRelateMe(Context context) {
        super(context);
        holder = DDUIApplication.getView(R.layout.seekhelp2_page_relate_item);
        Injection.init(this, holder);
    }

    private View.OnClickListener clicker = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (TextUtils.isEmpty(mDetail.cid)) {
                DDToast.showToast(mContext, "帖子已被删除");
                return;
            }

            // Only id is set, so the section fields and join flag reach SeekhelpDetailActivity
            // unset.
            SeekhelpDetailBean mItemDetail = new SeekhelpDetailBean();
            mItemDetail.id = mDetail.cid;

            Intent intent = new Intent(mContext, SeekhelpDetailActivity.class);
            intent.putExtra(SeekhelpUtil.SEEKHELP_DATA, mItemDetail);
            mContext.startActivity(intent);
        }
    };

    @Override
    public void setData(int position, Object data) {
        holder.setOnClickListener(clicker);
        // Each bind replaces mDetail, so the listener set above always acts on the latest bean.
        mDetail = (PageRelateMeBean) data;

        // type is a string, so it is compared as text.
        if (TextUtils.equals(mDetail.type, String.valueOf(SeekhelpUtil.TYPE_JOINT))) {
            seekhelp2_page_praise.setVisibility(View.VISIBLE);
            // GONE rather than INVISIBLE, so the hidden view takes no room in the row.
            seekhelp2_page_comment.setVisibility(View.GONE);
        } else {
            seekhelp2_page_praise.setVisibility(View.GONE);
            seekhelp2_page_comment.setVisibility(View.VISIBLE);
            seekhelp2_page_comment.setText(mDetail.content);
        }

        seekhelp2_page_name.setText(mDetail.memberName);
        seekhelp2_page_time.setText(mDetail.createTime);

        // The post's first image replaces its text only when the list has at least one element; a
        // null or empty list shows seekhelpContent instead.
        if (mDetail.contentImage != null && mDetail.contentImage.size() > 0) {
            seekhelp2_page_image.setVisibility(View.VISIBLE);
            seekhelp2_page_content.setVisibility(View.GONE);
            DDImage mImage = mDetail.contentImage.get(0);
            // A null first element still takes this branch, so the image view is shown but loads
            // an empty URL.
            DDImageLoader.loadImage(mImage == null ? "" : mImage.getImageUrl(100), seekhelp2_page_image, DDFirstFadeInDisplay.getDefaultListener());

        } else {
            seekhelp2_page_image.setVisibility(View.GONE);
            seekhelp2_page_content.setVisibility(View.VISIBLE);
            seekhelp2_page_content.setText(mDetail.seekhelpContent);
        }


        // A null memberAvatar gives an empty URL, and the default portrait drawable is passed in
        // both DDImageConfig arguments.
        DDImageLoader.loadImage(mDetail.memberAvatar == null ? "" : mDetail.memberAvatar.getImageUrl(80), seekhelp2_page_header,
                new DDImageConfig(R.drawable.seekhelp2_default_portrait, R.drawable.seekhelp2_default_portrait), null);
    }
}
