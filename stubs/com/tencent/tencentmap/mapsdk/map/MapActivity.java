/*
 * Stand-in for the Tencent map SDK's map activity, which can't be had here: a plain Activity.
 */
package com.tencent.tencentmap.mapsdk.map;

import android.app.Activity;

public class MapActivity extends Activity {
}
