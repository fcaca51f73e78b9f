/*
 * Holds one message with sendid, receiveid, text content, send time, user name, channel name and
 * topic id, and lets Android pass it between components as a Parcel. writeToParcel and the Parcel
 * constructor form a pair that must stay in step field by field, and CREATOR is the hook Android
 * uses to call that constructor.
 */
package com.elberel.saylan.model.oto;

import android.os.Parcel;
import android.os.Parcelable;

public class CallMessageEntitiy implements Parcelable{
    public int type;
    public int sendid;
    public int receiveid;
    public String content;
    public long sendtime;
    public String username;
    public String channelname;
    public long topicid;//父id，分类作业id
    public OtoTalkEntity talkrecord;
    public long purchaseid;

    /**
     * Empty constructor for building a message by hand and then setting the public fields
     * directly.
     */
    public CallMessageEntitiy() {
    }

    protected CallMessageEntitiy(Parcel in) {
        type = in.readInt();
        sendid = in.readInt();
        receiveid = in.readInt();
        content = in.readString();
        sendtime = in.readLong();
        username = in.readString();
        channelname = in.readString();
        topicid=in.readLong();
    }

    public static final Creator<CallMessageEntitiy> CREATOR = new Creator<CallMessageEntitiy>() {
        @Override
        public CallMessageEntitiy createFromParcel(Parcel in) {
            return new CallMessageEntitiy(in);
        }

        @Override
        public CallMessageEntitiy[] newArray(int size) {
            return new CallMessageEntitiy[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eight fields in the order the Parcel constructor reads them; talkrecord and
     * purchaseid are not written, so a copy rebuilt through CREATOR has them as null and 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.sendid);
        dest.writeInt(this.receiveid);
        dest.writeString(this.content);
        dest.writeLong(this.sendtime);
        dest.writeString(this.username);
        dest.writeString(this.channelname);
        dest.writeLong(this.topicid);
    }

    @Override
    public String toString() {
        return "CallMessageEntitiy{" +
                "type=" + type +
                ", sendid=" + sendid +
                ", receiveid=" + receiveid +
                ", content='" + content + '\'' +
                ", sendtime=" + sendtime +
                ", username='" + username + '\'' +
                ", channelname='" + channelname + '\'' +
                ", topicid=" + topicid +
                ", talkrecord=" + talkrecord +
                '}';
    }
}
