/*
 * Stand-in for the IM SDK's client types (RongCloud IMLib), which can't be had here: only the
 * members the app calls, over conversations kept in memory by RongIM's stand-in.
 */
package io.rong.imlib;

import android.net.Uri;
import android.os.Parcelable;

public class RongIMClient {

	public enum ConversationType {
		/**
		 * Only two types, where the real client also has others, such as DISCUSSION, CHATROOM and
		 * SYSTEM.
		 */
		PRIVATE("private"), GROUP("group");

		private final String mName;

		ConversationType(String name) {
			mName = name;
		}

		public String getName() {
			return mName;
		}

		/**
		 * The type a rong URI's path names, "private" when it names none.
		 */
		public static ConversationType fromName(String name) {
			return GROUP.mName.equalsIgnoreCase(name) ? GROUP : PRIVATE;
		}
	}

	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			CONNECTED, CONNECTING, DISCONNECTED
		}

		void onChanged(ConnectionStatus status);
	}

	public abstract static class ConnectCallback {
		public enum ErrorCode {
			TOKEN_INCORRECT("token 无效"), NOT_INIT("未初始化");

			private final String mMessage;

			ErrorCode(String message) {
				mMessage = message;
			}

			public String getMessage() {
				return mMessage;
			}
		}

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	public static class UserInfo {
		private final String mUserId;
		private final String mName;
		private final String mPortraitUri;

		public UserInfo(String userId, String name, String portraitUri) {
			mUserId = userId;
			mName = name;
			mPortraitUri = portraitUri;
		}

		public String getUserId() {
			return mUserId;
		}

		public String getName() {
			return mName;
		}
	}

	public static class Group {
		private final String mId;
		private final String mName;
		private final String mPortraitUri;

		public Group(String id, String name, String portraitUri) {
			mId = id;
			mName = name;
			mPortraitUri = portraitUri;
		}

		public String getName() {
			return mName;
		}
	}

	/**
	 * What a message carries: text, a picture or a location.
	 */
	public abstract static class MessageContent implements Parcelable {
		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * The message as a line of the conversation.
		 */
		public abstract String toText();
	}

	public static class TextMessage extends MessageContent {
		private final String mContent;

		public TextMessage(String content) {
			mContent = content;
		}

		@Override
		public String toText() {
			return mContent;
		}

		@Override
		public void writeToParcel(android.os.Parcel dest, int flags) {
			dest.writeString(mContent);
		}
	}

	public static class Message {
		private static int sLastId;
		private final int mMessageId = ++sLastId;
		private final ConversationType mType;
		private final String mTargetId;
		private final String mSenderUserId;
		private final MessageContent mContent;

		public Message(ConversationType type, String targetId, String senderUserId, MessageContent content) {
			mType = type;
			mTargetId = targetId;
			mSenderUserId = senderUserId;
			mContent = content;
		}

		public int getMessageId() {
			return mMessageId;
		}

		public String getObjectName() {
			// Gives "RC:" plus the class name, for example "RC:TextMessage", not the real SDK's
			// object names such as "RC:TxtMsg", "RC:ImgMsg" and "RC:LBSMsg".
			return "RC:" + mContent.getClass().getSimpleName();
		}

		public MessageContent getContent() {
			return mContent;
		}

		public ConversationType getConversationType() {
			return mType;
		}

		public String getTargetId() {
			return mTargetId;
		}

		public String getSenderUserId() {
			return mSenderUserId;
		}

		/**
		 * The conversation's rong URI, as the app builds it.
		 */
		public static Uri conversationUri(String packageName, ConversationType type, String targetId, String title) {
			return Uri.parse("rong://" + packageName).buildUpon().appendPath("conversation").appendPath(type.getName()).appendQueryParameter("targetId", targetId)
					.appendQueryParameter("title", title).build();
		}
	}
}
