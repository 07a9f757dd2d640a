/*
 * Reads the picture list and start index from the intent and puts each picture in its own
 * ImageView page of a black ViewPager. The bar's title follows position/count as pages change.
 */
package com.alsavo.ui.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alsavo.image.DDImageLoader;

/**
 * The pictures handed in, one a page, opened at the index handed in; the title tells which.
 */
public class DDImagePagerActivity extends DDBaseActivity {
	public static final String EXTRA_INDEX = "index";
	public static final String EXTRA_PICS = "pics";
	private String[] mPics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] pics = getIntent().getStringArrayExtra(EXTRA_PICS);
		// A missing extra gives no pages instead of a null array.
		mPics = pics == null ? new String[0] : pics;
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return mPics.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its ImageView itself, as instantiateItem returns it.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView view = new ImageView(mContext);
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Pictures of this device (a chat's local picture) come by their URI.
				if (mPics[position].startsWith("http")) {
					// This branch also takes https; the loader shows its loading picture until the
					// download comes.
					DDImageLoader.loadImage(mPics[position], view);
				} else {
					view.setImageURI(Uri.parse(mPics[position]));
				}
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// A page leaving the pager's kept range is dropped, then rebuilt and loaded again
				// when it comes back.
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				actionBar.setTitle((position + 1) + "/" + mPics.length);
			}
		});
		int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
		pager.setCurrentItem(index);
		// This sets the title for the opening page: index 2 of five pictures shows 3/5, and with
		// no pictures it stays empty.
		actionBar.setTitle(mPics.length == 0 ? "" : (index + 1) + "/" + mPics.length);
		// This goes through the base activity's wrapping, so the pager starts below the bar.
		setContentView(pager);
	}
}
