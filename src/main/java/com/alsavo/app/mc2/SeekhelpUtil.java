/*
 * Turns JSON responses into flat lists of PageListDetailBean rows for a list view, with showType
 * choosing the row layout and dataType recording which kind of item the row came from. The
 * one-argument parsePageList walks timeline groups, each with a formatTime and optional seekhelp,
 * comment and joint blocks. It parses items through parseSeekhelp, parseSkComment or parseSkJoint
 * and appends a TYPE_MORE row when a block's "more" count exceeds the items it carried. The paged
 * overloads read one kind of item from a "data" array and either stamp a caller-supplied time or
 * derive it from each row's createTime with parseTime. Parse errors are caught and printed, so
 * callers receive whatever rows were built before the failure.
 */
package com.alsavo.app.mc2;

import android.text.TextUtils;

import com.alsavo.app.mc2.bean.PageBaseTime;
import com.alsavo.app.mc2.bean.PageListDetailBean;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.utils.DDJsonUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Holds only static members: row-type constants, keys, and stateless parsers.
 */
public class SeekhelpUtil {
    // listview 不同item的类型
    public static final int TYPE_SEEKHELP = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_COMMENT = 2;
    public static final int TYPE_JOINT = 3;
    public static final int TYPE_MORE = 4;
    /**
     * Counts the five TYPE_ values 0 to 4 declared above.
     */
    public static final int LIST_TYPE_COUNT = 5;

    /**
     * These keys and PAGE_COUNT are not final, so any code can reassign them at runtime.
     */
    public static String SEEKHELP_DATA = "seekhelp";
    public static String HOMEPAGE_DATA = "home_page";
    public static String SECTION_DATA = "section";
    public static String SECTION_ID = "section_id";
    public static String SECTION_NAME = "section_name";
    public static String MEMBER_ID = "member_id";
    public static int PAGE_COUNT = 20;
    public static String CACHE_SECTION_LIST = "section_list_";
    public static final int INTENT_PUBLISH = 2000;

    public static final int MENU_RIGHT_USER = 1000;
    public static final int MENU_RIGHT_MORE = 1001;
    public static final int MENU_RIGHT_EDIT = 1002;
    public static final int MENU_RIGHT_SECTION = 1003;
    public static final int MENU_LEFT_SWITCH = 1004;

    /**
     * Text that contentToArray puts in place of each marked image element, so content with images
     * reads as plain text.
     */
    public static final String IMAGE_MARK = "[图片]";

    /**
     * Returns the integer relatemeNum from the top-level JSON object. Every exception is caught,
     * so malformed JSON, a missing key or a non-numeric value all give 0, while a numeric string
     * such as "3" is coerced by org.json to 3.
     */
    public static int getRelateMe(String old_pages) {
        int relateme = 0;
        try {
            JSONObject json = new JSONObject(old_pages);
            relateme = json.getInt("relatemeNum");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return relateme;
    }

    /**
     * Expects a "content" array of groups, each holding a formatTime and a data object with
     * optional seekhelp, comment and joint blocks, each with a "data" array and an optional "more"
     * count. Blocks are read in that fixed order, so list rows follow it within each group.
     */
    public static ArrayList<PageListDetailBean> parsePageList(String old_pages) {
        ArrayList<PageListDetailBean> list = new ArrayList<PageListDetailBean>();
        try {
            String contentstr = DDJsonUtils.parseJsonBykey(old_pages, "content");
            // A content value that does not parse as a JSON array throws here, and the empty list
            // is returned.
            JSONArray detailArray = new JSONArray(contentstr);
            for (int index = 0; index < detailArray.length(); index++) {
                JSONObject destObj = detailArray.getJSONObject(index);
                // formatTime holds JSON text parsed into a PageBaseTime; the one instance is
                // shared by every row of the group, more rows included.
                PageBaseTime baseTime = DDJsonUtils.parseBean(destObj.getString("formatTime"), PageBaseTime.class);
                // Reset per group and shared by all three blocks, so only the group's first row,
                // whichever block it comes from, gets isTimeShow true.
                boolean isFirstTime = true;
                JSONObject dataObj = destObj.getJSONObject("data");
                if (dataObj.has("seekhelp")) {
                    int seekhelpCount = 0;
                    JSONObject seekhelp = dataObj.getJSONObject("seekhelp");
                    JSONArray seekhelp_data = seekhelp.getJSONArray("data");
                    for (int seek = 0; seek < seekhelp_data.length(); seek++) {
                        JSONObject seekhelpObj = seekhelp_data.getJSONObject(seek);
                        PageListDetailBean unit = parseSeekhelp(seekhelpObj);
                        unit.timeLine = baseTime;
                        if (isFirstTime) {
                            unit.isTimeShow = true;
                            isFirstTime = false;
                        } else {
                            unit.isTimeShow = false;
                        }
                        seekhelpCount ++;
                        list.add(unit);
                    }

                    if (seekhelp.has("more")){
                        // A more row is added only when the server's total exceeds the rows just
                        // added; for example, more = 12 with 3 items in data gives 12 > 3, so the
                        // more row is appended after those 3.
                        int m = seekhelp.getInt("more");
                        if (m > seekhelpCount){
                            //需要添加查看更多
                            PageListDetailBean moreBean = new PageListDetailBean();
                            // The more row copies its identifiers from the most recently added
                            // row, which ties it to the item shown just above it.
                            PageListDetailBean tempBean = list.get(list.size()-1);
                            moreBean.id = tempBean.id;
                            moreBean.sortId = tempBean.sortId;
                            moreBean.sectionId = tempBean.sectionId;
                            moreBean.createTime = tempBean.createTime;
                            moreBean.memberId = tempBean.memberId;
                            moreBean.timeLine = baseTime;
                            moreBean.showType = TYPE_MORE;
                            moreBean.dataType = TYPE_SEEKHELP;
                            // The count comes from getString, so the text shows the raw "more"
                            // value, 12 in the example above, not the difference.
                            moreBean.content = "查看全部"+seekhelp.getString("more")+"个帖子";
                            list.add(moreBean);
                        }
                    }
                }
                // isFirstTime carries over from the seekhelp block, so when any seekhelp row
                // exists, no comment row in this group shows the time.
                if (dataObj.has("comment")) {
                    int commentCount = 0;
                    JSONObject comment = dataObj.getJSONObject("comment");
                    JSONArray comment_data = comment.getJSONArray("data");
                    for (int com = 0; com < comment_data.length(); com++) {
                        JSONObject commentObj = comment_data.getJSONObject(com);
                        PageListDetailBean unit = parseSkComment(commentObj);
                        unit.timeLine = baseTime;
                        if (isFirstTime) {
                            unit.isTimeShow = true;
                            isFirstTime = false;
                        } else {
                            unit.isTimeShow = false;
                        }
                        commentCount ++;
                        list.add(unit);
                    }

                    if (comment.has("more")){
                        int m = comment.getInt("more");
                        if (m > commentCount){
                            //需要添加查看更多
                            PageListDetailBean moreBean = new PageListDetailBean();
                            PageListDetailBean tempBean = list.get(list.size() - 1);
                            moreBean.id = tempBean.id;
                            moreBean.sortId = tempBean.sortId;
                            moreBean.sectionId = tempBean.sectionId;
                            moreBean.createTime = tempBean.createTime;
                            moreBean.memberId = tempBean.memberId;
                            moreBean.timeLine = baseTime;
                            moreBean.showType = TYPE_MORE;
                            // dataType marks which block this more row closes, matching
                            // TYPE_SEEKHELP and TYPE_JOINT in the other two blocks.
                            moreBean.dataType = TYPE_COMMENT;
                            moreBean.content = "查看全部"+comment.getString("more")+"个评论";
                            list.add(moreBean);
                        }
                    }
                }
                if (dataObj.has("joint")) {
                    int jointCount = 0;
                    JSONObject joint = dataObj.getJSONObject("joint");
                    JSONArray joint_data = joint.getJSONArray("data");
                    for (int jo = 0; jo < joint_data.length(); jo++) {
                        JSONObject jointObj = joint_data.getJSONObject(jo);
                        PageListDetailBean unit = parseSkJoint(jointObj);
                        unit.timeLine = baseTime;
                        if (isFirstTime) {
                            unit.isTimeShow = true;
                            isFirstTime = false;
                        } else {
                            unit.isTimeShow = false;
                        }
                        jointCount ++;
                        list.add(unit);
                    }

                    if (joint.has("more")){
                        int m = joint.getInt("more");
                        if (m > jointCount){
                            //需要添加查看更多
                            PageListDetailBean moreBean = new PageListDetailBean();
                            PageListDetailBean tempBean = list.get(list.size() - 1);
                            moreBean.id = tempBean.id;
                            moreBean.sortId = tempBean.sortId;
                            moreBean.sectionId = tempBean.sectionId;
                            moreBean.createTime = tempBean.createTime;
                            moreBean.memberId = tempBean.memberId;
                            moreBean.timeLine = baseTime;
                            moreBean.showType = TYPE_MORE;
                            moreBean.dataType = TYPE_JOINT;
                            moreBean.content = "查看全部"+joint.getString("more")+"个赞";
                            list.add(moreBean);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 分页的贴子
     */
    public static ArrayList<PageListDetailBean> parsePageList(String olds, PageBaseTime time, int type) {
        ArrayList<PageListDetailBean> list;
        if (time == null || time.isEmpty()) {
            list = parsePageList(olds, type);
            return list;
        }
        list = new ArrayList<PageListDetailBean>();
        try {
            String datastr = DDJsonUtils.parseJsonBykey(olds, "data");
            JSONArray detailArray = new JSONArray(datastr);
            // Declared outside the loop, so across the whole page only the first parsed row has
            // isTimeShow true; rows of an unknown type are skipped and leave the flag as it was.
            boolean isFirstTime = true;
            for (int index = 0; index < detailArray.length(); index++) {
                JSONObject destObj = detailArray.getJSONObject(index);
                PageListDetailBean unit;
                // Posts with or without pictures both parse as seekhelp rows; any other type adds
                // nothing.
                switch (type) {
                    case TYPE_SEEKHELP:
                        unit = parseSeekhelp(destObj);
                        unit.timeLine = time;
                        if (isFirstTime) {
                            unit.isTimeShow = true;
                            isFirstTime = false;
                        } else {
                            unit.isTimeShow = false;
                        }
                        list.add(unit);
                        break;
                    case TYPE_IMAGE:
                        unit = parseSeekhelp(destObj);
                        unit.timeLine = time;
                        if (isFirstTime) {
                            unit.isTimeShow = true;
                            isFirstTime = false;
                        } else {
                            unit.isTimeShow = false;
                        }
                        list.add(unit);
                        break;
                    case TYPE_COMMENT:
                        unit = parseSkComment(destObj);
                        unit.timeLine = time;
                        if (isFirstTime) {
                            unit.isTimeShow = true;
                            isFirstTime = false;
                        } else {
                            unit.isTimeShow = false;
                        }
                        list.add(unit);
                        break;
                    case TYPE_JOINT:
                        unit = parseSkJoint(destObj);
                        unit.timeLine = time;
                        if (isFirstTime) {
                            unit.isTimeShow = true;
                            isFirstTime = false;
                        } else {
                            unit.isTimeShow = false;
                        }
                        list.add(unit);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 分页的贴子
     */
    private static ArrayList<PageListDetailBean> parsePageList(String olds, int type) {
        ArrayList<PageListDetailBean> list = new ArrayList<PageListDetailBean>();
        try {
            String datastr = DDJsonUtils.parseJsonBykey(olds, "data");
            JSONArray detailArray = new JSONArray(datastr);
            String lastTime = null;
            for (int index = 0; index < detailArray.length(); index++) {
                JSONObject destObj = detailArray.getJSONObject(index);
                // For a type outside the four cases, this blank bean is kept, still timed and
                // added, unlike the public overload, which adds nothing.
                PageListDetailBean unit = new PageListDetailBean();
                switch (type) {
                    case TYPE_SEEKHELP:
                        unit = parseSeekhelp(destObj);
                        break;
                    case TYPE_IMAGE:
                        unit = parseSeekhelp(destObj);
                        break;
                    case TYPE_COMMENT:
                        unit = parseSkComment(destObj);
                        break;
                    case TYPE_JOINT:
                        unit = parseSkJoint(destObj);
                        break;
                }
                unit.timeLine = parseTime(unit.createTime);
                // TextUtils.equals accepts nulls, so the first row, compared with a null lastTime,
                // shows its time whenever its createTime is non-null.
                if (TextUtils.equals(lastTime, unit.createTime)) {
                    unit.isTimeShow = false;
                } else {
                    unit.isTimeShow = true;
                    lastTime = unit.createTime;
                }
                list.add(unit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Splits HTML content into text segments and IMAGE_MARK entries in document order, with end
     * marking how far into the original string has been consumed. If the serialized tag matches
     * the source, "a<img m2o_mark=\"1\">b" gives ["a", IMAGE_MARK, "b"]. Empty content has no
     * elements and yields an empty list.
     */
    public static ArrayList<String> contentToArray(String content) {
        ArrayList<String> listcont = new ArrayList<String>();
        Document doc = Jsoup.parse(content);// 解析HTML字符串返回一个Document实现
        // Jsoup returns matching elements in document order, which the offset walk below relies on
        // to consume content left to right.
        Elements images = doc.getElementsByAttribute("m2o_mark");

        int end = 0;

        for (Element elem : images) {
            // The element's HTML is matched as literal text, at its first occurrence from the
            // consumed offset on, so identical tags each take their own place in order.
            Pattern pa = Pattern.compile(Pattern.quote(elem.toString()));
            // Pattern.quote makes regex characters in the HTML match literally. Only elements
            // whose Jsoup serialization appears verbatim in content are found; one that Jsoup
            // re-serializes differently is skipped and stays inside the surrounding text.
            Matcher ma = pa.matcher(content);
            if (ma.find(end)) {
                // A match at the consumed offset is an image directly following the previous
                // one, so only the marker is emitted and the offset advances past the element.
                if (ma.start() <= end) {
                    listcont.add(IMAGE_MARK);
                    end += elem.toString().length();
                    continue;
                }
                // The text between the consumed offset and the tag; adding its length moves end
                // exactly to ma.start().
                String temp = content.substring(end, ma.start());
                listcont.add(temp);
                end += temp.length();
                listcont.add(IMAGE_MARK);
                end += elem.toString().length();
            }
        }
        // Any text after the last matched element becomes the final segment; no segment is added
        // when end reaches the string's length.
        if (end < content.length()) {
            String temp = content.substring(end, content.length());
            listcont.add(temp);
        }
        return listcont;
    }

    /**
     * 把图片变成指定的标志
     *
     * @param content
     * @return
     */
    public static String contentReplace(String content) {
        ArrayList<String> listcont = SeekhelpUtil.contentToArray(content);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < listcont.size(); i++) {
            sb.append(listcont.get(i));
        }
        return sb.toString();
    }

    /**
     * Returns "" when obj is null, the key is absent or getString throws. Android's org.json
     * getString returns numbers and booleans in their text form, so numeric ids arrive as strings.
     */
    public static String parseJsonBykey(JSONObject obj, String key) {
        String ret = "";
        if (obj != null && obj.has(key)) {
            try {
                ret = obj.getString(key);
            } catch (JSONException e) {
            }
            return ret;
        }
        return ret;
    }

    /**
     * Builds a post row: content is flattened by contentReplace into text with image markers,
     * while seekhelpContent is kept as received. contentImage is decoded with Gson. A malformed
     * contentImage throws Gson's unchecked exception, which this JSONException catch does not
     * handle, so it reaches the caller.
     */
    public static PageListDetailBean parseSeekhelp(JSONObject destObj) {
        PageListDetailBean unit = new PageListDetailBean();
        try {
            // showType stays at the bean's default when contentImage is absent; it becomes
            // TYPE_IMAGE only when the list is non-empty.
            if (destObj.has("contentImage")) {
                // The anonymous TypeToken subclass keeps the ArrayList<DDImage> element type that
                // erasure would otherwise lose, so Gson builds DDImage objects.
                Type listType = new TypeToken<ArrayList<DDImage>>() {
                }.getType();
                String str = destObj.getString("contentImage");
                ArrayList<DDImage> list = DDJsonUtils.getGson().fromJson(str, listType);
                if (list != null && list.size() > 0) {
                    unit.showType = TYPE_IMAGE;
                    unit.contentImage = list;
                } else {
                    unit.showType = TYPE_SEEKHELP;
                }
            }

            unit.id = parseJsonBykey(destObj, "id");
            unit.cid = parseJsonBykey(destObj, "cid");
            unit.sortId = parseJsonBykey(destObj, "sortId");
            unit.sectionId = parseJsonBykey(destObj, "sectionId");
            unit.sectionName = parseJsonBykey(destObj, "sectionName");
            unit.location = parseJsonBykey(destObj, "location");
            unit.commentNum = parseJsonBykey(destObj, "commentNum");
            unit.jointNum = parseJsonBykey(destObj, "jointNum");
            unit.shareNum = parseJsonBykey(destObj, "shareNum");
            unit.createTime = parseJsonBykey(destObj, "createTime");
            unit.memberId = parseJsonBykey(destObj, "memberId");
            unit.memberName = parseJsonBykey(destObj, "memberName");
            String tempData = parseJsonBykey(destObj, "content");
            unit.content = SeekhelpUtil.contentReplace(tempData);
            unit.seekhelpContent = parseJsonBykey(destObj, "seekhelpContent");
            unit.dataType = TYPE_SEEKHELP;
            // getBoolean throws on a value it cannot read as a boolean; the catch then skips only
            // the avatar, because every other field is already set by this point.
            if (destObj.has("is_joint")) {
                unit.is_joint = destObj.getBoolean("is_joint");
            }
            if (destObj.has("memberAvatar")) {
                // A null result from parseBean leaves the bean's default avatar in place.
                DDImage avatar = DDJsonUtils.parseBean(destObj.getString("memberAvatar"), DDImage.class);
                if (avatar != null) {
                    unit.memberAvatar = avatar;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return unit;
    }

    /**
     * Builds a comment row whose content and seekhelpContent are kept as received, not passed
     * through contentReplace.
     */
    public static PageListDetailBean parseSkComment(JSONObject destObj) {
        PageListDetailBean unit = new PageListDetailBean();
        try {
            // Comment rows always use TYPE_COMMENT and never carry images.
            unit.showType = TYPE_COMMENT;
            unit.id = parseJsonBykey(destObj, "id");
            unit.cid = parseJsonBykey(destObj, "cid");
            unit.commentType = parseJsonBykey(destObj, "commentType");
            unit.sortId = parseJsonBykey(destObj, "sortId");
            unit.location = parseJsonBykey(destObj, "location");
            unit.commentNum = parseJsonBykey(destObj, "commentNum");
            unit.jointNum = parseJsonBykey(destObj, "jointNum");
            // Unlike parseSeekhelp, this check comes before most fields, so a JSONException here
            // leaves content, seekhelpContent, createTime, member fields, dataType and avatar
            // unset.
            if (destObj.has("is_joint")) {
                unit.is_joint = destObj.getBoolean("is_joint");
            }
            unit.content = parseJsonBykey(destObj, "content");
            unit.seekhelpContent = parseJsonBykey(destObj, "seekhelpContent");
            unit.createTime = parseJsonBykey(destObj, "createTime");
            unit.memberId = parseJsonBykey(destObj, "memberId");
            unit.memberName = parseJsonBykey(destObj, "memberName");
            unit.dataType = TYPE_COMMENT;
            if (destObj.has("memberAvatar")) {
                DDImage avatar = DDJsonUtils.parseBean(destObj.getString("memberAvatar"), DDImage.class);
                if (avatar != null) {
                    unit.memberAvatar = avatar;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return unit;
    }

    /**
     * Builds a joint row: seekhelpContent is flattened through contentReplace while content is
     * kept as received, the reverse of parseSeekhelp. No id is read, so the row keeps the bean's
     * default id.
     */
    public static PageListDetailBean parseSkJoint(JSONObject destObj) {
        PageListDetailBean unit = new PageListDetailBean();
        try {
            unit.showType = TYPE_JOINT;
            unit.cid = parseJsonBykey(destObj, "cid");
            unit.jointType = parseJsonBykey(destObj, "jointType");
            unit.memberId = parseJsonBykey(destObj, "memberId");
            unit.memberName = parseJsonBykey(destObj, "memberName");
            unit.createTime = parseJsonBykey(destObj, "createTime");
            if (destObj.has("memberAvatar")) {
                DDImage avatar = DDJsonUtils.parseBean(destObj.getString("memberAvatar"), DDImage.class);
                if (avatar != null) {
                    unit.memberAvatar = avatar;
                }
            }
            unit.content = parseJsonBykey(destObj, "content");
            String tempData = parseJsonBykey(destObj, "seekhelpContent");
            unit.seekhelpContent = SeekhelpUtil.contentReplace(tempData);

            unit.memberId = parseJsonBykey(destObj, "memberId");
            // Forced true whatever the JSON says, since every joint row is itself a joint.
            unit.is_joint = true;
            unit.dataType = TYPE_JOINT;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return unit;
    }

    /**
     * Splits the time on "-". Three parts fill year, month and day in that order, two parts fill
     * month and day, and any other count or empty input leaves the PageBaseTime fields at their
     * defaults. Parts are stored as strings without checks, so trailing text after the last dash
     * stays in day.
     */
    public static PageBaseTime parseTime(String logtime) {
        String[] time;
        PageBaseTime base = new PageBaseTime();
        if (!TextUtils.isEmpty(logtime)) {
            time = logtime.split("-");
            if (time.length == 3) {
                base.year = time[0];
                base.month = time[1];
                base.day = time[2];
            } else if (time.length == 2) {
                base.month = time[0];
                base.day = time[1];
            }
        }
        return base;
    }
}
