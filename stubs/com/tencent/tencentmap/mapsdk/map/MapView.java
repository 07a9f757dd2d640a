/*
 * Stand-in for the Tencent map SDK's map view, which can't be had here (the map is a renderer and
 * a tile server): a plain grid around its centre, with its overlays drawn at their points.
 */
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final List<Overlay> mOverlays = new ArrayList<>();
	private final Paint mGrid = new Paint();
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = 10;

	public class MapController {
		public void setCenter(GeoPoint center) {
			mCenter = center;
			invalidate();
		}

		/**
		 * Any zoom is kept, unlike the real map's bounded levels.
		 */
		public void setZoom(int zoom) {
			mZoom = zoom;
			invalidate();
		}
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xee, 0xec, 0xe4));
		mGrid.setColor(Color.rgb(0xcc, 0xcc, 0xcc));
	}

	public MapController getController() {
		return new MapController();
	}

	/**
	 * Shows no zoom buttons, unlike the real map.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void addOverlay(Overlay overlay) {
		mOverlays.add(overlay);
		invalidate();
	}

	/**
	 * Where a point falls on the view: 256 pixels span the world at zoom 0, twice that a level up.
	 */
	public Point toPixels(GeoPoint point) {
		double perDegree = 256 * Math.pow(2, mZoom) / 360 / 1E6;
		return new Point((int) (getWidth() / 2 + (point.getLongitudeE6() - mCenter.getLongitudeE6()) * perDegree),
				(int) (getHeight() / 2 - (point.getLatitudeE6() - mCenter.getLatitudeE6()) * perDegree));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int x = 0; x < getWidth(); x += 40) {
			canvas.drawLine(x, 0, x, getHeight(), mGrid);
		}
		for (int y = 0; y < getHeight(); y += 40) {
			canvas.drawLine(0, y, getWidth(), y, mGrid);
		}
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this);
		}
	}
}
