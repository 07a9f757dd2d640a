package com.alsavo.app.mc2.bean;

import com.alsavo.commons.bean.DDImage;

import java.io.Serializable;

/**
 * A member who praised a post or comment.
 */
public class SeekhelpJointBean implements Serializable {
	public String memberId;
	public DDImage memberAvatar;
}
