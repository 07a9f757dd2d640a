package com.alsavo.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.alsavo.commons.config.DDTextConfig;

/**
 * A list text drawn as its text config says.
 */
public class DDTextView extends TextView {
	public DDTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(DDTextConfig config) {
		// A null config leaves the layout's own size and colour.
		if (config == null) {
			return;
		}
		// A size of zero or less, or an empty colour, counts as unset and keeps the default.
		if (config.textSize > 0) {
			setTextSize(TypedValue.COMPLEX_UNIT_SP, config.textSize);
		}
		if (!TextUtils.isEmpty(config.textColor)) {
			// Color.parseColor throws on text that is not a colour.
			setTextColor(Color.parseColor(config.textColor));
		}
	}

	/**
	 * Shows the text; with goneIfEmpty an empty text hides the view.
	 */
	public void setValue(String text, boolean goneIfEmpty) {
		setText(text);
		setVisibility(goneIfEmpty && TextUtils.isEmpty(text) ? GONE : VISIBLE);
	}
}
