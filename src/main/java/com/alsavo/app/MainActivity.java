/*
 * Builds the launcher from DDConfig.modules. It adds one evenly weighted tab per module to
 * main_tabs. On a fresh start it also adds one fragment per module to main_container, tagged
 * "module" plus the module's index. showModule links the two by index: it colours the chosen tab,
 * shows the fragment with the same index and hides the rest, so tab i and fragment "module"+i must
 * stay in step. onMenuClick routes the bar's custom menus by their ids, and the chat kit is set up
 * here only when the config carries a key.
 */
package com.alsavo.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.app.base.BaseActivity;
import com.alsavo.app.im.ChatGroupListActivity;
import com.alsavo.app.im.IMContext;
import com.alsavo.app.mc2.SeekhelpSectionActivity;
import com.alsavo.app.ui.FavoriteActivity;
import com.alsavo.app.user.UserInfoEditActivity;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.control.DDController;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.utils.DDScreenUtils;
import com.hoge.android.app1657.R;

/**
 * The launcher: every module's page, made once at start and shown one at a time (the chat module
 * lives as long as this screen), above a row of the modules' tabs, and the bar's menus to the
 * screens nothing else opens.
 */
public class MainActivity extends BaseActivity {
	/**
	 * Ids handed to addCustomerMenu and matched in onMenuClick; each must differ from the others.
	 */
	private static final int MENU_MINE = 1;
	private static final int MENU_FAVOURITE = 2;
	private static final int MENU_GROUP = 3;
	private static final int MENU_SEEKHELP = 4;
	/**
	 * Prefix of each module fragment's tag. With the index appended ("module0", "module1", ...) it
	 * is how showModule finds the fragments again, including those the fragment manager restores.
	 */
	private static final String MODULE_TAG = "module";
	private LinearLayout main_tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		main_tabs = (LinearLayout) findViewById(R.id.main_tabs);
		// Tabs are built on every create, recreation included, while the fragments are added only
		// on a fresh start below.
		for (int i = 0; i < DDConfig.modules.size(); i++) {
			// Copied to a final local so each listener captures its own tab's index; the loop
			// variable itself cannot be captured.
			final int index = i;
			TextView tab = new TextView(mContext);
			tab.setText(DDConfig.modules.get(i).title);
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showModule(index);
				}
			});
			// Width 0 with weight 1 splits the row evenly; with four modules each tab takes a
			// quarter.
			main_tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		// Skipped when the screen is rebuilt from saved state, and skipped when the config has no
		// chat key.
		if (savedInstanceState == null && !TextUtils.isEmpty(DDConfig.appConfig.appInfo.rcAppKey)) {
			IMContext.initImKit(getApplicationContext(), DDConfig.appConfig.appInfo.rcAppKey);
		}
		// On recreation the fragment manager brings back the fragments under their tags, so adding
		// them again here would duplicate them.
		if (savedInstanceState == null && !DDConfig.modules.isEmpty()) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			for (int i = 0; i < DDConfig.modules.size(); i++) {
				Bundle args = new Bundle();
				args.putSerializable("module", DDConfig.modules.get(i));
				transaction.add(R.id.main_container, Fragment.instantiate(mContext, DDConfig.modules.get(i).fragment, args), MODULE_TAG + i);
			}
			transaction.commit();
			// commit is asynchronous; running it now lets the findFragmentByTag calls in
			// showModule(0) find the fragments just added instead of null.
			getSupportFragmentManager().executePendingTransactions();
			showModule(0);
		}
	}

	@Override
	protected void initActionBar() {
		actionBar.setBackgroundColor(DDConfig.menu.getThemeColor());
		actionBar.setTitle(getString(R.string.app_name));
		actionBar.addCustomerMenu(MENU_SEEKHELP, getMenuText("帮帮"));
		actionBar.addCustomerMenu(MENU_GROUP, getMenuText("群组"));
		actionBar.addCustomerMenu(MENU_FAVOURITE, getMenuText("收藏"));
		actionBar.addCustomerMenu(MENU_MINE, getMenuText("我的"));
	}

	/**
	 * Builds one bar menu item: white centred text, 10dp padding on each side, the bar's full
	 * height.
	 */
	private TextView getMenuText(String text) {
		TextView view = new TextView(mContext);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		view.setPadding(DDScreenUtils.toDip(10), 0, DDScreenUtils.toDip(10), 0);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return view;
	}

	@Override
	public void onMenuClick(int mid, View v) {
		if (mid == MENU_SEEKHELP) {
			startActivity(new Intent(mContext, SeekhelpSectionActivity.class));
		} else if (mid == MENU_GROUP) {
			startActivity(new Intent(mContext, ChatGroupListActivity.class));
		} else if (mid == MENU_FAVOURITE) {
			startActivity(new Intent(mContext, FavoriteActivity.class));
		} else if (mid == MENU_MINE) {
			if (DDUserSharePreference.getSp().isLogin()) {
				startActivity(new Intent(mContext, UserInfoEditActivity.class));
			} else {
				DDController.goToLogin(this);
			}
		}
	}

	/**
	 * Colours the tabs first, then shows and hides the fragments in one transaction. Every tab
	 * index must have a fragment tagged with it. Example: index 2 of four makes tab 2 the theme
	 * colour and the others gray, shows "module2" and hides "module0", "module1" and "module3".
	 */
	private void showModule(int index) {
		for (int i = 0; i < main_tabs.getChildCount(); i++) {
			((TextView) main_tabs.getChildAt(i)).setTextColor(i == index ? DDConfig.menu.getThemeColor() : Color.GRAY);
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < main_tabs.getChildCount(); i++) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(MODULE_TAG + i);
			if (i == index) {
				transaction.show(fragment);
			} else {
				transaction.hide(fragment);
			}
		}
		transaction.commit();
	}

	/**
	 * The launcher has nothing to go back to, and its module pages swipe sideways.
	 */
	@Override
	protected void left2Right() {
	}
}
