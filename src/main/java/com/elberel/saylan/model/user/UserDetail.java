/*
 * Holds a user's profile, with honor titles stored as one string joined by a separator, and copies
 * part of it across an Android Parcel. setHonors joins an array through connectIdentity, keeping
 * at most three titles. getHonors splits the string back into an array and getHonor shows it with
 * spaces. Only the fields that writeToParcel writes survive a parcel round trip, so the boxed
 * Boolean and Integer fields, userid and regtype come back null or zero.
 */
package com.elberel.saylan.model.user;

import android.os.Parcel;
import android.os.Parcelable;

public class UserDetail implements Parcelable {

    /**
     * The separator is passed as a regex to split and replaceAll; none of '@', '%' or '#' is a
     * regex metacharacter, so it matches literally.
     */
    private static final String IDENTITY_SEPERATE_EXPRESSION="@%#";

    // Bit flags for noticerule
    public static final int RULE_ORALMARK=2048;
    public static final int RULE_IMESSAGE=4;
    public static final int RULE_THINGCOMMENT=8;
    public static final int RULE_COMM2COMMENT=16;
    public static final int RULE_ORALTHING=2097152;
    public static final int RULE_PRESSMARK=4194304;
    public static final int RULE_ORALLAUD=8388608;

    public Boolean em;
    public Boolean frobid;
    public Integer gender;
    public Integer infotime;
    public Boolean male;
    public Boolean mb;
    public Boolean normal;
    public Boolean pending;
    public Boolean qq;
    public Boolean study;
    public Integer studylevel;
    public Boolean teach;
    public Integer teachlevel;
    public Boolean test;
    public String user36id;
    public Integer userid;
    public String username;
    public Boolean wx;
    public long teachorals;
    public long teachlauds;
    public long studyorals;
    /**
     * Stored already joined. It is set only through setHonors or the parcel constructor, and is
     * read through getHonors or getHonor.
     */
    private String honor;
    public String introfileid;
    public int introseconds;
    public long updatetime;
    public String remark;
    public short regtype;
    public long createtime;
    public int noticerule;
    public long teachcourses;

    /**
     * 获取分割的honor
     */
    public String[] getHonors() {
        // Returns null when no honor is set. Split drops trailing empty strings, so "a@%#b" gives
        // {"a","b"} and "a@%#" gives {"a"}.
        return honor !=null ? honor.split(IDENTITY_SEPERATE_EXPRESSION) : null;
    }

    /**
     * 获取honor
     */

    public String getHonor() {
        // Unlike getHonors, this returns "" rather than null when unset. For example, "a@%#b@%#c"
        // becomes "a b c".
        return honor !=null ? honor.replaceAll(IDENTITY_SEPERATE_EXPRESSION, " ") : "";
    }

    /**
     * 设置honor
     */

    public void setHonors(String[] honors) {
        // Goes through connectIdentity, so a two-element array keeps only its first title, and
        // null or empty stores "" rather than null.
        this.honor=connectIdentity(honors);
    }

    /**
     * 拼接
     */
    public static String connectIdentity(String[] array) {
        // Joins only the first three elements when there are at least three. With one or two, only
        // array[0] is kept. A null or empty array gives "". For example, {"a","b","c","d"} gives
        // "a@%#b@%#c".
        return array !=null && array.length >=3 ? array[0]+ IDENTITY_SEPERATE_EXPRESSION + array[1]+ IDENTITY_SEPERATE_EXPRESSION + array[2] : array !=null && array.length >0 ? array[0] : "";
    }

    public UserDetail() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, with the same types.
     * Adding, removing or reordering a field on only one side shifts every later read.
     */
    protected UserDetail(Parcel in) {
        user36id=in.readString();
        username=in.readString();
        teachorals=in.readLong();
        teachlauds=in.readLong();
        studyorals=in.readLong();
        honor=in.readString();
        introfileid=in.readString();
        introseconds=in.readInt();
        updatetime=in.readLong();
        remark=in.readString();
        createtime=in.readLong();
        noticerule=in.readInt();
        teachcourses=in.readLong();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 13 fields in the order the Parcel constructor reads them; a field added to the
        // class travels only if it is added here and there at the same position.
        dest.writeString(user36id);
        dest.writeString(username);
        dest.writeLong(teachorals);
        dest.writeLong(teachlauds);
        dest.writeLong(studyorals);
        dest.writeString(honor);
        dest.writeString(introfileid);
        dest.writeInt(introseconds);
        dest.writeLong(updatetime);
        dest.writeString(remark);
        dest.writeLong(createtime);
        dest.writeInt(noticerule);
        dest.writeLong(teachcourses);
    }

    @Override
    public String toString() {
        return "UserDetail{" +
                "em=" + em +
                ", frobid=" + frobid +
                ", gender=" + gender +
                ", infotime=" + infotime +
                ", male=" + male +
                ", mb=" + mb +
                ", normal=" + normal +
                ", pending=" + pending +
                ", qq=" + qq +
                ", study=" + study +
                ", studylevel=" + studylevel +
                ", teach=" + teach +
                ", teachlevel=" + teachlevel +
                ", test=" + test +
                ", user36id='" + user36id + '\'' +
                ", userid=" + userid +
                ", username='" + username + '\'' +
                ", wx=" + wx +
                ", teachorals=" + teachorals +
                ", teachlauds=" + teachlauds +
                ", studyorals=" + studyorals +
                ", honor='" + honor + '\'' +
                ", introfileid='" + introfileid + '\'' +
                ", introseconds=" + introseconds +
                ", updatetime=" + updatetime +
                ", remark='" + remark + '\'' +
                ", regtype=" + regtype +
                ", createtime=" + createtime +
                ", noticerule=" + noticerule +
                ", teachcourses=" + teachcourses +
                '}';
    }

    /**
     * Android uses this static field to rebuild instances from a Parcel; it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<UserDetail> CREATOR = new Creator<UserDetail>() {
        @Override
        public UserDetail createFromParcel(Parcel in) {
            return new UserDetail(in);
        }

        @Override
        public UserDetail[] newArray(int size) {
            return new UserDetail[size];
        }
    };

}
