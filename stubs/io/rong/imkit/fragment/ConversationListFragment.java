/*
 * Stand-in for the IM SDK's conversation list (RongCloud IMKit): the conversations of the types
 * getConversationTypes names, the latest first; a tap opens one by its rong URI.
 */
package io.rong.imkit.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class ConversationListFragment extends Fragment {
	private LinearLayout mList;

	protected RongIMClient.ConversationType[] getConversationTypes() {
		return RongIMClient.ConversationType.values();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mList = new LinearLayout(getActivity());
		mList.setOrientation(LinearLayout.VERTICAL);
		return mList;
	}

	@Override
	public void onResume() {
		super.onResume();
		mList.removeAllViews();
		List<RongIMClient.Message> conversations = RongIM.getInstance() == null ? null : RongIM.getInstance().getConversationList(getConversationTypes());
		if (conversations == null || conversations.isEmpty()) {
			TextView empty = new TextView(getActivity());
			empty.setText("暂无会话");
			empty.setGravity(Gravity.CENTER);
			empty.setPadding(0, 40, 0, 40);
			mList.addView(empty);
			return;
		}
		for (final RongIMClient.Message last : conversations) {
			final String title = RongIM.getTitle(last.getConversationType(), last.getTargetId());
			TextView row = new TextView(getActivity());
			row.setText(title + "\n" + last.getContent().toText());
			row.setTextColor(Color.BLACK);
			row.setPadding(20, 16, 20, 16);
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, RongIMClient.Message.conversationUri(getActivity().getPackageName(), last.getConversationType(),
							last.getTargetId(), title)));
				}
			});
			mList.addView(row);
		}
	}
}
