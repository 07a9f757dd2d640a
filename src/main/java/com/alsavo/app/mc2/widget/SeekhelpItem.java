/*
 * Row holder for a section's post list. setData stores the bound post in detail and fills in the
 * avatar, name, time, content and counts. The row's tap listener reads detail at click time, so a
 * reused row opens whichever post was bound to it last. The praise and comment counts share the
 * caller's listener.
 */
package com.alsavo.app.mc2.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alsavo.app.mc.R;
import com.alsavo.app.mc2.SeekhelpDetailActivity;
import com.alsavo.app.mc2.SeekhelpUtil;
import com.alsavo.app.mc2.bean.SeekhelpDetailBean;
import com.alsavo.image.DDImageConfig;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.view.RoundImageView;

/**
 * A post row of a section: its author, time, text with its pictures marked [图片], and its
 * counts; a tap opens the post. The count buttons go to the listener handed in.
 */
public class SeekhelpItem extends ViewHolder {
	@InjectByName private RoundImageView sk_item_head;
	@InjectByName private TextView sk_item_name;
	@InjectByName private TextView sk_item_time;
	@InjectByName private TextView sk_item_content;
	@InjectByName private TextView sk_item_praise_count;
	@InjectByName private TextView sk_item_comment_count;
	/**
	 * Replaced on every setData; read by the tap listener when it fires, not when the listener is
	 * made.
	 */
	private SeekhelpDetailBean detail;

	public SeekhelpItem(Activity activity, View.OnClickListener operationListener) {
		super(activity);
		holder = DDUIApplication.getView(R.layout.seekhelp2_section_post_item);
		Injection.init(this, holder);
		sk_item_praise_count.setOnClickListener(operationListener);
		sk_item_comment_count.setOnClickListener(operationListener);
		holder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SeekhelpDetailActivity.class);
				intent.putExtra(SeekhelpUtil.SEEKHELP_DATA, detail);
				mContext.startActivity(intent);
			}
		});
	}

	@Override
	public void setData(int position, Object data) {
		detail = (SeekhelpDetailBean) data;
		// A post without an avatar loads an empty URL. The default portrait is passed as both
		// DDImageConfig arguments.
		DDImageLoader.loadImage(detail.memberAvatar == null ? "" : detail.memberAvatar.getImageUrl(80), sk_item_head, new DDImageConfig(
				R.drawable.seekhelp2_default_portrait, R.drawable.seekhelp2_default_portrait), null);
		sk_item_name.setText(detail.memberName);
		sk_item_time.setText(detail.createTime);
		// Null content becomes "" before contentReplace is applied.
		sk_item_content.setText(SeekhelpUtil.contentReplace(detail.content == null ? "" : detail.content));
		// Example: a jointNum of 3 shows "赞 3", and a commentNum of 0 shows "评论 0".
		sk_item_praise_count.setText("赞 " + detail.jointNum);
		sk_item_comment_count.setText("评论 " + detail.commentNum);
	}
}
