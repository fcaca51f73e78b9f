package com.elberel.saylan.model.message;

import java.util.ArrayList;
import java.util.List;

/**
 * One chat conversation with another user, built from the NoticeRecord rows with eventid 20010
 * (see DataBaseUtil.setChatRecord).
 */
public class ChatRecord {
    // the other user's id
    private int userID;
    // createtime of the latest chat notice
    private long createTime;
    // unread chat notices (status 20)
    private int count;
    // attachid of each chat notice, oldest first: the chat ids to fetch from /pipes/chat/read/
    private List<Long> attachids = new ArrayList<>();

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The list itself is returned, so callers fill it in place; it is never null.
     */
    public List<Long> getAttachids() {
        return attachids;
    }
}
