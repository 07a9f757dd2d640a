package com.alsavo.commons.bean;

import java.io.Serializable;

/**
 * A picture the server names by URL, with its size when known.
 */
public class DDImage implements Serializable {
	public int width;
	public int height;
	public String url;

	/**
	 * The size arguments are ignored: every size gets the same URL.
	 */
	public String getImageUrl(int width) {
		return url;
	}

	public String getImageUrl(int width, int height) {
		return url;
	}

	@Override
	public String toString() {
		return url;
	}
}
