package com.alsavo.commons.config;

import java.io.Serializable;

/**
 * How a list text is drawn: its size in sp and its colour, "#rrggbb".
 */
public class DDTextConfig implements Serializable {
	public int textSize;
	public String textColor;
}
