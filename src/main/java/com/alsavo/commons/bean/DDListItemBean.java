package com.alsavo.commons.bean;

import java.util.ArrayList;

/**
 * An item of a list column: its texts, index picture, child pictures, and the row style it asks
 * for (1..7, none for the default).
 */
public class DDListItemBean {
	/**
	 * Integer, not int, so an absent style stays null, meaning the default row.
	 */
	public Integer styleType;
	public String title;
	public String brief;
	public DDImage indexPic;
	public ArrayList<DDImage> childsData;
}
