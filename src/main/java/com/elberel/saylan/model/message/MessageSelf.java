/*
 * Adds a local file path and a receiver id to BaseMessage. Ordering and equality still come from
 * the inherited createtime alone.
 */
package com.elberel.saylan.model.message;

public class MessageSelf extends BaseMessage {
    // filepath
	private String filePath;
    // receiveid
    private int receiveid;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getReceiveid() {
        return receiveid;
    }

    public void setReceiveid(int receiveid) {
        this.receiveid = receiveid;
    }
}
