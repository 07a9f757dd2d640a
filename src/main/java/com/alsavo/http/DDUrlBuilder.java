/*
 * Grows one StringBuilder from the host; each add returns the builder so calls chain, and toString
 * gives the URL so far.
 */
package com.alsavo.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds a request URL: add(path) appends text, add(key, value) appends a query pair.
 */
public class DDUrlBuilder {
	private final StringBuilder mUrl;

	public DDUrlBuilder(String host) {
		mUrl = new StringBuilder(host);
	}

	public DDUrlBuilder add(String text) {
		mUrl.append(text);
		return this;
	}

	public DDUrlBuilder add(String key, Object value) {
		if (mUrl.indexOf("?") < 0) {
			mUrl.append('?');
		} else if (mUrl.charAt(mUrl.length() - 1) != '?' && mUrl.charAt(mUrl.length() - 1) != '&') {
			mUrl.append('&');
		}
		try {
			mUrl.append(key).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	@Override
	public String toString() {
		return mUrl.toString();
	}
}
