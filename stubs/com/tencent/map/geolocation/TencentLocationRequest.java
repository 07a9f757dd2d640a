/*
 * Stand-in for the Tencent location SDK's request: how often to locate.
 */
package com.tencent.map.geolocation;

public class TencentLocationRequest {
	private long mInterval;

	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	public TencentLocationRequest setInterval(long interval) {
		mInterval = interval;
		return this;
	}
}
