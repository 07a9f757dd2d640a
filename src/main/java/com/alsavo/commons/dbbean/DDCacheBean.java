package com.alsavo.commons.dbbean;

/**
 * A cached server answer under its key (the request URL), with when it was saved.
 */
public class DDCacheBean {
	private final String key;
	private final String data;
	/**
	 * Unlike key and data this is set after construction, so it is null until setSavetime.
	 */
	private String savetime;

	public DDCacheBean(String key, String data) {
		this.key = key;
		this.data = data;
	}

	public String getKey() {
		return key;
	}

	public String getData() {
		return data;
	}

	/**
	 * The save time in milliseconds, as text.
	 */
	public String getSavetime() {
		return savetime;
	}

	public void setSavetime(String savetime) {
		this.savetime = savetime;
	}
}
