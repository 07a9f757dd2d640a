/*
 * Supplies one shared load listener that fades each picture from transparent to opaque over 300
 * ms, once DDImageLoader has set it on the view.
 */
package com.alsavo.image;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * Fades a loaded picture in.
 */
public class DDFirstFadeInDisplay {
	private static final DDImageLoader.OnLoadListener LISTENER = new DDImageLoader.OnLoadListener() {

		@Override
		public void onLoaded(ImageView view, Bitmap bitmap) {
			AlphaAnimation animation = new AlphaAnimation(0, 1);
			animation.setDuration(300);
			view.startAnimation(animation);
		}
	};

	public static DDImageLoader.OnLoadListener getDefaultListener() {
		return LISTENER;
	}
}
