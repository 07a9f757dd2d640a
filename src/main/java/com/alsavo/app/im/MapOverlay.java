/*
 * Keeps each added point as a GeoPoint in microdegrees. On each draw it projects every point to
 * screen pixels and draws the single marker drawable there, moving the drawable's bounds for each
 * point.
 */
package com.alsavo.app.im;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.tencent.tencentmap.mapsdk.map.GeoPoint;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * The location screen's markers: the marker drawn at each point added, its bottom centre on the
 * point.
 */
public class MapOverlay extends Overlay {
	private final Drawable mMarker;
	private final List<GeoPoint> mPoints = new ArrayList<>();

	public MapOverlay(Drawable marker, LocationActivity activity) {
		mMarker = marker;
	}

	public void addPoint(double lat, double lng) {
		// Degrees times 1E6, truncated to int; a latitude of 39.9087 becomes 39908700.
		mPoints.add(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView) {
		// Size is read once before the loop because setBounds below changes the bounds per point.
		// The marker's bounds must already hold its size before the first draw.
		int width = mMarker.getBounds().width();
		int height = mMarker.getBounds().height();
		for (GeoPoint point : mPoints) {
			Point at = mapView.toPixels(point);
			mMarker.setBounds(at.x - width / 2, at.y - height, at.x + width / 2, at.y);
			mMarker.draw(canvas);
		}
	}
}
