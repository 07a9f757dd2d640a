/*
 * An ImageView subclass that adds only the constructor layout inflation calls.
 */
package com.alsavo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The app's image view.
 */
public class DDImageView extends ImageView {
	public DDImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
