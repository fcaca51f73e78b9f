package com.elberel.saylan.model.message;

/**
 * A voice message received from another user (table "message"); the audio is cached as
 * md5(chat36id).m4a.
 */
public class Message extends BaseMessage {
    // chat id in base 36
    private String chat36id;
    // sender id
    private int sendid;
    // receiver id
    private int receiveid;
    // 0 not played yet, 1 played (DataBaseUtil.updateMessageStatus)
    private short status;

    /**
     * Also names the cached audio as md5(chat36id).m4a, so the cached file is found only by this
     * exact text.
     */
    public String getChat36id() {
        return chat36id;
    }

    public void setChat36id(String chat36id) {
        this.chat36id = chat36id;
    }

    public int getSendid() {
        return sendid;
    }

    public void setSendid(int sendid) {
        this.sendid = sendid;
    }

    public int getReceiveid() {
        return receiveid;
    }

    public void setReceiveid(int receiveid) {
        this.receiveid = receiveid;
    }

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }
}
