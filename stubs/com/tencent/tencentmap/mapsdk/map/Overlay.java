/*
 * Stand-in for the Tencent map SDK's overlay: what a MapView draws over its map.
 */
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Canvas;

public abstract class Overlay {
	public abstract void draw(Canvas canvas, MapView mapView);
}
