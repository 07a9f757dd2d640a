/*
 * Serializable model for one section, with its name, images, totals and posts; getList returns the
 * posts, or a new empty list when content is null.
 */
package com.alsavo.app.mc2.bean;

import com.alsavo.commons.bean.DDImage;

import java.io.Serializable;
import java.util.ArrayList;

public class SeekhelpListBean implements Serializable {
    public String id;
    public String name;
    public DDImage avatar;
    public DDImage background;
    public String memberTotal;
    public String seekhelpTotal;

    private ArrayList<SeekhelpDetailBean> content;

    public ArrayList<SeekhelpDetailBean> getList() {
        return content != null ? content : new ArrayList<SeekhelpDetailBean>();
    }
}
