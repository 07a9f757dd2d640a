package com.alsavo.app.im.model;

import com.alsavo.commons.bean.DDImage;

/**
 * A chat group as the server lists it, with whether the signed-in user joined it.
 */
public class DDIMGroupInfo {
	public String id;
	public String groupName;
	public DDImage avatar;
	/**
	 * Shown in group rows as 已加入 or 未加入.
	 */
	public boolean is_join;

	public boolean isJoin() {
		return is_join;
	}
}
