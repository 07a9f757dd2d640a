package com.alsavo.app.im;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.RequestCallBack;
import com.alsavo.app.im.model.DDIMGroupDetail;
import com.alsavo.app.im.model.DDIMUserInfo;
import com.alsavo.app.im.widget.GroupUserItem;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.http.DDHttp;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ResultBean;
import com.alsavo.ui.activity.DDBaseActivity;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.listview.ViewHolderDelegate;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;

public class GroupUsersActivity extends DDBaseActivity implements
		DataLoadListener<ListViewLayout> {
	/**
	 * Assigned after firstLoad in onCreate; rows read this field when they are built, so only rows
	 * made after the assignment get the listener.
	 */
	private View.OnClickListener clickListener;
	@InjectByName
	private ListViewLayout lv_group_users;
	private String groupId;
	private DataAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dd_group_user_list);
		Injection.init(this);
		// The group whose members are loaded; it also forms part of the cache key.
		groupId = getIntent().getStringExtra("groupId");
		listAdapter = new DataAdapter(new ViewHolderDelegate() {
			@Override
			public ViewHolder getItemView() {
				return new GroupUserItem(clickListener);
			}
		});
		lv_group_users.setListLoadCall(this);
		lv_group_users.setProgressBarColor(IMMainFragment.getThemeColor());
		lv_group_users.getListView().setAdapter(listAdapter);
		lv_group_users.getListView().setPullLoadEnable(false);
		lv_group_users.firstLoad();
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DDIMUserInfo user = (DDIMUserInfo) v.getTag();
				// The member's userId becomes the targetId and userName the title, which
				// ChattingActivity reads back from the link.
				Uri uri = Uri
						.parse("rong://" + getPackageName())
						.buildUpon()
						.appendPath("conversation")
						.appendPath(
								RongIMClient.ConversationType.PRIVATE.getName()
										.toLowerCase())
						.appendQueryParameter("targetId", user.userId)
						.appendQueryParameter("title", user.userName).build();
				IMContext.finishAll();
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				finish();
			}
		};
	}

	protected void initActionBar() {
		actionBar.setBackgroundColor(IMMainFragment.getThemeColor());
		actionBar.setTitle("群组成员");
		actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
	}

	@Override
	public void onLoadData(ListViewLayout listView, boolean isRefresh) {
		final String url = IMContext.URL_GROUP_DETAIL;
		// Appending groupId keeps a separate cache entry per group under the shared detail URL.
		final String dbUrl = url + groupId;
		final String myId = DDUserSharePreference.getSp().getUser().memberId;
		// The cache is read on every load, refresh or not, and the request always follows.
		DDCacheBean cacheBean = DDCacheUtils.readCache(db, dbUrl);
		if (cacheBean != null) {
			DDIMGroupDetail detail = IMContext.parseGroupDetail(cacheBean
					.getData());
			if (detail != null && detail.getUserList() != null) {
				listAdapter = new DataAdapter(
						new ViewHolderDelegate() {
							@Override
							public ViewHolder getItemView() {
								return new GroupUserItem(clickListener);
							}
						});
				lv_group_users.getListView().setAdapter(listAdapter);
				// The list is filtered before being shown, so the signed-in user never appears as
				// a row.
				listAdapter.appendData(checkGroupUser(detail.getUserList(), myId));
				lv_group_users.updateRefreshTime(cacheBean.getSavetime());
				lv_group_users.showData(false);
			}
		}
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		DDHttp.POST(url, params, new RequestCallBack<String>() {
			@Override
			public void onResponse(String data) {
				if (!activityIsNULL()) {
					ResultBean result = new ResultBean(data);
					if (result.code == NetCode.RESULT_OK.code) {
						// Only an OK reply overwrites the cache, so a failed request leaves the
						// last good list stored.
						DDCacheUtils.saveCache(db,
								new DDCacheBean(dbUrl, result.data));
						DDIMGroupDetail detail = IMContext
								.parseGroupDetail(result.data);
						onSuccess(detail);
					} else {
						onFail(0, "获取群组成员失败");
					}
				}
			}

			@Override
			public void onError(NetCode netCode) {
				if (!activityIsNULL()) {
					lv_group_users.showFailure();
				}
			}

			// Local helper called from onResponse; with no user list it leaves the adapter as is
			// but still ends the loading state with showData(true).
			private void onSuccess(final DDIMGroupDetail groupDetail) {
				if (!activityIsNULL()) {
					if (groupDetail != null && groupDetail.getUserList() != null) {
						IMContext.addUserInfo(groupDetail.getUserList());
						listAdapter = new DataAdapter(new ViewHolderDelegate() {
							@Override
							public ViewHolder getItemView() {
								return new GroupUserItem(clickListener);
							}
						});
						listAdapter.appendData(checkGroupUser(groupDetail.getUserList(), myId));
						lv_group_users.getListView().setAdapter(listAdapter);
						lv_group_users.updateRefreshTime(""
								+ System.currentTimeMillis());
					}
					lv_group_users.showData(true);
				}
			}

			@Override
			protected void onFail(int code, String msg) {
				if (!activityIsNULL()) {
					DDToast.showToast(mContext, msg);
					lv_group_users.showFailure();
				}
			}
		});
	}
	
	// Removes the current user from the member list
	private ArrayList<DDIMUserInfo> checkGroupUser(ArrayList<DDIMUserInfo> list, String myId) {
		// Removes only the first entry whose userId equals myId, changing the given list in place;
		// for [A, me, B] it returns the same list as [A, B], and a list without myId comes back
		// unchanged.
		for (int i=0;i<list.size();i++) {
			if (TextUtils.equals(myId, list.get(i).userId)) {
				list.remove(i);
				break;
			}
		}
		return list;
	}
}
