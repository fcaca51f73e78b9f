/*
 * Represents one notice from a sender to a receiver: the module it came from, the action type, a
 * target id, an extra value, a status and an expiry. Code matches eventid against the EVENT_
 * constants and actionid against the ACTION_ constants. A record is filled from a server JSON
 * object through from and then read through its getters. Status is never taken from the JSON; it
 * stays STATUS_UNREAD unless setStatus changes it.
 */
package com.elberel.saylan.model.message;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息（通知）记录
 */
public class NoticeRecord implements Serializable {
    /**
     * 课程数据更新
     */
    public static final int ACTION_UPDATE = 1020;
    /**
     * 创建课程
     */
    public static final int ACTION_CREATE = 1010;
    /**
     * 删除
     */
    public static final int ACTION_DELETE = 1030;
    /**
     * 审核通过
     */
    public static final int ACTION_AUDITOK = 1041;
    /**
     * 审核失败
     */
    public static final int ACTION_AUDITNO = 1042;

    /**
     * 教学点评
     */
    public static final int ACTION_MARK = 2010;

    /**
     * 教学注音
     */
    public static final int ACTION_PRESSMARK = 2012;

    /**
     * 获赞
     */
    public static final int ACTION_LAUD = 2020;

    /**
     * 点赞
     */
    public static final int ACTION_DING = 2022;

    /**
     * 评论
     */
    public static final int ACTION_COMMENT = 2025;

    /**
     * 邀请
     */
    public static final int ACTION_INVITE = 3010;

    /**
     * 接受邀请
     */
    public static final int ACTION_RECEIVE = 3020;

    /**
     * 聊天
     */
    public static final int EVENT_CHATMESSAGE = 20010;

    /**
     * 视频通讯
     */
    public static final int EVENT_TALKING = 40010;

    /**
     * 新的课文录音
     */
    public static final int EVENT_ORALRECORD = 10010;

    /**
     * 新的课文记录
     */
    public static final int EVENT_ORALTHING = 10020;

    /**
     * 新的课文点评
     */
    public static final int EVENT_ORALCOMMENT = 10030;

    /**
     * 新的课程录音
     */
    public static final int EVENT_COURSERECORD = 11010;

    /**
     * 新的课程回复
     */
    public static final int EVENT_COURSEREPLY = 11020;

    /**
     * 新的课程点评
     */
    public static final int EVENT_COURSECOMMENT = 11030;

    public static final int EVENT_USERINFO = 20020;

    /**
     * 未读
     */
    public final static short STATUS_UNREAD = 20;
    /**
     * 已读
     */
    public final static short STATUS_READED = 60;
    /**
     * 失效
     */
    public final static short STATUS_EXPIRED = 70;

    /**
     * Fixed version tag for Java serialization. Changing it makes objects serialized under the old
     * value fail to deserialize.
     */
    private static final long serialVersionUID = 1000L;

    // 主键ID
    private long noticeid;
    // 发送者ID
    private int sendid;
    // 接收者ID
    private int receiveid;
    // 状态（未读：20；已读：60；失效：70；）
    private short status = STATUS_UNREAD;
    // 消息发生的模块
    private int eventid;
    // 动作类型
    private int actionid;
    // 目标ID（例：课文记录ID；等）
    private long attachid;
    // 拓展值
    private long extvalue;
    // 消息
    private String message;
    // 到期时间
    private long expiretime;
    // 创建时间
    private long createtime;

    /**
     * Copies each field from the JSON object in turn and returns true whenever the object is
     * non-null. A missing or mistyped required key throws a JSONException, which is printed and
     * swallowed. Fields before the bad key are set, the rest keep their old values, and the result
     * is still true. Only a null argument returns false.
     */
    public boolean from(JSONObject json) {
        boolean succ = false;
        if (json != null) {
            succ = true;
            try {
                this.noticeid = json.getLong("noticeid");
                this.sendid = json.getInt("sendid");
                this.receiveid = json.getInt("receiveid");
                this.eventid = json.getInt("eventid");
                this.actionid = json.getInt("actionid");
                this.attachid = json.getLong("attachid");
                this.extvalue = json.getLong("extvalue");
                // optLong gives 0 when expiretime is absent, so a notice without one gets an
                // expiry of zero and the copy goes on.
                this.expiretime = json.optLong("expiretime");
                this.createtime = json.getLong("createtime");
                // message is read last, so a failure on any earlier key leaves it unchanged by
                // this call.
                this.message = json.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return succ;
    }

    public long getNoticeid() {
        return noticeid;
    }

    public int getSendid() {
        return sendid;
    }

    public int getReceiveid() {
        return receiveid;
    }

    /**
     * status starts as STATUS_UNREAD (20); the other defined values are STATUS_READED (60) and
     * STATUS_EXPIRED (70).
     */
    public short getStatus() {
        return status;
    }

    public int getEventid() {
        return eventid;
    }

    public int getActionid() {
        return actionid;
    }

    public long getAttachid() {
        return attachid;
    }

    public long getExtvalue() {
        return extvalue;
    }

    public String getMessage() {
        return message;
    }

    public long getExpiretime() {
        return expiretime;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setNoticeid(long noticeid) {
        this.noticeid = noticeid;
    }

    public void setSendid(int sendid) {
        this.sendid = sendid;
    }

    public void setReceiveid(int receiveid) {
        this.receiveid = receiveid;
    }

    /**
     * Accepts any short. Nothing here checks the value against the three STATUS_ constants.
     */
    public void setStatus(short status) {
        this.status = status;
    }

    public void setEventid(int eventid) {
        this.eventid = eventid;
    }

    public void setActionid(int actionid) {
        this.actionid = actionid;
    }

    public void setAttachid(long attachid) {
        this.attachid = attachid;
    }

    public void setExtvalue(long extvalue) {
        this.extvalue = extvalue;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setExpiretime(long expiretime) {
        this.expiretime = expiretime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }
}
