package com.alsavo.ui.listview;

/**
 * Makes the rows of a DataAdapter.
 */
public interface ViewHolderDelegate {
	/**
	 * Called once per new row; recycled rows keep their holder.
	 */
	ViewHolder getItemView();
}
