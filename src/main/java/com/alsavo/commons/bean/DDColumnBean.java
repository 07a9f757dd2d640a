package com.alsavo.commons.bean;

import java.io.Serializable;

/**
 * A column of a list page: its id and tab name.
 */
public class DDColumnBean implements Serializable {
	public String id;
	public String name;

	public DDColumnBean(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
