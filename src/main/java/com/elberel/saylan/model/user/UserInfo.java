/*
 * Holds a user profile that Gson fills from JSON by field name, and that can pass through an
 * Android Parcel. Gson sets the fields reflectively, and the protected constructor rebuilds an
 * instance from a parcel via CREATOR. writeToParcel and that constructor must walk the same 23
 * numeric and string fields in the same order. newX and the boolean flags are not written, so they
 * come back false after unparcelling.
 */
package com.elberel.saylan.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserInfo implements Parcelable {

    public int courselauds;
    public String email;
    public int gender;
    public String honor;
    public long infotime;
    public String introfileid;
    public int introseconds;
    public String mobile;
    /**
     * "new" is a Java keyword and cannot be a field name, so this annotation maps the JSON key
     * "new" onto newX when Gson reads or writes JSON.
     */
    @SerializedName("new")
    public boolean newX;
    public int noticerule;
    public int oraltime;
    public int studylevel;
    public int studyorals;
    public int studyreplys;
    public int studyreplyseconds;
    public int teachcourses;
    public int teachcoursesecondes;
    public int teachlauds;
    public int teachlevel;
    public int teachorals;
    public String user36id;
    public int userid;
    public String username;
    public String wxunionid;
    public boolean em;
    public boolean frobid;
    public boolean male;
    public boolean mb;
    public boolean normal;
    public boolean pending;
    public boolean qq;
    public boolean study;
    public boolean teach;
    public boolean test;
    public boolean wx;

    /**
     * Reads values in the order writeToParcel writes them. infotime is the only long and must be
     * read with readLong, or every later value is misaligned.
     */
    protected UserInfo(Parcel in) {
        courselauds = in.readInt();
        email = in.readString();
        gender = in.readInt();
        honor = in.readString();
        infotime = in.readLong();
        introfileid = in.readString();
        introseconds = in.readInt();
        mobile = in.readString();
        noticerule = in.readInt();
        oraltime = in.readInt();
        studylevel = in.readInt();
        studyorals = in.readInt();
        studyreplys = in.readInt();
        studyreplyseconds = in.readInt();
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
        // Writes the 23 numeric and string fields in constructor order; em, frobid, male and the
        // other booleans, and newX, are left out of the parcel.
        dest.writeInt(courselauds);
        dest.writeString(email);
        dest.writeInt(gender);
        dest.writeString(honor);
        dest.writeLong(infotime);
        dest.writeString(introfileid);
        dest.writeInt(introseconds);
        dest.writeString(mobile);
        dest.writeInt(noticerule);
        dest.writeInt(oraltime);
        dest.writeInt(studylevel);
        dest.writeInt(studyorals);
        dest.writeInt(studyreplys);
        dest.writeInt(studyreplyseconds);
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
     * Required by Android to unparcel this class; createFromParcel delegates straight to the
     * protected Parcel constructor.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
