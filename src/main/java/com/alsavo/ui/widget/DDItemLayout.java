package com.alsavo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alsavo.commons.config.DDListConfig;
import com.alsavo.ui.utils.DDScreenUtils;

/**
 * The root of a list row's content, which takes the list config's background and paddings.
 */
public class DDItemLayout extends LinearLayout {
	public DDItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(DDListConfig config) {
		// Without a configured background the layout keeps the one it has.
		if (config.itemBg != null) {
			setBackgroundDrawable(config.itemBg.getDrawable(getContext()));
		}
		// Paddings are in 320-wide design units: 10 becomes 20 pixels on a 640-pixel-wide screen.
		setPadding(DDScreenUtils.to320(config.itemPaddingLeft), DDScreenUtils.to320(config.itemPaddingTop), DDScreenUtils.to320(config.itemPaddingRight),
				DDScreenUtils.to320(config.itemPaddingBottom));
	}
}
