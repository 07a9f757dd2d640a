package com.alsavo.commons.config;

import java.io.Serializable;

/**
 * A module page of config.json: its tab title and the fragment class that shows it.
 */
public class DDModule implements Serializable {
	public String title;
	public String fragment;
}
