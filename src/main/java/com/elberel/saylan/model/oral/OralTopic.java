/*
 * Parcelable topic model whose fields are written and read in declaration order, with ints and
 * strings interleaved. CREATOR feeds the protected Parcel constructor, which is the only
 * constructor declared. toString prints all eleven fields for logging.
 */
package com.elberel.saylan.model.oral;

import android.os.Parcel;
import android.os.Parcelable;

public class OralTopic implements Parcelable {
    public int createtime;
    public int dings;// 供榜用
    public int grade;//预设级别
    public String intro;// 话题介绍
    public int myding;
    public String poster;// 话题封面
    /**
     * recordids is kept as one string; this class neither splits nor validates it.
     */
    public String recordids;
    public int status;
    public String tips;// 话题的提示功能
    public String title;// 话题的标题
    public int topicid; // 话题的id

    /**
     * The read order follows field declaration, so a mismatch can be spotted by comparing this
     * list with writeToParcel line by line.
     */
    protected OralTopic(Parcel in) {
        createtime = in.readInt();
        dings = in.readInt();
        grade = in.readInt();
        intro = in.readString();
        myding = in.readInt();
        poster = in.readString();
        recordids = in.readString();
        status = in.readInt();
        tips = in.readString();
        title = in.readString();
        topicid = in.readInt();
    }

    /**
     * Static creator the framework uses to rebuild topics; newArray returns an array of nulls.
     */
    public static final Creator<OralTopic> CREATOR = new Creator<OralTopic>() {
        @Override
        public OralTopic createFromParcel(Parcel in) {
            return new OralTopic(in);
        }

        @Override
        public OralTopic[] newArray(int size) {
            return new OralTopic[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 means no file descriptors are among the written values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the constructor's reads; ints and strings must stay in these exact
        // positions.
        dest.writeInt(createtime);
        dest.writeInt(dings);
        dest.writeInt(grade);
        dest.writeString(intro);
        dest.writeInt(myding);
        dest.writeString(poster);
        dest.writeString(recordids);
        dest.writeInt(status);
        dest.writeString(tips);
        dest.writeString(title);
        dest.writeInt(topicid);
    }

    @Override
    public String toString() {
        // Prints every field in declaration order.
        return "OralTopic{" +
                "createtime=" + createtime +
                ", dings=" + dings +
                ", grade=" + grade +
                ", intro='" + intro + '\'' +
                ", myding=" + myding +
                ", poster='" + poster + '\'' +
                ", recordids='" + recordids + '\'' +
                ", status=" + status +
                ", tips='" + tips + '\'' +
                ", title='" + title + '\'' +
                ", topicid=" + topicid +
                '}';
    }
}
