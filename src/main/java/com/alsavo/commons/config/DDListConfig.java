package com.alsavo.commons.config;

import java.io.Serializable;

/**
 * How a module's list rows look: the row style, margins and paddings on a 320-wide design, the
 * row background, and the title and brief texts.
 */
public class DDListConfig implements Serializable {
	public int style;
	public int itemMarginLeft;
	public int itemMarginRight;
	public int itemPaddingLeft;
	public int itemPaddingTop;
	public int itemPaddingRight;
	public int itemPaddingBottom;
	public DDColor itemBg;
	public DDTextConfig title;
	public DDTextConfig brief;
}
