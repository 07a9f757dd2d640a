package com.alsavo.commons.bean;

import java.io.Serializable;

/**
 * A member as the server answers it, with the token that signs its requests.
 */
public class DDUserBean implements Serializable {
	public String memberId;
	public String memberName;
	public String nickName;
	/**
	 * Login saves it as the session token as well.
	 */
	public String accessToken;
	public DDImage avatar;
	public boolean members_post_del;
}
