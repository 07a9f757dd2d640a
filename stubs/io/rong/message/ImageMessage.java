/*
 * Stand-in for the IM SDK's image message (RongCloud): a picture by its local and remote URIs.
 */
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.RongIMClient;

public class ImageMessage extends RongIMClient.MessageContent {
	private final Uri mLocalUri;
	private final Uri mRemoteUri;

	private ImageMessage(Uri localUri, Uri remoteUri) {
		mLocalUri = localUri;
		mRemoteUri = remoteUri;
	}

	/**
	 * No upload here, unlike the real SDK: the remote URI stays as passed.
	 */
	public static ImageMessage obtain(Uri localUri, Uri remoteUri) {
		return new ImageMessage(localUri, remoteUri);
	}

	public Uri getLocalUri() {
		return mLocalUri;
	}

	public Uri getRemoteUri() {
		return mRemoteUri;
	}

	@Override
	public String toText() {
		return "[图片]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mLocalUri, flags);
		dest.writeParcelable(mRemoteUri, flags);
	}

	public static final Parcelable.Creator<ImageMessage> CREATOR = new Parcelable.Creator<ImageMessage>() {

		@Override
		public ImageMessage createFromParcel(Parcel source) {
			return new ImageMessage(source.readParcelable(Uri.class.getClassLoader()), source.readParcelable(Uri.class.getClassLoader()));
		}

		@Override
		public ImageMessage[] newArray(int size) {
			return new ImageMessage[size];
		}
	};
}
