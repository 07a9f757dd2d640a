package com.alsavo.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request's parameters; a file among them makes the POST multipart.
 */
public class RequestParams {
	/**
	 * Insertion order is kept, so the body and toString come out the same for the same calls. A
	 * repeated key replaces the earlier value.
	 */
	final Map<String, String> mTexts = new LinkedHashMap<>();
	final Map<String, File> mFiles = new LinkedHashMap<>();

	public void put(String key, String value) {
		// A null value is sent as an empty one, e.g. put("b", null) gives "b=".
		mTexts.put(key, value == null ? "" : value);
	}

	public void put(String key, File file) throws FileNotFoundException {
		// A missing path or a directory fails here, at put, not later when the request is sent.
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		mFiles.put(key, file);
	}

	public void add(String key, String value) {
		put(key, value);
	}

	/**
	 * The texts as key=value pairs joined by &, which tell two requests to one URL apart.
	 */
	@Override
	public String toString() {
		// Values are not encoded. Example: a=1 and b=null give "a=1&b=". Files are not included.
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : mTexts.entrySet()) {
			text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
		}
		return text.toString();
	}
}
