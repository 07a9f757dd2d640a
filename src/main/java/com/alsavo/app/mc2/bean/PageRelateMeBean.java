/*
 * Plain holder for one related-to-me entry. It is not Serializable; PageItemRelateMe passes only
 * its cid onward, inside a new SeekhelpDetailBean.
 */
package com.alsavo.app.mc2.bean;

import com.alsavo.commons.bean.DDImage;

import java.util.ArrayList;

public class PageRelateMeBean {

    public String type;
    public String cid;
    public String content;
    public String seekhelpContent; // 帖子内容
    public ArrayList<DDImage> contentImage;

    public String memberId;
    public String memberName;
    public DDImage memberAvatar;
    public String createTime;
}
