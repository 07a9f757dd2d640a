package com.alsavo.app.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestCallBack;
import com.alsavo.app.im.model.DDIMGroupInfo;
import com.alsavo.app.im.widget.GroupItemView;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.http.DDHttp;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ArrayRCB;
import com.alsavo.http.data.ResultBean;
import com.alsavo.ui.activity.DDBaseSimpleFragment;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDAlert;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.listview.ViewHolderDelegate;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.utils.DDJsonUtils;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;

public class GroupListFragment extends DDBaseSimpleFragment implements
		DataLoadListener<ListViewLayout> {
	@InjectByName
	private ListViewLayout group_list;
	/**
	 * Progress dialog of the join in flight; the request callbacks dismiss it, and a second join
	 * replaces the reference.
	 */
	private DDAlert dialog;

	private DataAdapter mGroupListAdapter;
	/**
	 * Set in onCreateView; each row delegate reads this field when it builds a row, not when the
	 * delegate is made, so rows built after onCreateView get the listener.
	 */
	private View.OnClickListener clickListener;
	
	private BroadcastReceiver groupReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), IMContext.ACTION_GROUP_QUIT)) {
				group_list.onRefresh();
			}
		}
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGroupListAdapter = new DataAdapter(new ViewHolderDelegate() {
			@Override
			public ViewHolder getItemView() {
				return new GroupItemView(clickListener);
			}
		});
		mGroupListAdapter.appendData(new ArrayList());
		// Registered on the activity in onCreate and released in onDestroy, so the receiver lives
		// as long as the fragment and not its view.
		getActivity().registerReceiver(groupReceiver, new IntentFilter(IMContext.ACTION_GROUP_QUIT));
	}

	@Override
	public void onDestroy() {
		// Must pair with the register call in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(groupReceiver);
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dd_im_group_list, null);
		// Fills the @InjectByName field group_list from rootView by name, so it must come before
		// any use of group_list.
		Injection.init(this, rootView);
		group_list.setListLoadCall(this);
		group_list.setProgressBarColor(IMMainFragment.getThemeColor());
		group_list.getListView().setAdapter(mGroupListAdapter);
		group_list.getListView().setPullLoadEnable(false);
		group_list.firstLoad();
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final DDIMGroupInfo group = (DDIMGroupInfo) v.getTag();
				if (group.isJoin()) {
					enterGroup(group.id, group.groupName);
				} else {
					DDAlert joinGroup = new DDAlert(getActivity());
					joinGroup.setTitle("提示");
					joinGroup.setMessage("是否加入群组");
					joinGroup.addButton("加入", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DDUserBean user = DDUserSharePreference.getSp()
									.getUser();
							joinGroup(group, user.memberId);
						}
					});
					joinGroup.addButton("稍后", null);
					joinGroup.show();
				}
			}
		};
		return rootView;
	}
	/**
	 * Shows a blocking progress dialog and posts groupId, groupName, userId, token and app id to
	 * the join URL; on success it toasts, reloads the list without cache and opens the group chat,
	 * and on any failure it toasts and dismisses the dialog.
	 */
	private void joinGroup(final DDIMGroupInfo group, String userId) {
		dialog = new DDAlert(mContext);
		dialog.setTitle("提示");
		dialog.setMessage("正在操作，请稍候...");
		dialog.showProgressDialog(false, null);

		String url = IMContext.URL_GROUP_JOIN;
		RequestParams params = new RequestParams();
		params.put("groupId", group.id);
		params.put("groupName", group.groupName);
		params.put("userId", userId);
		String token = DDUserSharePreference.getSp().getToken();
		params.put("accessToken", token);
		params.put("app_id", DDConfig.appConfig.appInfo.id);
		DDHttp.POST(url, params, new RequestCallBack<String>() {

			@Override
			public void onResponse(String data) {
				// The reply can arrive after the screen closes, so each callback checks
				// activityIsNULL before touching views.
				if (!activityIsNULL()) {
					ResultBean result = new ResultBean(data);
					// Only a result code equal to RESULT_OK counts as joined; onResponse calls
					// onSuccess and onFail itself with fixed messages.
					if (result.code == NetCode.RESULT_OK.code) {
						onSuccess(0, "加入成功", "");
					} else {
						onFail(0, "加入失败");
					}
				}
			}

			@Override
			public void onError(final NetCode netCode) {
				if (!activityIsNULL()) {
					onFail(netCode.code,netCode.codeStr);
				}
			}

			@Override
			protected void onSuccess(int code, String msg, String data) {
				if (!activityIsNULL()) {
					dialog.dismiss();
					DDToast.showToast(getActivity(), msg);
					// Passing true skips the cached list so the new membership shows at once.
					loadData(true);
					enterGroup(group.id, group.groupName);
				}
			}

			@Override
			protected void onFail(int code, String msg) {
				if (!activityIsNULL()) {
					DDToast.showToast(getActivity(), msg);
					dialog.dismiss();
				}
			}
		});
	}

	private void enterGroup(String groupId, String groupName) {
		Uri uri = Uri
				.parse("rong://" + getActivity().getPackageName())
				.buildUpon()
				.appendPath("conversation")
				.appendPath(
						RongIMClient.ConversationType.GROUP.getName()
								.toLowerCase())
				.appendQueryParameter("targetId", groupId)
				.appendQueryParameter("title", groupName).build();
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * With no stored token nothing is loaded and the list keeps its current state.
	 */
	public void loadData(boolean isFresh) {
		String token = DDUserSharePreference.getSp().getToken();
		if (!TextUtils.isEmpty(token)) {
			final String url = IMContext.URL_GROUP_LIST;
			// When not fresh, a parsable cached list is shown at once and the network request
			// still follows; a null parse result leaves the screen as it was.
			if (!isFresh) {
				DDCacheBean cacheBean = DDCacheUtils.readCache(db, url);
				if (cacheBean != null) {
					ArrayList<DDIMGroupInfo> list = DDJsonUtils
							.parseList(cacheBean.getData(), DDIMGroupInfo.class);
					if (list != null) {
						mGroupListAdapter = new DataAdapter(new ViewHolderDelegate() {
							@Override
							public ViewHolder getItemView() {
								return new GroupItemView(clickListener);
							}
						});
						group_list.getListView().setAdapter(mGroupListAdapter);
						mGroupListAdapter.appendData(list);
						group_list.showData(false);
						group_list.updateRefreshTime(cacheBean.getSavetime());
					}
				}
			}
			RequestParams params = new RequestParams();
			params.put("app_id", DDConfig.appConfig.appInfo.id);
			params.put("accessToken", token);
			DDHttp.POST(url, params,
					new ArrayRCB<DDIMGroupInfo>() {
						@Override
						public void onSuccess(ArrayList<DDIMGroupInfo> ts) {
							if (!activityIsNULL()) {
								// Stores the callback's raw reply data under the list URL, the
								// same key the cache read above uses.
								DDCacheUtils.saveCache(db,
										new DDCacheBean(url, getData()));
								mGroupListAdapter = new DataAdapter(new ViewHolderDelegate() {
									@Override
									public ViewHolder getItemView() {
										return new GroupItemView(clickListener);
									}
								});
								group_list.getListView().setAdapter(mGroupListAdapter);
								mGroupListAdapter.appendData(ts);
								group_list.showData(true);
								group_list.updateRefreshTime(""
										+ System.currentTimeMillis());
								IMContext.addGroupInfo(ts);
							}

						}

						@Override
						public void onError(NetCode netCode) {
							if (!activityIsNULL()) {
								group_list.showFailure();
							}
						}

						@Override
						protected void onFail(int code, String msg) {
							if (!activityIsNULL()) {
								DDToast.showToast(mContext, msg);
								group_list.showFailure();
							}
						}
					});

		}
	}

	@Override
	public void onLoadData(ListViewLayout listView, boolean isRefresh) {
		// Every list load, including a pull-down refresh, passes false, so the cached list is
		// shown before the network reply; only a join calls loadData(true).
		loadData(false);
	}
}
