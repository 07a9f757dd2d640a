/*
 * Serializable model for one comment on a post, with its author, counts, location and join flag.
 * The reply and joint lists are private and can be read only through the getters below.
 */
package com.alsavo.app.mc2.bean;

import com.alsavo.commons.bean.DDImage;

import java.io.Serializable;
import java.util.ArrayList;

public class SeekhelpCommentBean implements Serializable{
	public String id;
	public String memberName;
	public String memberId;
	public DDImage memberAvatar;
	public String createTime;
	public String commentNum;
	public String jointNum;
	public String content;
	public String cid;
	public String commentType;
	public String sortId;
	public String location;
	public boolean is_joint = false;
	
	private ArrayList<SeekhelpReplyBean> reply;
	private ArrayList<SeekhelpJointBean> joint;
	
	/**
	 * A null reply list yields a new empty list, so callers can loop without a null check, but
	 * items added to that list are not stored.
	 */
	public ArrayList<SeekhelpReplyBean> getReplyList(){
		return reply != null ? reply : new ArrayList<SeekhelpReplyBean>();
	}	
	
	public ArrayList<SeekhelpJointBean> getJointList(){
		return joint != null ? joint : new ArrayList<SeekhelpJointBean>();
	}
}
