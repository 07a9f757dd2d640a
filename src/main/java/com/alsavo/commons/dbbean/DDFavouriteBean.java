package com.alsavo.commons.dbbean;

/**
 * A favourite: the content's type and id, its title and up to three pictures, saved at a time in
 * milliseconds.
 */
public class DDFavouriteBean {
	private String contentType;
	private String dataId;
	private String title;
	private String pic1;
	private String pic2;
	private String pic3;
	private int count;
	/**
	 * The same milliseconds-as-text form as DDCacheBean's save time.
	 */
	private String saveTime;

	/**
	 * All fields are fixed here; the bean has no setters.
	 */
	public DDFavouriteBean(String contentType, String dataId, String title, String pic1, String pic2, String pic3, int count, String saveTime) {
		this.contentType = contentType;
		this.dataId = dataId;
		this.title = title;
		this.pic1 = pic1;
		this.pic2 = pic2;
		this.pic3 = pic3;
		this.count = count;
		this.saveTime = saveTime;
	}

	public String getContentType() {
		return contentType;
	}

	public String getDataId() {
		return dataId;
	}

	public String getTitle() {
		return title;
	}

	public String getPic1() {
		return pic1;
	}

	public String getPic2() {
		return pic2;
	}

	public String getPic3() {
		return pic3;
	}

	public int getCount() {
		return count;
	}

	public String getSaveTime() {
		return saveTime;
	}
}
