/*
 * Sets up the RongIM kit and keeps this app's side of it in static state. initImKit registers
 * location, user and group providers that answer from static maps, then fills those maps from the
 * group-list and group-detail endpoints. connectAndReceive resets the retry guard and connects
 * with the stored IM token. When no token is stored, or the service rejects it, a token is fetched
 * by POST, saved, and the connect runs again. Every result goes to one static ConnectListener, so
 * it must be set before connecting. The class also holds the last location callback and a list of
 * activities that finishAll closes together.
 */
package com.alsavo.app.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.RequestCallBack;
import com.alsavo.app.im.model.DDIMGroupDetail;
import com.alsavo.app.im.model.DDIMGroupInfo;
import com.alsavo.app.im.model.DDIMUserInfo;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.http.DDHttp;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ArrayRCB;
import com.alsavo.http.data.ResultBean;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.utils.DDJsonUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.RongIM;
import io.rong.imlib.DDRonListener;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IMContext {

	public static final String TYPE_GROUP = "group";//群组类型
	public static final String TYPE_PRIVATE = "private";//一对一聊天

	public static final String URL_IM_TOKEN = DDConstants.API_HOST + "group/getToken";//获取token
	public static final String URL_GROUP_LIST = DDConstants.API_HOST + "group/list";//获取用户群组列表
	public static final String URL_GROUP_QUIT = DDConstants.API_HOST + "group/quit";//办理退出群申请(一个会员退出一个群组)
	public static final String URL_GROUP_JOIN = DDConstants.API_HOST + "group/join";//办理加入群申请(邀请一个或多个会员加入群组)
	public static final String URL_GROUP_DETAIL = DDConstants.API_HOST + "group/detail";//成员列表,可以获取群组成员列表

	public static final String ACTION_RECEIVE_MESSAGE = "com.hoge.im.msg.receive";//接收消息广播
	public static final String ACTION_GROUP_QUIT = "com.hoge.im.group.quit";//退出群广播
	public static final int REQUEST_GROUP = 1000;//群信息请求
	public static final int RESULT_GROUP_QUIT = 1001;//退出群结果码

	private static boolean isReceiveMessageListenerSet = false;
	/** Whether this connect has fetched a new token after the IM service refused one. */
	private static boolean isTokenFetchedAgain = false;

	/**
	 * The providers are registered before the data requests start. Until the group-list and
	 * group-detail responses arrive, both maps are empty and every provider lookup returns null.
	 */
	public static void initImKit(Context context, String key) {
		RongIM.init(context, key, R.drawable.ic_launcher);
		setLocationProvider();
		setUserInfoProvider();
		setGroupInfoProvider();
		initCurrentUserData();
	}

	// 连接融云,没有token时先获取token
	private static void connectIM() {
		// An empty or missing token skips the connect and fetches a token instead. getRongToken
		// calls connectIM again once it has saved the token, so the real connect happens on that
		// second pass.
		String token = DDUserSharePreference.getSp().getIMToken();
		if (TextUtils.isEmpty(token)) {
			getRongToken();
		} else {
			try {
				RongIM.connect(token, new RongIMClient.ConnectCallback() {

					@Override
					public void onSuccess(String userId) {
						// DDRonListener is told the status is CONNECTED before the app's listener
						// runs.
						DDRonListener.onChange(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
						if (connectListener != null) {
							connectListener.onSuccess();
						}
					}

					@Override
					public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
						// token失效时清除并重新获取. A new token that is refused again is reported as a
						// failure.
						if (TextUtils.equals(errorCode.name(), "TOKEN_INCORRECT") && !isTokenFetchedAgain) {
							// The flag is set before the fetch, so the connectIM reached through
							// getRongToken already sees it as true. The stored token is cleared
							// first, so a rejected token is not reused if the fetch fails.
							isTokenFetchedAgain = true;
							DDUserSharePreference.getSp().clearIMToken();
							getRongToken();
						} else if (connectListener != null) {
							connectListener.onFail(errorCode.getMessage());
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void connectAndReceive(Context context) {
		// Each call to connectAndReceive gets one fresh chance to refetch a token after a
		// rejection.
		isTokenFetchedAgain = false;

        connectIM();
    }
	/**
	 * Returns true only when a RongIM instance exists and it reports CONNECTED. Any other status,
	 * such as still connecting, gives false.
	 */
	public static boolean isConnected(){
		if(RongIM.getInstance()!=null){
			RongIM.ConnectionStatusListener.ConnectionStatus connectionStatus = RongIM.getInstance().getCurrentConnectionStatus();
			if(connectionStatus == RongIM.ConnectionStatusListener.ConnectionStatus.CONNECTED){
				return true;
			}
		}
		return false;
	}
	/**
	 * This is one listener shared by all callers, and setting a new one replaces the old one. It
	 * is read when a callback fires, so the listener set most recently gets the result.
	 */
	private static ConnectListener connectListener;
	interface ConnectListener{
		public void onSuccess();
		public void onFail(String msg);
	}
	public static void setConnectListener(ConnectListener connectListener) {
		IMContext.connectListener = connectListener;
	}
	public static ConnectListener getConnectListener(){
		return connectListener;
	}
	// 获取并连接即时通讯
	private static void getRongToken() {
		// Sends the stored user's id, name and avatar URL plus the app id. On RESULT_OK it reads
		// data.token, saves it and calls connectIM, which now finds a token. Any other code
		// reports bean.msg to the listener. A parse exception reports the DATA_ERROR code string.
		String url = URL_IM_TOKEN;
		DDUserBean user = DDUserSharePreference.getSp().getUser();
		RequestParams params = new RequestParams();
		params.put("userId", user.memberId);
		params.put("userName", user.memberName);
		params.put("avatarUrl", user.avatar.url);
		params.put("app_id", DDConfig.appConfig.appInfo.id);
		DDHttp.POST(url, params, new RequestCallBack<String>() {

			@Override
			public void onResponse(String result) {
				try {
					ResultBean bean = new ResultBean(result);
					if (bean.code == NetCode.RESULT_OK.code) {
						String dataStr = bean.data;
						String token = DDJsonUtils.parseJsonBykey(dataStr, "token");
                        DDUserSharePreference.getSp().saveIMToken(token);
                        connectIM();
					} else {
						if(connectListener!=null){
							connectListener.onFail(bean.msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(connectListener!=null){
						connectListener.onFail(NetCode.DATA_ERROR.codeStr);
					}
				}
			}
		});
	}

	// 融云群组信息
	private static HashMap<String, RongIMClient.Group> groupInfoList;

	/**
	 * Creates the group map only if it is missing, so calling this again keeps the loaded entries.
	 * The provider answers by group id, and ids not yet added by addGroupInfo return null.
	 */
	public static void setGroupInfoProvider() {
		// 设置融云群组信息
		if (groupInfoList == null) {
			groupInfoList = new HashMap<String, RongIMClient.Group>();
		}
		RongIM.setGetGroupInfoProvider(new RongIM.GetGroupInfoProvider() {

			@Override
			public RongIMClient.Group getGroupInfo(String groupid) {
				return groupInfoList.get(groupid);
			}
		});
	}

	/**
	 * Holds display info keyed by user id. addUserInfo fills it and the user provider reads it.
	 * Entries are overwritten but never removed.
	 */
	private static HashMap<String, RongIMClient.UserInfo> userList;

	// 设置获取融云用户列表
	private static void setUserInfoProvider() {
		// 设置融云用户信息
		if (userList == null) {
			userList = new HashMap<String, RongIMClient.UserInfo>();
		}
		// Lookups come only from userList, so a user gets a name and avatar only after a group
		// detail listing them has been loaded.
		RongIM.setGetUserInfoProvider(new RongIM.GetUserInfoProvider() {

			@Override
			public RongIMClient.UserInfo getUserInfo(String userId) {
				return userList.get(userId);
			}
		}, false);
	}
	//获取群列表与群内所有用户
	private static void initCurrentUserData() {
		// Requests the current user's groups with the app id and access token. It stores them for
		// the group provider, then sends one detail request per group to fill the user map. With
		// three groups that is three more requests, and their replies may come back in any order.
		String accessToken = DDUserSharePreference.getSp().getToken();
		String url = URL_GROUP_LIST;
		RequestParams params = new RequestParams();
		params.put("app_id", DDConfig.appConfig.appInfo.id);
		params.put("accessToken", accessToken);
		DDHttp.POST(url, params, new ArrayRCB<DDIMGroupInfo>() {
			@Override
			public void onSuccess(ArrayList<DDIMGroupInfo> groups) {
				addGroupInfo(groups);
				if (groups != null) {
					for (int i = 0; i < groups.size(); i++) {
						getUserList(groups.get(i).id);
					}
				}
			}
		});
	}

	//获取用户列表
	private static void getUserList(String group_id) {
		// Only a RESULT_OK response is parsed. Any other code leaves the user map unchanged.
		String url = URL_GROUP_DETAIL;
		RequestParams params = new RequestParams();
		params.put("groupId", group_id);
		DDHttp.POST(url, params, new RequestCallBack<String>() {

			@Override
			public void onResponse(String result) {
				ResultBean bean = new ResultBean(result);
				if (bean.code == NetCode.RESULT_OK.code) {
					DDIMGroupDetail groupDetail = parseGroupDetail(bean.data);
					if (groupDetail != null && groupDetail.getUserList() != null) {
						addUserInfo(groupDetail.getUserList());
					}
				}
			}
		});
	}

	//将用户信息加入到userList中
	public static void addUserInfo(List<DDIMUserInfo> list) {
		if (userList == null) {
			userList = new HashMap<String, RongIMClient.UserInfo>();
		}

		// A user id seen again, for example a member of two groups, replaces the earlier entry, so
		// the last response handled wins.
		for (int i = 0; i < list.size(); i++) {
			DDIMUserInfo userInfo = list.get(i);
			RongIMClient.UserInfo info = new RongIMClient.UserInfo(userInfo.userId, userInfo.userName, userInfo.userAvatar.getImageUrl(80));
			userList.put(userInfo.userId, info);
		}
	}

	//将群信息加入到groupInfoList中
	public static void addGroupInfo(ArrayList<DDIMGroupInfo> groups) {
		// The map is created before the null check, so the group provider has a map even when the
		// request returned no list.
		if (groupInfoList == null) {
			groupInfoList = new HashMap<String, RongIMClient.Group>();
		}
		if (groups == null) {
			return;
		}
		for (int i = 0; i < groups.size(); i++) {
			DDIMGroupInfo groupInfo = groups.get(i);
			RongIMClient.Group group = new RongIMClient.Group(groupInfo.id, groupInfo.groupName, groupInfo.avatar.getImageUrl(80));

			groupInfoList.put(groupInfo.id, group);
		}
	}
	/**
	 * Reads the group_info and users keys from the data JSON separately and maps each with Gson.
	 * The TypeToken carries the generic type, so users becomes a List of DDIMUserInfo.
	 */
	public static DDIMGroupDetail parseGroupDetail(String result) {
		DDIMGroupDetail groupDetail = new DDIMGroupDetail();
		Gson gson = new GsonBuilder().create();
		groupDetail.groupInfo = gson.fromJson(DDJsonUtils.parseJsonBykey(result, "group_info"), DDIMGroupInfo.class);
		groupDetail.users = gson.fromJson(DDJsonUtils.parseJsonBykey(result, "users"),	new TypeToken<List<DDIMUserInfo>>(){}.getType());
		return groupDetail;
	}
	private static void setLocationProvider(){
		// When the chat asks for a location, the callback is stored before LocationActivity
		// starts. It can then be read back through getLastLocationCallback.
		RongIM.setLocationProvider(new RongIM.LocationProvider(){

			@Override
			public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback callback) {
				setLastLocationCallback(callback);
				Intent intent = new Intent(context, LocationActivity.class);
				context.startActivity(intent);
			}});
	}
	/**
	 * Holds only one callback, so a new location request replaces any earlier one that is still
	 * stored.
	 */
	private static RongIM.LocationProvider.LocationCallback mLastLocationCallback;

	public static RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
		return mLastLocationCallback;
	}

	public static void setLastLocationCallback(RongIM.LocationProvider.LocationCallback lastLocationCallback) {
		mLastLocationCallback = lastLocationCallback;
	}
	// 动态添加Activiy
	private static ArrayList<Activity> activityList;
	/**
	 * Activities are added with no duplicate check. finishAll finishes each one in the order added
	 * and then drops the list, so the next add starts a new list.
	 */
	public static void addActivity(Activity activity) {
		if (activityList == null) {
			activityList = new ArrayList<Activity>();
		}
		activityList.add(activity);
	}
	// 关闭所有的Activity
	public static void finishAll() {
		if (activityList != null) {
			for (int i = 0; i < activityList.size(); i++) {
				activityList.get(i).finish();
			}
			activityList = null;
		}
	}
}
