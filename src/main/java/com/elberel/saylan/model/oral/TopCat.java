/*
 * Parcelable model of seven fields, written and read in declaration order with strings and ints
 * interleaved. Only the protected Parcel constructor exists, reached through CREATOR, and toString
 * dumps every field.
 */
package com.elberel.saylan.model.oral;

import android.os.Parcel;
import android.os.Parcelable;

public class TopCat implements Parcelable {
    public String bgimg;
    public int create_at;
    public String enname;
    public String icon;
    public String name;
    public int topcatid;
    public int update_at;

    /**
     * Reads each value in the order writeToParcel writes it; any reordering must be mirrored
     * there.
     */
    protected TopCat(Parcel in) {
        bgimg = in.readString();
        create_at = in.readInt();
        enname = in.readString();
        icon = in.readString();
        name = in.readString();
        topcatid = in.readInt();
        update_at = in.readInt();
    }

    /**
     * Static creator for the framework; newArray returns an array of nulls.
     */
    public static final Creator<TopCat> CREATOR = new Creator<TopCat>() {
        @Override
        public TopCat createFromParcel(Parcel in) {
            return new TopCat(in);
        }

        @Override
        public TopCat[] newArray(int size) {
            return new TopCat[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 means no file descriptors are among the written values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null for bgimg, enname, icon and name, and the reader restores null.
        dest.writeString(bgimg);
        dest.writeInt(create_at);
        dest.writeString(enname);
        dest.writeString(icon);
        dest.writeString(name);
        dest.writeInt(topcatid);
        dest.writeInt(update_at);
    }

    @Override
    public String toString() {
        // The printed label is "topCat" with a lowercase t, not the class name, which matters when
        // searching log output.
        return "topCat{" +
                "bgimg='" + bgimg + '\'' +
                ", create_at=" + create_at +
                ", enname='" + enname + '\'' +
                ", icon='" + icon + '\'' +
                ", name='" + name + '\'' +
                ", topcatid=" + topcatid +
                ", update_at=" + update_at +
                '}';
    }
}
