package com.alsavo.commons.config;

import android.graphics.Color;

import java.io.Serializable;

/**
 * A colour setting of config.json, written as "#rrggbb".
 */
public class DDColor implements Serializable {
	public String color;

	public int getColor() {
		return Color.parseColor(color);
	}
}
