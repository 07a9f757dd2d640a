package com.alsavo.commons.config;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * A colour setting of config.json, written as "#rrggbb"; as a background, a plain fill.
 */
public class DDColor implements Serializable {
	public String color;

	public int getColor() {
		// Throws on a malformed string; "#3366cc" gives 0xFF3366CC, fully opaque.
		return Color.parseColor(color);
	}

	public Drawable getDrawable(Context context) {
		return new ColorDrawable(getColor());
	}
}
