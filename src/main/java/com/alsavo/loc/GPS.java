/*
 * Reports a last known location, without waiting for a new fix, as a BDLocation whose address
 * falls back to the coordinates as text.
 */
package com.alsavo.loc;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.alsavo.ui.context.DDUIApplication;
import com.baidu.location.BDLocation;

import java.util.List;

/**
 * Where the device is: its last known fix from Android's LocationManager, with the address the
 * host's Geocoder gives for it, or its coordinates when it gives none. Answers on the main thread.
 */
public class GPS {
	/**
	 * getLastKnownLocation needs the location permission, so the caller must hold it before
	 * calling.
	 */
	@SuppressWarnings("MissingPermission")
	public static void request(final OnGetLocation listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				Context context = DDUIApplication.getApp();
				LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				Location fix = null;
				// GPS is asked first; the network provider is asked only when GPS has no fix.
				for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
					if (fix == null) {
						fix = manager.getLastKnownLocation(provider);
					}
				}
				// With no fix from either provider, the listener gets null.
				if (fix == null) {
					listener.getLocation(null);
					return;
				}
				BDLocation location = new BDLocation();
				location.setLatitude(fix.getLatitude());
				location.setLongitude(fix.getLongitude());
				// The coordinates as text, such as 30.27,120.15, stay as the address unless the
				// geocoder gives a first address line.
				location.setAddrStr(fix.getLatitude() + "," + fix.getLongitude());
				try {
					List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
					if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
						location.setAddrStr(addresses.get(0).getAddressLine(0));
					}
				} catch (Exception e) {
					// A geocoder failure is only logged, and the coordinates stay as the address.
					e.printStackTrace();
				}
				listener.getLocation(location);
			}
		});
	}
}
