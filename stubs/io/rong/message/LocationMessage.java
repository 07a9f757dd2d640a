/*
 * Stand-in for the IM SDK's location message (RongCloud): a point with its place name and a
 * picture of the map.
 */
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.RongIMClient;

public class LocationMessage extends RongIMClient.MessageContent {
	private final double mLat;
	private final double mLng;
	private final String mPoi;
	private final Uri mImgUri;

	private LocationMessage(double lat, double lng, String poi, Uri imgUri) {
		mLat = lat;
		mLng = lng;
		mPoi = poi;
		mImgUri = imgUri;
	}

	public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
		return new LocationMessage(lat, lng, poi, imgUri);
	}

	public double getLat() {
		return mLat;
	}

	public double getLng() {
		return mLng;
	}

	@Override
	public String toText() {
		return "[位置] " + mPoi;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(mLat);
		dest.writeDouble(mLng);
		dest.writeString(mPoi);
		dest.writeParcelable(mImgUri, flags);
	}

	public static final Parcelable.Creator<LocationMessage> CREATOR = new Parcelable.Creator<LocationMessage>() {

		@Override
		public LocationMessage createFromParcel(Parcel source) {
			return new LocationMessage(source.readDouble(), source.readDouble(), source.readString(), source.readParcelable(Uri.class.getClassLoader()));
		}

		@Override
		public LocationMessage[] newArray(int size) {
			return new LocationMessage[size];
		}
	};
}
