/*
 * Stand-in for the IM SDK's chat view (RongCloud IMKit): the conversation its activity's rong URI
 * names (rong://<package>/conversation/<type>?targetId=&title=), its messages, and a bar that sends
 * text, a picture, or a location from the registered LocationProvider. A tap on a message or on
 * its sender goes to the ConversationBehaviorListener.
 */
package io.rong.imkit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;

public class ConversationFragment extends Fragment {
	private static final int PICK_IMAGE = 1;
	private RongIMClient.ConversationType mType;
	private String mTargetId;
	private LinearLayout mMessages;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Uri uri = getActivity().getIntent().getData();
		mType = RongIMClient.ConversationType.fromName(uri == null ? null : uri.getLastPathSegment());
		mTargetId = uri == null ? null : uri.getQueryParameter("targetId");

		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		mMessages = new LinearLayout(getActivity());
		mMessages.setOrientation(LinearLayout.VERTICAL);
		root.addView(mMessages, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(getActivity());
		final EditText input = new EditText(getActivity());
		bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(button("发送", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (input.getText().length() > 0 && send(new RongIMClient.TextMessage(input.getText().toString()))) {
					input.setText("");
				}
			}
		}));
		bar.addView(button("图片", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_IMAGE);
			}
		}));
		bar.addView(button("位置", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (RongIM.getLocationProvider() != null) {
					RongIM.getLocationProvider().onStartLocation(getActivity(), new RongIM.LocationProvider.LocationCallback() {

						@Override
						public void onSuccess(LocationMessage message) {
							send(message);
						}

						@Override
						public void onFailure(String msg) {
						}
					});
				}
			}
		}));
		root.addView(bar);
		showMessages();
		return root;
	}

	private Button button(String text, View.OnClickListener listener) {
		Button button = new Button(getActivity());
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			// The picked URI stands as both local and remote URI, and nothing is uploaded; the
			// real kit uploads the picture and takes the remote URI from the upload.
			send(ImageMessage.obtain(data.getData(), data.getData()));
		}
	}

	private boolean send(RongIMClient.MessageContent content) {
		boolean sent = RongIM.getInstance().sendMessage(mType, mTargetId, content);
		showMessages();
		return sent;
	}

	private void showMessages() {
		mMessages.removeAllViews();
		for (final RongIMClient.Message message : RongIM.getInstance().getMessages(mType, mTargetId)) {
			final RongIMClient.UserInfo sender = RongIM.getUserInfo(message.getSenderUserId());
			LinearLayout row = new LinearLayout(getActivity());
			row.setPadding(10, 10, 10, 10);
			TextView portrait = new TextView(getActivity());
			portrait.setText((sender == null ? message.getSenderUserId() : sender.getName()) + "：");
			portrait.setTextColor(Color.GRAY);
			portrait.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
					if (listener != null) {
						listener.onClickUserPortrait(getActivity(), mType, sender);
					}
				}
			});
			row.addView(portrait);
			TextView content = new TextView(getActivity());
			content.setText(message.getContent().toText());
			content.setTextColor(Color.BLACK);
			row.addView(content);
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
					if (listener != null) {
						listener.onClickMessage(getActivity(), message);
					}
				}
			});
			mMessages.addView(row);
		}
	}
}
