package com.alsavo.app.im.model;

import java.util.ArrayList;

/**
 * A chat group with its members.
 */
public class DDIMGroupDetail {
	public DDIMGroupInfo groupInfo;
	public ArrayList<DDIMUserInfo> users;

	/**
	 * Returns the list itself; its size is the member count shown in settings.
	 */
	public ArrayList<DDIMUserInfo> getUserList() {
		return users;
	}
}
