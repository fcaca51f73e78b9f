/*
 * Topic entry with name, enname, icon, topcatid and topicid plus creation and update times, passed
 * between components through a Parcel. writeToParcel and the Parcel constructor handle the seven
 * fields in declaration order, and toString prints all of them.
 */
package com.elberel.saylan.model.oto;

import android.os.Parcel;
import android.os.Parcelable;

public class OtoTopic implements Parcelable {
    public long create_at;
    public String enname;
    public String icon;
    public String name;
    public int topcatid;
    public int topicid;
    public long update_at;

    /**
     * Reads the seven values back in writeToParcel's order. The two longs bracket the strings and
     * ints, so a reordered read would misalign every later field.
     */
    protected OtoTopic(Parcel in) {
        create_at = in.readLong();
        enname = in.readString();
        icon = in.readString();
        name = in.readString();
        topcatid = in.readInt();
        topicid = in.readInt();
        update_at = in.readLong();
    }

    public static final Creator<OtoTopic> CREATOR = new Creator<OtoTopic>() {
        @Override
        public OtoTopic createFromParcel(Parcel in) {
            return new OtoTopic(in);
        }

        // Lets Android allocate a typed array when unparceling arrays of topics; its slots start
        // as null.
        @Override
        public OtoTopic[] newArray(int size) {
            return new OtoTopic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.create_at);
        dest.writeString(this.enname);
        dest.writeString(this.icon);
        dest.writeString(this.name);
        dest.writeInt(this.topcatid);
        dest.writeInt(this.topicid);
        dest.writeLong(this.update_at);
    }

    @Override
    public String toString() {
        return "OtoTopic{" +
                "create_at=" + create_at +
                ", enname='" + enname + '\'' +
                ", icon='" + icon + '\'' +
                ", name='" + name + '\'' +
                ", topcatid=" + topcatid +
                ", topicid=" + topicid +
                ", update_at=" + update_at +
                '}';
    }
}
