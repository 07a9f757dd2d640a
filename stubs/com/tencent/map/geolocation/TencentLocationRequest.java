/*
 * Stand-in for the Tencent location SDK's request.
 */
package com.tencent.map.geolocation;

public class TencentLocationRequest {
	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	/**
	 * The stand-in answers once, whatever the interval.
	 */
	public TencentLocationRequest setInterval(long interval) {
		return this;
	}
}
