/*
 * Purchase record linking a student id and a teacher id to a course, with two name forms, two
 * content forms, duration, price, status and a transaction id, able to be sent through a Parcel.
 * The fifteen fields go through the Parcel in declaration order, and the constructor reads them
 * back in that same order. toString renders every field with strings in single quotes, so a null
 * string shows as 'null'.
 */
package com.elberel.saylan.model.oto;

import android.os.Parcel;
import android.os.Parcelable;

public class OtocoursePurchaseEntity implements Parcelable {
    public int teacherid;
    public String content;
    public int courseid;
    public long create_at;
    public int duration;
    public String encontent;
    public String enname;
    public String name;
    public int price;
    public int purchaseid;
    public int status;
    public int stuid;
    public String teachername;
    public String txid;
    public long update_at;

    /**
     * The read pattern is int, string, int, long, int, then three strings, four ints, two strings
     * and a final long. This type pattern must match writeToParcel exactly, or later values land
     * in the wrong fields.
     */
    protected OtocoursePurchaseEntity(Parcel in) {
        teacherid = in.readInt();
        content = in.readString();
        courseid = in.readInt();
        create_at = in.readLong();
        duration = in.readInt();
        encontent = in.readString();
        enname = in.readString();
        name = in.readString();
        price = in.readInt();
        purchaseid = in.readInt();
        status = in.readInt();
        stuid = in.readInt();
        teachername = in.readString();
        txid = in.readString();
        update_at = in.readLong();
    }

    @Override
    public String toString() {
        return "OtocoursePurchaseEntity{" +
                "teacherid=" + teacherid +
                ", content='" + content + '\'' +
                ", courseid=" + courseid +
                ", create_at=" + create_at +
                ", duration=" + duration +
                ", encontent='" + encontent + '\'' +
                ", enname='" + enname + '\'' +
                ", name='" + name + '\'' +
                ", price=" + price +
                ", purchaseid=" + purchaseid +
                ", status=" + status +
                ", stuid=" + stuid +
                ", teachername='" + teachername + '\'' +
                ", txid='" + txid + '\'' +
                ", update_at=" + update_at +
                '}';
    }

    /**
     * Android calls createFromParcel to rebuild an instance from data that writeToParcel produced.
     */
    public static final Creator<OtocoursePurchaseEntity> CREATOR = new Creator<OtocoursePurchaseEntity>() {
        @Override
        public OtocoursePurchaseEntity createFromParcel(Parcel in) {
            return new OtocoursePurchaseEntity(in);
        }

        @Override
        public OtocoursePurchaseEntity[] newArray(int size) {
            return new OtocoursePurchaseEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same sequence the constructor reads; a null string is recorded as null and read
     * back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.teacherid);
        dest.writeString(this.content);
        dest.writeInt(this.courseid);
        dest.writeLong(this.create_at);
        dest.writeInt(this.duration);
        dest.writeString(this.encontent);
        dest.writeString(this.enname);
        dest.writeString(this.name);
        dest.writeInt(this.price);
        dest.writeInt(this.purchaseid);
        dest.writeInt(this.status);
        dest.writeInt(this.stuid);
        dest.writeString(this.teachername);
        dest.writeString(this.txid);
        dest.writeLong(this.update_at);
    }
}
