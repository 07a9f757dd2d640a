/*
 * Serializable model for one post with its images, comments and joints, sent to
 * SeekhelpDetailActivity as an intent extra by the PageItem row views. Each list getter returns a
 * new empty list when its field is null, and isValid checks that four key fields are set.
 */
package com.alsavo.app.mc2.bean;

import android.text.TextUtils;

import com.alsavo.commons.bean.DDImage;

import java.io.Serializable;
import java.util.ArrayList;

public class SeekhelpDetailBean implements Serializable {

    private ArrayList<DDImage> contentImage;
    public String content;
    private ArrayList<SeekhelpCommentBean> comment;
    public String id;
    public String memberName;
    public String memberId;
    public DDImage memberAvatar;
    public String sectionId;
    public String sectionName;
    public String createTime;
    public String commentNum;
    public String jointNum;
    public String shareNum;
    private ArrayList<SeekhelpJointBean> joint;
    public String location;
    public boolean is_joint = false;
    public String sortId;

    public ArrayList<DDImage> getContentImg() {
        return contentImage == null ? new ArrayList<DDImage>() : contentImage;
    }

    public ArrayList<SeekhelpCommentBean> getCommentList() {
        return comment == null ? new ArrayList<SeekhelpCommentBean>() : comment;
    }

    public ArrayList<SeekhelpJointBean> getJointList() {
        return joint == null ? new ArrayList<SeekhelpJointBean>() : joint;
    }

    /**
     * Returns false when any of id, sectionId, memberId or content is null or empty. A bean built
     * by a row click with only id and section set fails, because memberId and content are still
     * null.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(sectionId) || TextUtils.isEmpty(memberId) || TextUtils.isEmpty(content)) {
            return false;
        }
        return true;
    }
}
