/*
 * Binds one help-request comment to a reused list row: the constructor inflates the row layout and
 * injects its views, and setData fills them from a SeekhelpCommentBean. The poster's avatar, name,
 * location, time, text and two counters are copied straight across. The replies are folded into
 * one colored, multi-line text shown under a divider, and both are hidden when there are none.
 */
package com.alsavo.app.mc2.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alsavo.app.mc.R;
import com.alsavo.app.mc2.bean.SeekhelpCommentBean;
import com.alsavo.app.mc2.bean.SeekhelpReplyBean;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.image.DDImageConfig;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.view.RoundImageView;

import java.util.ArrayList;

public class SeekhelpCommentItem extends ViewHolder {
	@InjectByName private RoundImageView sk_detail_head;
	@InjectByName private TextView sk_detail_name;
	@InjectByName private TextView sk_detail_location;
	@InjectByName private TextView sk_detail_time;
	@InjectByName private TextView sk_comment_content;

	@InjectByName private TextView sk_praise_icon;
	@InjectByName private TextView sk_praise_count;
	@InjectByName private TextView sk_comment_icon;
	@InjectByName private TextView sk_comment_count;

	// 回复消息
	@InjectByName private TextView sk_comment_reply;

	@InjectByName private View divider;

	public SeekhelpCommentItem(Context context) {
		super(context);
		// The holder view must be inflated before Injection.init, which binds the annotated
		// fields by name from this view.
		holder = DDUIApplication.getView(R.layout.seekhelp2_comment_item_more);
		Injection.init(this, holder);

		sk_praise_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		sk_comment_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

	}

	@Override
	public void setData(int position, Object data) {
		// The cast assumes the adapter supplies only SeekhelpCommentBean items; any other type
		// throws ClassCastException.
		SeekhelpCommentBean detail = (SeekhelpCommentBean) data;

		DDImage avatar = detail.memberAvatar;
		// A missing avatar becomes an empty URL instead of a null dereference, and the default
		// portrait fills both drawable slots of the config.
		DDImageLoader.loadImage(avatar == null ? "" : avatar.getImageUrl(80), sk_detail_head, new DDImageConfig(R.drawable.seekhelp2_default_portrait,
				R.drawable.seekhelp2_default_portrait), null);

		sk_detail_name.setText(detail.memberName);
		sk_detail_location.setText(detail.location);
		sk_detail_time.setText(detail.createTime);
		sk_comment_content.setText(detail.content);

		sk_praise_count.setText(detail.jointNum);
		sk_comment_count.setText(detail.commentNum);

		ArrayList<SeekhelpReplyBean> replyList = detail.getReplyList();
		// Each reply after the first starts on a new line.
		if (replyList.size() > 0) {
			divider.setVisibility(View.VISIBLE);
			sk_comment_reply.setVisibility(View.VISIBLE);
			SpannableStringBuilder replyContent = new SpannableStringBuilder();
			// The name color is read once per bind and shared by every reply span.
			int nameColor = mContext.getResources().getColor(R.color.seekhelp2_reply_name);
			for (int i = 0; i < replyList.size(); i++) {
				String name = replyList.get(i).memberName;
				String content = replyList.get(i).content;
				// For a reply from "Li" saying "ok" the line is "Li ok" and the span covers
				// indexes 0 to 2, so only the name is colored; EXCLUSIVE_EXCLUSIVE keeps text
				// added at either edge out of the span.
				SpannableString item = new SpannableString(name + " " + content);
				item.setSpan(new ForegroundColorSpan(nameColor), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (i > 0) {
					replyContent.append("\n");
				}
				replyContent.append(item);
			}
			sk_comment_reply.setText(replyContent);
		} else {
			// Rows are reused, so a row that showed replies for an earlier comment must hide the
			// divider and reply text here or it would keep showing the old replies.
			divider.setVisibility(View.GONE);
			sk_comment_reply.setVisibility(View.GONE);
		}
	}
}
