/*
 * Hosts ChatSettingFragment in the root_view container of dd_main_layout and registers itself
 * through IMContext.addActivity, as ChattingActivity does; the action bar gets the IM theme color
 * and a back button but no title.
 */
package com.alsavo.app.im;

import android.os.Bundle;

import com.alsavo.ui.activity.DDBaseActivity;

public class ChatSettingActivity extends DDBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dd_main_layout);
		IMContext.addActivity(ChatSettingActivity.this);
		ChatSettingFragment chatting = new ChatSettingFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.root_view, chatting).commit();
	}
	protected void initActionBar() {
		actionBar.setBackgroundColor(IMMainFragment.getThemeColor());
		actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
	}

}
