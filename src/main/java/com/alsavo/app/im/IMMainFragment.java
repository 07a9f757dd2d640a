/*
 * Hosts the IM tab: a pager with a conversation list and a group list, under a cover chosen by
 * showLayer (login prompt, loading, failure or empty). The choice depends on three things: whether
 * an app key is configured, whether a user is stored, and whether the connection is up. The
 * ConnectListener set in onCreate switches to the chat view or the failure layer when a connect
 * finishes. Every switch to the chat view reloads the groups and each group's members into
 * IMContext and the local cache. A user-info broadcast runs the choice again, disconnecting on
 * logout and connecting on login.
 */
package com.alsavo.app.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.volley.RequestCallBack;
import com.alsavo.app.im.model.DDIMGroupDetail;
import com.alsavo.app.im.model.DDIMGroupInfo;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.http.DDHttp;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ArrayRCB;
import com.alsavo.http.data.ResultBean;
import com.alsavo.ui.base.DDBaseModuleFragment;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.tab.DDPagerTabStrip;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.view.DDCoverLayer;
import com.alsavo.ui.view.DDViewPager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;

import java.util.ArrayList;

public class IMMainFragment extends DDBaseModuleFragment {

	@InjectByName
	private DDPagerTabStrip columns_view;
	@InjectByName
	private DDViewPager pager_view;
	@InjectByName
	private LinearLayout main_layout;
	@InjectByName
	private LinearLayout login_layout;
	@InjectByName
	private DDCoverLayer coverlayer_layout;
	@InjectByName
	private Button btn_login;
	/**
	 * Tab titles by pager position. Their order must match the order fragments are added to
	 * fragmentList, conversations first and groups second.
	 */
	private String[] title = new String[]{"会话", "群组"};
	private ArrayList<Fragment> fragmentList;
	private GroupListFragment groupListFragment;
	/**
	 * Static so getThemeColor can return the color without a fragment instance. It is set each
	 * time a content view is built, so it holds the latest instance's theme color, and 0 before
	 * the first.
	 */
	private static int themeColor;
	/**
	 * True only after this fragment has seen a connect succeed. resetUserInfo uses it to decide
	 * between disconnecting on logout and connecting on login.
	 */
	private boolean isConnectRong = false;
	private DDUserBean userInfo;
	/**
	 * Layer ids passed to showLayer. Their values only need to be distinct from each other.
	 */
	private static final int LAYER_USER_LOGIN = 1000;
	private static final int LAYER_IM_LAYOUT = 1001;
	private static final int LAYER_INIT_LOADING = 1002;
	private static final int LAYER_INIT_FAILE = 1003;
	private static final int LAYER_INIT_EMPTY = 1004;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfo = DDUserSharePreference.getSp().getUser();
		// This receiver stays registered for the fragment's whole life and is unregistered in
		// onDestroy.
		getActivity().registerReceiver(userInfoReceiver, new IntentFilter(DDConstants.ACTION_USER_INFO));
		// The listener and the message click handling are installed only when an app key exists.
		// Without one, getContentView shows the empty layer and never connects.
		if(!TextUtils.isEmpty(DDConfig.appConfig.appInfo.rcAppKey)){
			IMContext.setConnectListener(new IMContext.ConnectListener() {

				@Override
				public void onSuccess() {
					// Results are ignored when activityIsNULL reports true, so a late connect
					// callback does not touch views.
					if (!activityIsNULL()) {
						isConnectRong = true;
						showLayer(LAYER_IM_LAYOUT);
					}
				}

				@Override
				public void onFail(String msg) {
					if (!activityIsNULL()) {
						isConnectRong = false;
						showLayer(LAYER_INIT_FAILE);
					}
				}
			});
			setBehavior();
		}
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		View v = DDUIApplication.getView(R.layout.dd_im_layout);
		// Fills the @InjectByName fields from the inflated view. Every later line here uses those
		// fields, so this must come first.
		Injection.init(this, v);
		setListener();
		themeColor = module.getThemeColor();
		btn_login.setBackgroundColor(module.getThemeColor());
		if(TextUtils.isEmpty(DDConfig.appConfig.appInfo.rcAppKey)){
			showLayer(LAYER_INIT_EMPTY);
		}else{
			coverlayer_layout.setProgressBarColor(module.getThemeColor());
			// Tapping the failure layer shows loading and starts a new connect, which also resets
			// the token retry guard.
			coverlayer_layout.setFailureClickLisntener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showLayer(LAYER_INIT_LOADING);
					IMContext.connectAndReceive(mContext);
				}
			});
			columns_view.setBackgroundDrawable(module.uiBg.getDrawable(mContext));
			columns_view.setIndicatorStyle(1);
			columns_view.setIndicatorColor(module.getThemeColor());
			columns_view.setShouldExpand(true);
			columns_view.setTabTextColor(getTabTextColor());

			fragmentList = new ArrayList<Fragment>();
			groupListFragment = new GroupListFragment();
			fragmentList.add(new DDConversatonListFragment());
			fragmentList.add(groupListFragment);
			// The pager adapter is built from fragmentList, which is only filled in this branch.
			pager_view.setAdapter(new FPagerAdapter(getActivity().getSupportFragmentManager()));
			columns_view.setViewPager(pager_view);
			
			// The module's bottom padding, converted by DDScreenUtils.to320, is applied to the
			// main layout so the pager content is not covered at the bottom.
			int ppscale = DDScreenUtils.to320(module.uiPaddingBottom);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) main_layout.getLayoutParams();
			main_layout.setPadding(0, 0, 0, ppscale);
			main_layout.setLayoutParams(layoutParams);
			// With a stored user, an existing connection shows the chat view at once. Otherwise
			// the loading layer stays until the ConnectListener answers. Without a user, only the
			// login prompt shows.
			if(userInfo!=null){
				if(!TextUtils.isEmpty(DDConfig.appConfig.appInfo.rcAppKey)){
					if(IMContext.isConnected()){
						isConnectRong = true;
						showLayer(LAYER_IM_LAYOUT);
					}else{
						showLayer(LAYER_INIT_LOADING);
						IMContext.connectAndReceive(mContext);
					}
				}
			}else{
				showLayer(LAYER_USER_LOGIN);
			}
		}
		return v;
	}

	private void setListener() {
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DDController.goToLogin(getActivity());
			}
		});
	}

	private class FPagerAdapter extends FragmentPagerAdapter {
		public FPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title[position];
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			// Reports zero pages while fragmentList is null, so getItem is never asked for a page.
			return fragmentList != null ? fragmentList.size() : 0;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

	// 设置点击融云相关操作进行拦截
	private void setBehavior() {
		// Portrait taps are only logged, and every one returns true.
		RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
			/* 点击会话头像的回调 */
			@Override
			public boolean onClickUserPortrait(Context context, RongIMClient.ConversationType conversationType, RongIMClient.UserInfo userInfo) {

				Log.d("Begavior", conversationType.getName() + ":" + userInfo.getName());
				return true;
			}

			/* 点击消息的回调 */
			@Override
			public boolean onClickMessage(Context context, RongIMClient.Message message) {
				boolean result = true;
				// An image message opens the image pager on that one image at index 0, using the
				// local URI when there is one and the remote URI otherwise, and returns true.
				if (message.getContent() instanceof ImageMessage) {
					ImageMessage imageMessage = (ImageMessage) message.getContent();
					if (imageMessage != null) {
						Uri uri = null;
						if (imageMessage.getLocalUri() != null) {
							uri = imageMessage.getLocalUri();
						} else {
							uri = imageMessage.getRemoteUri();
						}
						if (uri != null) {
							String url = uri.toString();
							String[] imgs = {url};
							DDController.goToImagePager(getActivity(), 0, imgs);
						}
					}
				} else {
					// Any other message returns false after logging. A location message also opens
					// LocationActivity first, with the message content in the location extra.
					if(message.getContent() instanceof LocationMessage){
						Intent intent = new Intent(context, LocationActivity.class);
						intent.putExtra("location",  message.getContent());
						context.startActivity(intent);
					}
					Log.d("Begavior", message.getObjectName() + ":" + message.getMessageId());
					result = false;
				}

				return result;
			}
		});
	}

	private void initUserList() {
		// Sends the same group-list request as IMContext.initCurrentUserData, but also refreshes
		// the group list fragment and writes the cache. The refresh runs even when groups is null.
		// The cache key is the request URL, and the value is the callback's getData().
		String accessToken = DDUserSharePreference.getSp().getToken();
		final String url = IMContext.URL_GROUP_LIST;
		RequestParams params = new RequestParams();
		params.put("app_id", DDConfig.appConfig.appInfo.id);
		params.put("accessToken", accessToken);
		DDHttp.POST(url, params, new ArrayRCB<DDIMGroupInfo>() {
			@Override
			public void onSuccess(ArrayList<DDIMGroupInfo> groups) {
				if (getActivity() != null) {
					IMContext.addGroupInfo(groups);
					groupListFragment.loadData(true);
					if (groups != null) {
						DDCacheUtils.saveCache(db, new DDCacheBean(url, getData()));
						for (int i = 0; i < groups.size(); i++) {
							getUserList(groups.get(i).id);
						}
					}
				}
			}
		});
	}

	private void getUserList(final String group_id) {
		String url = IMContext.URL_GROUP_DETAIL;
		// The cache key appends the group id to the detail URL, so each group's members are cached
		// separately. The raw data JSON is saved before parsing.
		final String dbUrl = url + group_id;
		RequestParams params = new RequestParams();
		params.put("groupId", group_id);
		DDHttp.POST(url, params, new RequestCallBack<String>() {

			@Override
			public void onResponse(String result) {
				if (getActivity() != null) {
					ResultBean bean = new ResultBean(result);
					if (bean.code == NetCode.RESULT_OK.code) {
						DDCacheUtils.saveCache(db, new DDCacheBean(dbUrl, bean.data));
						DDIMGroupDetail group_detail = IMContext.parseGroupDetail(bean.data);
						onSuccess(group_detail);
					}
				}
			}

			private void onSuccess(DDIMGroupDetail group_detail) {
				// Members go into IMContext's user map only while the fragment is attached and the
				// parsed detail holds a user list.
				if (getActivity() != null && group_detail != null && group_detail.getUserList() != null) {
					IMContext.addUserInfo(group_detail.getUserList());
				}
			}
		});
	}
	
	/**
	 * Pressed and checked tabs use the theme color, and all other states use the grey default. The
	 * empty state array must come last because ColorStateList picks the first entry that matches.
	 */
	public ColorStateList getTabTextColor(){
		ColorStateList colorList = null;
		try {
			int default_color = 0xFF888888;
			int[][] states = new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_checked}, new int[]{}};
			int[] colors = new int[]{module.getThemeColor(), module.getThemeColor(), default_color};
			colorList = new ColorStateList(states, colors);
		} catch (Exception e) {
		}
		return colorList;
	}
	
	//返回模块的主题色
	public static int getThemeColor(){
		return themeColor;
	}
	private void logoutRong(){
		// The flag is cleared before disconnecting, so the next login sees it as false and starts
		// a new connect.
		isConnectRong = false;
		if(RongIM.getInstance()!=null){
			RongIM.getInstance().disconnect(false);
		}
	}
	@Override
	protected void resetUserInfo() {
		super.resetUserInfo();
		userInfo = DDUserSharePreference.getSp().getUser();
		if(userInfo==null){
			showLayer(LAYER_USER_LOGIN);
			if(isConnectRong){
				logoutRong();
			}
		}else{
			if(!TextUtils.isEmpty(DDConfig.appConfig.appInfo.rcAppKey)){
				if(isConnectRong){
				}else{
					showLayer(LAYER_INIT_LOADING);
					IMContext.connectAndReceive(mContext);
				}
			}else{
				showLayer(LAYER_INIT_EMPTY);
			}
		}
		
	}

	/**
	 * Each case sets the login layout, the main layout and the cover, so no earlier layer stays
	 * visible. Only LAYER_IM_LAYOUT has a side effect: it reloads groups and members, so every
	 * switch to the chat view sends new requests. Unknown ids change nothing.
	 */
	private void showLayer(int type) {
		switch (type) {
			case LAYER_USER_LOGIN:
				login_layout.setVisibility(View.VISIBLE);
				coverlayer_layout.hideAll();
				main_layout.setVisibility(View.GONE);
				break;
			case LAYER_IM_LAYOUT:
				main_layout.setVisibility(View.VISIBLE);
				login_layout.setVisibility(View.GONE);
				coverlayer_layout.hideAll();
				initUserList();
				break;
			case LAYER_INIT_LOADING:
				coverlayer_layout.showLoading();
				login_layout.setVisibility(View.GONE);
				main_layout.setVisibility(View.GONE);
				break;
			case LAYER_INIT_FAILE:
				coverlayer_layout.showFailure();
				login_layout.setVisibility(View.GONE);
				main_layout.setVisibility(View.GONE);
				break;
			case LAYER_INIT_EMPTY:
				coverlayer_layout.showEmpty();
				login_layout.setVisibility(View.GONE);
				main_layout.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(userInfoReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action is checked again before re-evaluating the stored user.
			if (TextUtils.equals(action, DDConstants.ACTION_USER_INFO)) {
				resetUserInfo();
			}
		}
	};
}
