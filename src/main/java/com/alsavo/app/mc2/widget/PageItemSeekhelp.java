/*
 * List row for a post, showing the post text with an optional month and day column, and opening
 * the post when tapped. setData binds a PageListDetailBean and sets the click listener. When
 * tapped, the listener checks that the bean's id is set. It then copies id, the section fields and
 * the join flag into a new SeekhelpDetailBean and starts SeekhelpDetailActivity.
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

public class PageItemSeekhelp extends ViewHolder {
	private PageListDetailBean detail;
	@InjectByName
	private LinearLayout ll_date_layout;
	@InjectByName
	private TextView mypage_publish_mon;
	@InjectByName
	private TextView mypage_publish_date;
	@InjectByName
	private TextView mypage_publish_content;

	public PageItemSeekhelp(Context context) {
		super(context);

		// Nothing else assigns the annotated view fields, so they depend on Injection.init binding
		// them from this layout before setData.
		holder = DDUIApplication.getView(R.layout.seekhelp2_page_item_publish);
		Injection.init(this, holder);
	}

	private View.OnClickListener clicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// An empty id shows a post-deleted toast instead of opening a detail screen with no
			// id.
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
		holder.setOnClickListener(clicker);
		detail = (PageListDetailBean) data;

		if (detail.isTimeShow && detail.timeLine != null) {
			ll_date_layout.setVisibility(View.VISIBLE);
			mypage_publish_mon.setText(detail.timeLine.month);
			mypage_publish_date.setText(detail.timeLine.day);
		} else {
			// INVISIBLE keeps the date column's width, so the text stays aligned with rows that
			// show a date.
			ll_date_layout.setVisibility(View.INVISIBLE);
		}
		mypage_publish_content.setText(detail.content);

	}

}
