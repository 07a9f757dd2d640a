/*
 * Stand-in for the IM SDK's conversation model (RongCloud IMKit): the conversation a chat screen
 * may be handed as an extra.
 */
package io.rong.imkit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UIConversation implements Parcelable {
	private final String mTargetId;

	public UIConversation(String targetId) {
		mTargetId = targetId;
	}

	public String getTargetId() {
		return mTargetId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mTargetId);
	}

	public static final Parcelable.Creator<UIConversation> CREATOR = new Parcelable.Creator<UIConversation>() {

		@Override
		public UIConversation createFromParcel(Parcel source) {
			return new UIConversation(source.readString());
		}

		@Override
		public UIConversation[] newArray(int size) {
			return new UIConversation[size];
		}
	};
}
