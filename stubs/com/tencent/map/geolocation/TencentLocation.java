/*
 * Stand-in for the Tencent location SDK's fix: a point and, where the host can name it, its place.
 */
package com.tencent.map.geolocation;

public interface TencentLocation {
	int ERROR_OK = 0;
	int ERROR_NETWORK = 1;

	double getLatitude();

	double getLongitude();

	String getProvince();

	String getCity();

	String getAddress();
}
