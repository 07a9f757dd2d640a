package com.alsavo.image;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alsavo.http.DDHttp;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads pictures by URL into image views on Volley. A view shows the loading picture until its
 * picture comes; "" leaves it at the loading picture, and a view given another URL meanwhile (a
 * recycled row) keeps the newer one.
 */
public class DDImageLoader {
	/**
	 * Until init, loading and failure both show light grey.
	 */
	private static DDImageConfig mDefaultConfig = new DDImageConfig(0, 0);
	/** The URL each view was last given; the views' tags are the screens' own. */
	private static final Map<ImageView, String> mUrls = new WeakHashMap<>();

	public interface OnLoadListener {
		void onLoaded(ImageView view, Bitmap bitmap);
	}

	public static void init(DDImageConfig config) {
		mDefaultConfig = config;
	}

	public static void loadImage(String url, ImageView view) {
		loadImage(url, view, mDefaultConfig, null);
	}

	public static void loadImage(String url, ImageView view, OnLoadListener listener) {
		loadImage(url, view, mDefaultConfig, listener);
	}

	/**
	 * Call on the main thread: this touches the view, and mUrls is unsynchronized and also read by
	 * Volley's callbacks, which run there.
	 */
	public static void loadImage(final String url, final ImageView view, final DDImageConfig config, final OnLoadListener listener) {
		// Recorded before the empty check, so an empty URL also makes any earlier request for this
		// view stale.
		mUrls.put(view, url);
		show(view, config.loadingRes);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {

			@Override
			public void onResponse(Bitmap bitmap) {
				// The view was given another URL since; showing this bitmap would put an old
				// picture in a recycled row.
				if (!url.equals(mUrls.get(view))) {
					return;
				}
				view.setImageBitmap(bitmap);
				if (listener != null) {
					listener.onLoaded(view, bitmap);
				}
			}
		}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The fail picture too is shown only if this URL is still the view's current one.
				if (url.equals(mUrls.get(view))) {
					show(view, config.failRes);
				}
			}
		});
		DDHttp.getQueue().add(request);
	}

	private static void show(ImageView view, int res) {
		// Resource 0 means none configured.
		if (res == 0) {
			view.setImageDrawable(new ColorDrawable(Color.LTGRAY));
		} else {
			view.setImageResource(res);
		}
	}
}
