/*
 * Parcelable model holding ids, a file id with its duration, counters, mark values and a nested
 * UserEntity; OralRecord and OralRecordEntity each embed up to three of these. writeToParcel and
 * the protected Parcel constructor share one fixed order of 18 values ending with the user, and
 * CREATOR connects the framework to that constructor. The Parcel constructor is the only one
 * declared and no field has an initialiser, so a restored object holds exactly what was written.
 */
package com.elberel.saylan.model.oral;

import android.os.Parcel;
import android.os.Parcelable;

import com.elberel.saylan.model.user.UserEntity;

public class OralThing implements Parcelable {
    public long thingid;
    public long oralid;
    public int userid;
    public String fileid;
    public int seconds;//录音时长，单位是秒
    /**
     * plays and hots are longs while pressmarks is an int, so the parcel mixes 8-byte and 4-byte
     * slots and each read must use the matching readLong or readInt.
     */
    public long plays;
    public long hots;
    public int pressmarks;
    public long pressmarktime;//最近的被最时间
    public int markscore;
    public int markvoice;
    public int marktone;
    public int marklink;
    public String markfileid;
    public int markseconds;
    public long marktime;
    public long createtime;
    public UserEntity user;

    /**
     * Reads follow the writeToParcel order; reading a long with readInt, or the reverse, would
     * misalign every later value.
     */
    protected OralThing(Parcel in) {
        thingid = in.readLong();
        oralid = in.readLong();
        userid = in.readInt();
        fileid = in.readString();
        seconds = in.readInt();
        plays = in.readLong();
        hots = in.readLong();
        pressmarks = in.readInt();
        pressmarktime = in.readLong();
        markscore = in.readInt();
        markvoice = in.readInt();
        marktone = in.readInt();
        marklink = in.readInt();
        markfileid = in.readString();
        markseconds = in.readInt();
        marktime = in.readLong();
        createtime = in.readLong();
        // user is read last with the UserEntity class loader; a null written on the other side
        // comes back as null.
        user = in.readParcelable(UserEntity.class.getClassLoader());
    }

    /**
     * Static creator used by the framework, including when OralRecord unparcels its nested things;
     * newArray returns nulls.
     */
    public static final Creator<OralThing> CREATOR = new Creator<OralThing>() {
        @Override
        public OralThing createFromParcel(Parcel in) {
            return new OralThing(in);
        }

        @Override
        public OralThing[] newArray(int size) {
            return new OralThing[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 means no file descriptors are among the written values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the 18-slot layout the constructor reads back.
        dest.writeLong(thingid);
        dest.writeLong(oralid);
        dest.writeInt(userid);
        dest.writeString(fileid);
        dest.writeInt(seconds);
        dest.writeLong(plays);
        dest.writeLong(hots);
        dest.writeInt(pressmarks);
        dest.writeLong(pressmarktime);
        dest.writeInt(markscore);
        dest.writeInt(markvoice);
        dest.writeInt(marktone);
        dest.writeInt(marklink);
        dest.writeString(markfileid);
        dest.writeInt(markseconds);
        dest.writeLong(marktime);
        dest.writeLong(createtime);
        // user stays the final value; inserting a field before it needs the same insertion before
        // the readParcelable call.
        dest.writeParcelable(user, flags);
    }

    @Override
    public String toString() {
        // Includes the nested user through its own toString, or "null" when absent.
        return "OralThing{" +
                "thingid=" + thingid +
                ", oralid=" + oralid +
                ", userid=" + userid +
                ", fileid='" + fileid + '\'' +
                ", seconds=" + seconds +
                ", plays=" + plays +
                ", hots=" + hots +
                ", pressmarks=" + pressmarks +
                ", pressmarktime=" + pressmarktime +
                ", markscore=" + markscore +
                ", markvoice=" + markvoice +
                ", marktone=" + marktone +
                ", marklink=" + marklink +
                ", markfileid='" + markfileid + '\'' +
                ", markseconds=" + markseconds +
                ", marktime=" + marktime +
                ", createtime=" + createtime +
                ", user=" + user +
                '}';
    }
}
