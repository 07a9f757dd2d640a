/*
 * Shows a map screen that either displays a location passed in as a "location" LocationMessage
 * extra or, when none is passed, locates the device and lets the user send the result back.
 * onCreate builds a FrameLayout holding the action bar and an inflated map layout. initMapView
 * then finds the MapView and adds a marker overlay. In pick mode, fixes arrive through
 * onLocationChanged, which builds mMsg with a static-map preview Uri, recenters the map and adds a
 * marker. The result reaches the caller through the callback held by IMContext: onMenuClick
 * reports mMsg or a failure, onDestroy reports failure if the callback is still set, and each
 * report clears it.
 */
package com.alsavo.app.im;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsavo.ui.actionbar.DDActionBar;
import com.alsavo.ui.utils.DDScreenUtils;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.map.GeoPoint;
import com.tencent.tencentmap.mapsdk.map.MapActivity;
import com.tencent.tencentmap.mapsdk.map.MapView;

import io.rong.message.LocationMessage;

public class LocationActivity extends MapActivity implements
		TencentLocationListener, DDActionBar.OnMenuClickListener {

	private MapView mMapView;
	private MapOverlay mapOverlay = null;
	private Context mContext;
	private DDActionBar actionBar;
	private Handler mHandler;

	/**
	 * Null until the intent supplies a location or a fix succeeds; it decides between view mode
	 * and pick mode and is what Send reports.
	 */
	private LocationMessage mMsg;
	private FrameLayout mLayout;

	/**
	 * Menu id of the Send item, which is added only when no location came in with the intent.
	 */
	private static final int ACTION_MENU_SEND = 1000;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mContext = this;

		mLayout = new FrameLayout(mContext);
		setContentView(mLayout);

		// Must run before initActionBar and initMapView, since both branch on whether mMsg is set.
		if (getIntent().hasExtra("location")) {
			mMsg = getIntent().getParcelableExtra("location");
		}

		initActionBar();
		initMapView();
	}

	private void initActionBar() {

		actionBar = new DDActionBar(this, null);
		actionBar.setMenuClickListener(this);
		actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
		actionBar.setBackgroundColor(IMMainFragment.getThemeColor());
		actionBar.setTitle("我的位置");
		// Send appears only in pick mode; a passed-in location is shown read-only.
		if (mMsg == null) {
			TextView send = gettextView();
			actionBar.addCustomerMenu(ACTION_MENU_SEND, send);
		}
		mLayout.addView(actionBar);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Pushes the map content below the action bar, since FrameLayout children otherwise
		// overlap at the top.
		lp.topMargin = actionBar.getBarHeight();

		View contentView = getLayoutInflater()
				.inflate(R.layout.dd_map_location, null);
		// Index 0 makes the content the first child, so the action bar added above draws on top of
		// it.
		mLayout.addView(contentView, 0, lp);

	}

	private void initMapView() {

		// The MapView is looked up by android.R.id.widget_frame, so dd_map_location must give it
		// that id, and initActionBar must already have added that layout.
		mMapView = (MapView) findViewById(android.R.id.widget_frame);
		mHandler = new Handler();

		mMapView.setBuiltInZoomControls(true);
		Drawable marker = getResources().getDrawable(
				R.drawable.markpoint);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		mapOverlay = new MapOverlay(marker, this);
		mMapView.addOverlay(mapOverlay);

		if (mMsg == null) {
			// Default center shown until the first fix, in the millionths of a degree that
			// GeoPoint takes.
			GeoPoint gp = new GeoPoint(39909230, 116397428);
			mMapView.getController().setCenter(gp);
			mMapView.getController().setZoom(14);

			TencentLocationRequest request = TencentLocationRequest.create();
			request.setInterval(0);
			TencentLocationManager manager = TencentLocationManager
					.getInstance(this);
			manager.requestLocationUpdates(request, this);

		} else {
			// Degrees are scaled by 1E6 and cast to int, which truncates; for example, 31.5
			// becomes 31500000.
			final GeoPoint gp = new GeoPoint((int) (mMsg.getLat() * 1E6),
					(int) (mMsg.getLng() * 1E6));
			mMapView.getController().setCenter(gp);
			mMapView.getController().setZoom(14);

			mapOverlay.addPoint(mMsg.getLat(), mMsg.getLng());
			mMapView.invalidate();

		}
	}

	/**
	 * Each successful fix replaces mMsg, so Send reports the latest one; a failed fix leaves the
	 * previous mMsg in place.
	 */
	@Override
	public void onLocationChanged(final TencentLocation tencentLocation,
			int errno, String reason) {

		if (errno == TencentLocation.ERROR_OK) {

			Toast.makeText(LocationActivity.this, "定位成功", Toast.LENGTH_SHORT)
					.show();
			// The preview Uri asks for a 240*240 static map at zoom 14 centered on "lat,lng", and
			// appendQueryParameter encodes each value.
			String url = "http://apis.map.qq.com/ws/staticmap/v2";

			// 将url和参数组合成Uri
			Uri uri = Uri
					.parse(url)
					.buildUpon()
					.appendQueryParameter("size", "240*240")
					.appendQueryParameter("key",
							"YOUR_TENCENT_MAP_KEY")
					.appendQueryParameter("zoom", "14")
					.appendQueryParameter(
							"center",
							tencentLocation.getLatitude() + ","
									+ tencentLocation.getLongitude()).build();

			// The address text is province, city and address joined with no separator.
			mMsg = LocationMessage.obtain(tencentLocation.getLatitude(),
					tencentLocation.getLongitude(), tencentLocation
							.getProvince()
							+ tencentLocation.getCity()
							+ tencentLocation.getAddress(), uri);

			// mHandler was created on the main thread in initMapView, so the recentering runs
			// there.
			mHandler.post(new Runnable() {
				@Override
				public void run() {

					GeoPoint gp = new GeoPoint((int) (tencentLocation
							.getLatitude() * 1E6), (int) (tencentLocation
							.getLongitude() * 1E6));
					mMapView.getController().setCenter(gp);

				}
			});

			mapOverlay.addPoint(mMsg.getLat(), mMsg.getLng());
			mMapView.invalidate();

		} else {
			Toast.makeText(LocationActivity.this, "定位失败", Toast.LENGTH_SHORT)
					.show();

		}
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {

	}

	@Override
	protected void onDestroy() {

		// A back press or any other exit without Send still answers the caller with a failure.
		if (IMContext.getLastLocationCallback() != null)
			IMContext.getLastLocationCallback().onFailure("失败");

		IMContext.setLastLocationCallback(null);

		// Stops the updates requested in initMapView.
		TencentLocationManager.getInstance(this).removeUpdates(this);

		super.onDestroy();
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// The back icon set in initActionBar.
		case DDActionBar.ACTION_VIEW_ID:
			finish();
			break;
		case ACTION_MENU_SEND:
			// mMsg is null here only when no fix has succeeded yet.
			if (mMsg != null) {
				IMContext.getLastLocationCallback().onSuccess(mMsg);
			} else {
				IMContext.getLastLocationCallback().onFailure("定位失败");
			}
			// Cleared before finish so that onDestroy does not report a second result.
			IMContext.setLastLocationCallback(null);
			finish();
			break;
		}

	}

	/**
	 * Builds a 45 dip square icon with 10 dip padding on every side.
	 */
	public View getActionView(int resId) {
		ImageView iv = new ImageView(mContext);
		iv.setImageResource(resId);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				DDScreenUtils.toDip(45), DDScreenUtils.toDip(45));
		int padding = DDScreenUtils.toDip(10);
		iv.setPadding(padding, padding, padding, padding);
		iv.setLayoutParams(lp);
		return iv;
	}

	/**
	 * Builds the white, single-line Send label; its padding uses to320 scaling rather than the dip
	 * sizes of the back icon.
	 */
	private TextView gettextView() {

		TextView tv_memu = new TextView(mContext);
		int padding = DDScreenUtils.to320(10);
		tv_memu.setPadding(padding, 0, padding, 0);
		tv_memu.setText("发送");
		tv_memu.setTextSize(12.0f);
		tv_memu.setSingleLine(true);
		tv_memu.setTextColor(Color.WHITE);
		return tv_memu;

	}

}
