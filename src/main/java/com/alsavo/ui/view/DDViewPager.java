/*
 * A ViewPager subclass that adds only the constructor layout inflation calls.
 */
package com.alsavo.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The app's ViewPager.
 */
public class DDViewPager extends ViewPager {
	public DDViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
