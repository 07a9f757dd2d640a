package com.alsavo.app.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alsavo.ui.activity.DDBaseActivity;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.model.UIConversation;

public class ChattingActivity extends DDBaseActivity {
	private UIConversation mConversation;
	private String targetId;
	private String conversationType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dd_main_layout);
		Intent intent = getIntent();
		if (null == intent) {
			return;
		}
		// A rong scheme link is parsed for title, target id and type; any other intent must carry
		// the conversation as the extra_conversation parcelable.
		if (intent.getData() != null && intent.getData().getScheme().equals("rong")) {
			parserIntent(intent);
		} else {
			mConversation = intent.getParcelableExtra("extra_conversation");
		}
		// Only the extra path sets mConversation, so this fills targetId for that path alone;
		// conversationType stays unset there and no settings menu is added.
		if (mConversation != null && !TextUtils.isEmpty(mConversation.getTargetId())) {
			targetId = mConversation.getTargetId();
		}
		IMContext.addActivity(ChattingActivity.this);
		ConversationFragment chatting = new ConversationFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.root_view, chatting).commit();
	}

	private final void parserIntent(Intent intent) {
		String title = intent.getData().getQueryParameter("title");
		targetId = intent.getData().getQueryParameter("targetId");
		actionBar.setTitle(title);
		conversationType = intent.getData().getLastPathSegment();
		// A link with no path segment is treated as a private chat.
		if (TextUtils.isEmpty(conversationType)) {
			conversationType = IMContext.TYPE_PRIVATE;
		}
		if (TextUtils.equals(conversationType, IMContext.TYPE_GROUP)) {
			// Menu id 2 is the one onMenuClick handles to open the settings screen.
			actionBar.addMenu(2, getActionView(R.drawable.navbar_setting_selector));
		}
	}

	protected void initActionBar() {
		actionBar.setBackgroundColor(IMMainFragment.getThemeColor());
		actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
	}

	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		switch (mid) {
		case 2:
			if (TextUtils.isEmpty(targetId)) {
				throw new IllegalArgumentException();
			} else {
				Intent chatSetting = new Intent(ChattingActivity.this, ChatSettingActivity.class);
				chatSetting.putExtra("targetId", targetId);
				chatSetting.putExtra("type", conversationType);
				startActivityForResult(chatSetting, IMContext.REQUEST_GROUP);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Quitting the group in the settings screen closes this chat as well.
		if (requestCode == IMContext.REQUEST_GROUP && resultCode == IMContext.RESULT_GROUP_QUIT) {
			finish();
		}
	}
}
