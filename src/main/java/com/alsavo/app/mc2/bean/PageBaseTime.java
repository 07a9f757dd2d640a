/*
 * Holds a date split into year, month and day strings; isEmpty returns true when any one of the
 * three is null or empty.
 */
package com.alsavo.app.mc2.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class PageBaseTime implements Serializable {
	public String year;
	public String month;
	public String day;

	public void PaseBaseTime() {
		year = "";
		month = "";
		day = "";
	}
	
	public boolean isEmpty(){
		boolean isEmpty = false;
		if (TextUtils.isEmpty(year) || TextUtils.isEmpty(month) || TextUtils.isEmpty(day)){
			isEmpty = true;
		}
		return isEmpty;
	}
}
