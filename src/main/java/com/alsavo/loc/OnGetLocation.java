package com.alsavo.loc;

import com.baidu.location.BDLocation;

/**
 * Hears where the device is: null when there is no fix.
 */
public interface OnGetLocation {
	void getLocation(BDLocation location);
}
