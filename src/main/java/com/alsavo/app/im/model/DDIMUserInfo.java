package com.alsavo.app.im.model;

import com.alsavo.commons.bean.DDImage;

/**
 * A member of a chat group.
 */
public class DDIMUserInfo {
	public String userId;
	public String userName;
	/**
	 * May be absent; member rows then load an empty URL.
	 */
	public DDImage userAvatar;
}
