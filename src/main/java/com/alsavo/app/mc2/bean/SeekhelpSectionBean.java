package com.alsavo.app.mc2.bean;

import java.io.Serializable;

/**
 * A section of the community, and whether it is the one chosen in a section list.
 */
public class SeekhelpSectionBean implements Serializable {
	public String id;
	public String name;
	public String sort_id;
	/**
	 * Drives the check mark of SeekhelpSectionItem.
	 */
	public boolean isChoose;
}
