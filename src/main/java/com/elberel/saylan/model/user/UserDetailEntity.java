/*
 * Holds a full user record, including account, balance, study and teaching counters, a one-to-one
 * talk configuration and a topic list, and can be passed through an Android Parcel. Instances come
 * from the protected Parcel constructor via CREATOR or from outside code that fills the public
 * fields. The parcel carries only the numeric and string fields. The boolean flags, otoTalkConf
 * and topics are not written, so a copy rebuilt from a parcel has them false or null.
 */
package com.elberel.saylan.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UserDetailEntity implements Parcelable {

    public long buytime;
    public String motherlan;
    public int balance;
    public int courselauds;
    public boolean em;
    public String email;
    public boolean frobid;
    public int gender;
    public String honor;
    public long infotime;
    public String introfileid;
    public int introseconds;
    public boolean male;
    public boolean mb;
    public String mobile;
    public boolean newuser;
    public int noticerule;
    public boolean normal;
    public int onlinestatus;
    public long oraltime;
    /**
     * This field is not parcelled, so it is null after unparcelling.
     */
    public OtoTalkConfEntity otoTalkConf;
    public boolean pending;
    public boolean qq;
    public int regionid;
    public int score;
    public int studylevel;
    public int studyorals;
    public int studyreplys;
    public int studyreplyseconds;
    public boolean study;
    public int talkhours;
    public boolean teach;
    public int teachcourses;
    public int teachcoursesecondes;
    public int teachlauds;
    public int teachlevel;
    public int teachorals;
    public boolean test;
    public String user36id;
    public int userid;
    public String username;
    public boolean wx;
    public String wxunionid;
    /**
     * This list is not parcelled, so it is null after unparcelling.
     */
    public List<TopicsEntity> topics;

    /**
     * A plain holder with no Parcelable support. Its values are only set by outside code that
     * fills the public fields directly.
     */
    public static class OtoTalkConfEntity {
        public int userid;
        public int startime;
        public int endtime;
        public int isopen;
        public int fee;
        public String timezone;
        public int update_at;
        public int create_at;
        public int confid;
    }

    /**
     * A plain holder for one topic. Here create_at is a long while update_at is an int, so they
     * cannot hold the same range of values.
     */
    public static class TopicsEntity {
        public int topicid;
        public int topcatid;
        public String name;
        public String icon;
        public long create_at;
        public int update_at;
    }

    /**
     * Reads 30 values in exactly the order writeToParcel writes them, three longs among ints and
     * strings. A type or order mismatch on either side misreads every later field.
     */
    protected UserDetailEntity(Parcel in) {
        buytime = in.readLong();
        motherlan = in.readString();
        balance = in.readInt();
        courselauds = in.readInt();
        email = in.readString();
        gender = in.readInt();
        honor = in.readString();
        infotime = in.readLong();
        introfileid = in.readString();
        introseconds = in.readInt();
        mobile = in.readString();
        noticerule = in.readInt();
        onlinestatus = in.readInt();
        oraltime = in.readLong();
        regionid = in.readInt();
        score = in.readInt();
        studylevel = in.readInt();
        studyorals = in.readInt();
        studyreplys = in.readInt();
        studyreplyseconds = in.readInt();
        talkhours = in.readInt();
        teachcourses = in.readInt();
        teachcoursesecondes = in.readInt();
        teachlauds = in.readInt();
        teachlevel = in.readInt();
        teachorals = in.readInt();
        user36id = in.readString();
        userid = in.readInt();
        username = in.readString();
        wxunionid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order and types here must mirror the Parcel constructor field by field; for example
        // buytime is written with writeLong and must be read with readLong.
        dest.writeLong(buytime);
        dest.writeString(motherlan);
        dest.writeInt(balance);
        dest.writeInt(courselauds);
        dest.writeString(email);
        dest.writeInt(gender);
        dest.writeString(honor);
        dest.writeLong(infotime);
        dest.writeString(introfileid);
        dest.writeInt(introseconds);
        dest.writeString(mobile);
        dest.writeInt(noticerule);
        dest.writeInt(onlinestatus);
        dest.writeLong(oraltime);
        dest.writeInt(regionid);
        dest.writeInt(score);
        dest.writeInt(studylevel);
        dest.writeInt(studyorals);
        dest.writeInt(studyreplys);
        dest.writeInt(studyreplyseconds);
        dest.writeInt(talkhours);
        dest.writeInt(teachcourses);
        dest.writeInt(teachcoursesecondes);
        dest.writeInt(teachlauds);
        dest.writeInt(teachlevel);
        dest.writeInt(teachorals);
        dest.writeString(user36id);
        dest.writeInt(userid);
        dest.writeString(username);
        dest.writeString(wxunionid);
    }

    /**
     * Android looks this field up by name to unparcel the class; newArray only allocates the array
     * and leaves each slot null.
     */
    public static final Creator<UserDetailEntity> CREATOR = new Creator<UserDetailEntity>() {
        @Override
        public UserDetailEntity createFromParcel(Parcel in) {
            return new UserDetailEntity(in);
        }

        @Override
        public UserDetailEntity[] newArray(int size) {
            return new UserDetailEntity[size];
        }
    };
}
