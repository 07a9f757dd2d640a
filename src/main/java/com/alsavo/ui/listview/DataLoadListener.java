package com.alsavo.ui.listview;

/**
 * Loads a list's data: the first page on refresh, the next one otherwise.
 */
public interface DataLoadListener<T> {
	/**
	 * isRefresh true asks for the first page, which replaces the list.
	 */
	void onLoadData(T listView, boolean isRefresh);
}
