package com.alsavo.image;

/**
 * The pictures an image view shows while loading and when loading fails.
 */
public class DDImageConfig {
	/**
	 * 0 means no resource; the loader then shows light grey.
	 */
	public final int loadingRes;
	public final int failRes;

	public DDImageConfig(int loadingRes, int failRes) {
		this.loadingRes = loadingRes;
		this.failRes = failRes;
	}
}
