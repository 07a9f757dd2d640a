/*
 * Stand-in for the IM SDK's kit entry point (RongCloud IMKit), which can't be had here: a plain
 * in-process IM service. connect() reads the token the API server stand-in issued ("rc-" + the
 * user's id + "-" + a random part) and answers with that user, or TOKEN_INCORRECT; conversations
 * and their messages are kept in memory.
 */
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.message.LocationMessage;

public class RongIM {
	private static RongIM sInstance;
	private static GetUserInfoProvider sUserInfoProvider;
	private static GetGroupInfoProvider sGroupInfoProvider;
	private static LocationProvider sLocationProvider;
	private static ConversationBehaviorListener sBehaviorListener;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private RongIMClient.ConnectionStatusListener.ConnectionStatus mStatus = RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
	private String mUserId;
	/** Conversations by "type/targetId", the latest used last. */
	private final Map<String, List<RongIMClient.Message>> mConversations = new LinkedHashMap<>();

	public interface ConnectionStatusListener extends RongIMClient.ConnectionStatusListener {
	}

	public interface GetUserInfoProvider {
		RongIMClient.UserInfo getUserInfo(String userId);
	}

	public interface GetGroupInfoProvider {
		RongIMClient.Group getGroupInfo(String groupId);
	}

	public interface LocationProvider {
		interface LocationCallback {
			void onSuccess(LocationMessage message);

			void onFailure(String msg);
		}

		void onStartLocation(Context context, LocationCallback callback);
	}

	public interface ConversationBehaviorListener {
		boolean onClickUserPortrait(Context context, RongIMClient.ConversationType conversationType, RongIMClient.UserInfo userInfo);

		boolean onClickMessage(Context context, RongIMClient.Message message);
	}

	/**
	 * Starts the service afresh, signed out and with no conversations.
	 */
	public static void init(Context context, String appKey, int notificationIcon) {
		// The app key and notification icon are ignored here; the real SDK uses the key to name
		// the app to its servers.
		sInstance = new RongIM();
	}

	public static RongIM getInstance() {
		return sInstance;
	}

	public static void connect(String token, final RongIMClient.ConnectCallback callback) {
		final RongIM im = sInstance;
		if (im == null) {
			callback.onError(RongIMClient.ConnectCallback.ErrorCode.NOT_INIT);
			return;
		}
		String[] parts = token == null ? new String[0] : token.split("-", 3);
		if (parts.length == 3 && "rc".equals(parts[0]) && !parts[1].isEmpty()) {
			im.mStatus = RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
			im.mUserId = parts[1];
			final String userId = parts[1];
			im.mHandler.post(new Runnable() {

				@Override
				public void run() {
					callback.onSuccess(userId);
				}
			});
		} else {
			im.mHandler.post(new Runnable() {

				@Override
				public void run() {
					callback.onError(RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT);
				}
			});
		}
	}

	public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
		return mStatus;
	}

	public void disconnect(boolean receivePush) {
		// receivePush is ignored here: no push of any kind follows a disconnect.
		mStatus = RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
		mUserId = null;
	}

	public static void setGetUserInfoProvider(GetUserInfoProvider provider, boolean isCacheUserInfo) {
		// isCacheUserInfo is ignored: every getUserInfo asks the provider again, where the real
		// kit, when asked to, keeps the answers.
		sUserInfoProvider = provider;
	}

	public static void setGetGroupInfoProvider(GetGroupInfoProvider provider) {
		sGroupInfoProvider = provider;
	}

	public static void setLocationProvider(LocationProvider provider) {
		sLocationProvider = provider;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		sBehaviorListener = listener;
	}

	public static LocationProvider getLocationProvider() {
		return sLocationProvider;
	}

	public static ConversationBehaviorListener getConversationBehaviorListener() {
		return sBehaviorListener;
	}

	public static RongIMClient.UserInfo getUserInfo(String userId) {
		return sUserInfoProvider == null ? null : sUserInfoProvider.getUserInfo(userId);
	}

	/**
	 * A conversation's title: the group's or the user's name as the providers give it, else its id.
	 */
	public static String getTitle(RongIMClient.ConversationType type, String targetId) {
		if (type == RongIMClient.ConversationType.GROUP) {
			RongIMClient.Group group = sGroupInfoProvider == null ? null : sGroupInfoProvider.getGroupInfo(targetId);
			return group == null ? targetId : group.getName();
		}
		RongIMClient.UserInfo user = getUserInfo(targetId);
		return user == null ? targetId : user.getName();
	}

	/**
	 * Sends a message from the connected user; it fails when not connected.
	 */
	public boolean sendMessage(RongIMClient.ConversationType type, String targetId, RongIMClient.MessageContent content) {
		if (mStatus != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
			return false;
		}
		String key = type.getName() + "/" + targetId;
		List<RongIMClient.Message> messages = mConversations.remove(key);
		if (messages == null) {
			messages = new ArrayList<>();
		}
		messages.add(new RongIMClient.Message(type, targetId, mUserId, content));
		mConversations.put(key, messages);
		return true;
	}

	public List<RongIMClient.Message> getMessages(RongIMClient.ConversationType type, String targetId) {
		List<RongIMClient.Message> messages = mConversations.get(type.getName() + "/" + targetId);
		return messages == null ? new ArrayList<RongIMClient.Message>() : messages;
	}

	/**
	 * The last message of each conversation of the types, the latest first.
	 */
	public List<RongIMClient.Message> getConversationList(RongIMClient.ConversationType... types) {
		List<RongIMClient.Message> list = new ArrayList<>();
		for (List<RongIMClient.Message> messages : mConversations.values()) {
			RongIMClient.Message last = messages.get(messages.size() - 1);
			for (RongIMClient.ConversationType type : types) {
				if (last.getConversationType() == type) {
					list.add(0, last);
				}
			}
		}
		return list;
	}
}
