/*
 * Parcelable model of an oral record: a flat set of ids, counters and texts plus a nested
 * UserEntity and three nested OralThing objects. writeToParcel and the protected Parcel
 * constructor form one fixed sequence of 31 values, and CREATOR routes framework unparcelling into
 * that constructor. The only declared constructor is the Parcel one; field initialisers such as
 * display 1000, empty strings and the -1 flags still run there but are overwritten by the values
 * read.
 */
package com.elberel.saylan.model.oral;

import android.os.Parcel;
import android.os.Parcelable;

import com.elberel.saylan.model.user.UserEntity;

public class OralRecord implements Parcelable {
    public long oralid;
    public int userid;
    /**
     * lang, status and grade are shorts widened to int on write and cast back on read, so every
     * short value round-trips unchanged.
     */
    public short lang;
    public short status;//状态，-1不通过，0待审核，1-审核通过, 2机器检测通过，3运营后台有色
    public short grade;

    public String fileid;
    public int seconds;//录音时长，单位是秒
    public int themeid;
    public int display = 1000;//展示排序，最新为子弹的值，可以重置后小于子弹值
    public long thingid1;
    public int thingscore1;
    public long thingid2;
    public int thingscore2;
    public long thingid3;
    public int thingscore3;
    public long lauds;//点赞数
    public long replys;//评论数
    public long plays;//播放数
    public long hots;//热度
    public String title = "";
    public String poster = "";
    public String intro = "";
    public long createtime;
    public String clientaddr = "";
    public UserEntity user;
    public int myreply = -1;// 1 已回复过，0 未回复, 默认是-1 未知
    public int mylaud = -1;// 1 已点赞过，0 未点赞, 默认是-1 未知
    public int mypressmarks = -1;// 1 已投诉过，0 未投诉, 默认是-1 未知
    /**
     * thing1 to thing3 may be null; writeParcelable records the null and the reader restores it,
     * so all three slots are always present in the parcel.
     */
    public OralThing thing1;
    public OralThing thing2;
    public OralThing thing3;

    /**
     * Order must mirror writeToParcel value for value.
     */
    protected OralRecord(Parcel in) {
        oralid = in.readLong();
        userid = in.readInt();
        // The narrowing cast undoes the widening done by writeInt; for example status -1 is
        // written as int -1 and cast back to short -1.
        lang = (short) in.readInt();
        status = (short) in.readInt();
        grade = (short) in.readInt();
        fileid = in.readString();
        seconds = in.readInt();
        themeid = in.readInt();
        display = in.readInt();
        thingid1 = in.readLong();
        thingscore1 = in.readInt();
        thingid2 = in.readLong();
        thingscore2 = in.readInt();
        thingid3 = in.readLong();
        thingscore3 = in.readInt();
        lauds = in.readLong();
        replys = in.readLong();
        plays = in.readLong();
        hots = in.readLong();
        title = in.readString();
        poster = in.readString();
        intro = in.readString();
        createtime = in.readLong();
        clientaddr = in.readString();
        // Passing the UserEntity class loader lets readParcelable find the concrete class named in
        // the parcel.
        user = in.readParcelable(UserEntity.class.getClassLoader());
        myreply = in.readInt();
        mylaud = in.readInt();
        mypressmarks = in.readInt();
        // Each OralThing carries its own nested UserEntity, so one OralRecord parcel can hold up
        // to four users.
        thing1 = in.readParcelable(OralThing.class.getClassLoader());
        thing2 = in.readParcelable(OralThing.class.getClassLoader());
        thing3 = in.readParcelable(OralThing.class.getClassLoader());
    }

    /**
     * CREATOR is the static field the framework uses to rebuild records; newArray returns an array
     * of nulls.
     */
    public static final Creator<OralRecord> CREATOR = new Creator<OralRecord>() {
        @Override
        public OralRecord createFromParcel(Parcel in) {
            return new OralRecord(in);
        }

        @Override
        public OralRecord[] newArray(int size) {
            return new OralRecord[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 means no file descriptors are among the written values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format; OralRecordEntity repeats it after a leading
        // categoryid, and a change here is not reflected there.
        dest.writeLong(oralid);
        dest.writeInt(userid);
        dest.writeInt(lang);
        dest.writeInt(status);
        dest.writeInt(grade);
        dest.writeString(fileid);
        dest.writeInt(seconds);
        dest.writeInt(themeid);
        dest.writeInt(display);
        dest.writeLong(thingid1);
        dest.writeInt(thingscore1);
        dest.writeLong(thingid2);
        dest.writeInt(thingscore2);
        dest.writeLong(thingid3);
        dest.writeInt(thingscore3);
        dest.writeLong(lauds);
        dest.writeLong(replys);
        dest.writeLong(plays);
        dest.writeLong(hots);
        dest.writeString(title);
        dest.writeString(poster);
        dest.writeString(intro);
        dest.writeLong(createtime);
        dest.writeString(clientaddr);
        // user sits after clientaddr and before the three flags; its read must stay at the same
        // position.
        dest.writeParcelable(user, flags);
        dest.writeInt(myreply);
        dest.writeInt(mylaud);
        dest.writeInt(mypressmarks);
        dest.writeParcelable(thing1, flags);
        dest.writeParcelable(thing2, flags);
        dest.writeParcelable(thing3, flags);
    }

    @Override
    public String toString() {
        // Nested user and things print through their own toString, and each OralThing in turn
        // prints its user.
        return "OralRecord{" +
                "oralid=" + oralid +
                ", userid=" + userid +
                ", lang=" + lang +
                ", status=" + status +
                ", grade=" + grade +
                ", fileid='" + fileid + '\'' +
                ", seconds=" + seconds +
                ", themeid=" + themeid +
                ", display=" + display +
                ", thingid1=" + thingid1 +
                ", thingscore1=" + thingscore1 +
                ", thingid2=" + thingid2 +
                ", thingscore2=" + thingscore2 +
                ", thingid3=" + thingid3 +
                ", thingscore3=" + thingscore3 +
                ", lauds=" + lauds +
                ", replys=" + replys +
                ", plays=" + plays +
                ", hots=" + hots +
                ", title='" + title + '\'' +
                ", poster='" + poster + '\'' +
                ", intro='" + intro + '\'' +
                ", createtime=" + createtime +
                ", clientaddr='" + clientaddr + '\'' +
                ", user=" + user +
                ", myreply=" + myreply +
                ", mylaud=" + mylaud +
                ", mypressmarks=" + mypressmarks +
                ", thing1=" + thing1 +
                ", thing2=" + thing2 +
                ", thing3=" + thing3 +
                '}';
    }
}
