/*
 * Stand-in for the Tencent location SDK's manager, which can't be had here: it hands on to
 * Android's LocationManager. A request not removed meanwhile is answered once, on the main thread, with the device's
 * last known fix (its place from Android's Geocoder where the host has one), or ERROR_NETWORK when
 * there is none.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TencentLocationManager {
	private static TencentLocationManager sInstance;
	private final Context mContext;
	private final List<TencentLocationListener> mListeners = new ArrayList<>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private TencentLocationManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized TencentLocationManager getInstance(Context context) {
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			sInstance = new TencentLocationManager(context);
		}
		return sInstance;
	}

	public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
		mListeners.add(listener);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (!mListeners.remove(listener)) {
					return;
				}
				Location fix = lastKnown();
				if (fix == null) {
					listener.onLocationChanged(null, TencentLocation.ERROR_NETWORK, "no fix");
				} else {
					listener.onLocationChanged(new Fix(fix, place(fix)), TencentLocation.ERROR_OK, "");
				}
			}
		});
		// Always 0, the code the real SDK returns when the listener is registered, even when no
		// fix will come; here a missing fix shows only as ERROR_NETWORK in the listener's
		// callback.
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		mListeners.remove(listener);
	}

	@SuppressWarnings("MissingPermission")
	private Location lastKnown() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null) {
				return location;
			}
		}
		return null;
	}

	private Address place(Location fix) {
		try {
			List<Address> addresses = new Geocoder(mContext).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
		} catch (Exception e) {
			return null;
		}
	}

	private static class Fix implements TencentLocation {
		private final Location mLocation;
		private final Address mAddress;

		Fix(Location location, Address address) {
			mLocation = location;
			mAddress = address;
		}

		@Override
		public double getLatitude() {
			return mLocation.getLatitude();
		}

		@Override
		public double getLongitude() {
			return mLocation.getLongitude();
		}

		@Override
		public String getProvince() {
			return mAddress == null || mAddress.getAdminArea() == null ? "" : mAddress.getAdminArea();
		}

		@Override
		public String getCity() {
			return mAddress == null || mAddress.getLocality() == null ? "" : mAddress.getLocality();
		}

		@Override
		public String getAddress() {
			return mAddress == null || mAddress.getAddressLine(0) == null ? "" : mAddress.getAddressLine(0);
		}
	}
}
