/*
 * Serializable model for one row of a page list, read by the PageItem row views. Each view takes
 * its text, ids and join flag from it, and shows the date column only when isTimeShow is true and
 * timeLine is set.
 */
package com.alsavo.app.mc2.bean;

import com.alsavo.commons.bean.DDImage;

import java.io.Serializable;
import java.util.ArrayList;

public class PageListDetailBean implements Serializable {

    public int showType;

    public int dataType;

    public String content; //查看更多显示的内容

    public String cid; //所属帖子的Id

    public String seekhelpContent; // 帖子内容
    public ArrayList<DDImage> contentImage;

    public String commentType;
    public String jointType;
    public boolean is_joint;
    public String location;

    public String id;
    public String memberName;
    public String memberId;
    public DDImage memberAvatar;
    public String createTime;
    public String sectionId;
    public String sectionName;
    public String commentNum;
    public String jointNum;
    public String sortId;
    public String shareNum;

    public PageBaseTime timeLine;
    public boolean isTimeShow = false;

    /**
     * Gives 0 when contentImage is null instead of throwing.
     */
    public int getImageCount() {
        return contentImage != null ? contentImage.size() : 0;
    }
}
