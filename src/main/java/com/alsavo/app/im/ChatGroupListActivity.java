/*
 * Shows the group conversation list by placing a new DDConversationGroupListFragment in the
 * root_view container of dd_main_layout, with an action bar in the IM theme color and a back
 * button.
 */
package com.alsavo.app.im;

import android.os.Bundle;

import com.alsavo.ui.activity.DDBaseActivity;

public class ChatGroupListActivity extends DDBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dd_main_layout);
		DDConversationGroupListFragment chatGroupFragment = new DDConversationGroupListFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.root_view, chatGroupFragment).commit();
	}

	protected void initActionBar() {
		actionBar.setBackgroundColor(IMMainFragment.getThemeColor());
		actionBar.setTitle("我的群组");
		actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
	}

}
