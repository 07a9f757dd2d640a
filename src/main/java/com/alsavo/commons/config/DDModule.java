package com.alsavo.commons.config;

import android.graphics.Color;

import com.alsavo.commons.bean.DDColumnBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A module page of config.json: its tab title, the fragment class that shows it, its colours and,
 * for a list module, its columns and list config.
 */
public class DDModule implements Serializable {
	public String title;
	public String fragment;
	public String themeColor;
	public DDColor uiBg;
	public int uiPaddingBottom;
	public ArrayList<DDColumnBean> columns;
	public DDListConfig listConfig;

	/**
	 * A module without its own themeColor takes the menu's. Color.parseColor accepts "#rrggbb" or
	 * "#aarrggbb" and throws IllegalArgumentException on any other text.
	 */
	public int getThemeColor() {
		return themeColor == null ? DDConfig.menu.getThemeColor() : Color.parseColor(themeColor);
	}
}
