/*
 * Serializable holder for one reply: its ids, author, time, text and type, all kept as strings.
 */
package com.alsavo.app.mc2.bean;

import java.io.Serializable;

public class SeekhelpReplyBean implements Serializable {
	public String id;//回复的id
	public String memberId;//回复用户id
	public String memberName;//回复用户名称
	public String createTime;//回复创建时间
	public String commentFid;
	public String content;//回复内容
	public String commentType;
	public String cid;
	public String sortId;
}
