/*
 * Carries a category record across Android Parcel boundaries. writeToParcel writes every public
 * field in a fixed order, and the protected Parcel constructor, reached through CREATOR, reads
 * them back in that same order. The public no-arg constructor leaves ints at zero and strings null
 * for code that fills fields directly. toString prints all fields for logging.
 */
package com.elberel.saylan.model.oral;

import android.os.Parcel;
import android.os.Parcelable;

public class OralCategory implements Parcelable {

    public int categoryid;
    public int createtime;
    public int display;
    public String entitle;
    public String intro;
    public String miniposter;
    public String poster;
    public int status;
    public String toporalids;
    public int uses;
    public String zhtitle;

    public OralCategory() {
    }

    /**
     * Reads values strictly in the order writeToParcel writes them; reordering or inserting a
     * field on one side only shifts every later read onto the wrong value.
     */
    protected OralCategory(Parcel in) {
        categoryid = in.readInt();
        createtime = in.readInt();
        display = in.readInt();
        entitle = in.readString();
        intro = in.readString();
        miniposter = in.readString();
        poster = in.readString();
        status = in.readInt();
        toporalids = in.readString();
        uses = in.readInt();
        zhtitle = in.readString();
    }

    @Override
    public String toString() {
        return "OralCategory{" +
                "categoryid=" + categoryid +
                ", createtime=" + createtime +
                ", display=" + display +
                ", entitle='" + entitle + '\'' +
                ", intro='" + intro + '\'' +
                ", miniposter='" + miniposter + '\'' +
                ", poster='" + poster + '\'' +
                ", status=" + status +
                ", toporalids='" + toporalids + '\'' +
                ", uses=" + uses +
                ", zhtitle='" + zhtitle + '\'' +
                '}';
    }

    /**
     * CREATOR is the static field the Android framework looks up to rebuild instances from a
     * Parcel; newArray returns an array of nulls of the requested size.
     */
    public static final Creator<OralCategory> CREATOR = new Creator<OralCategory>() {
        @Override
        public OralCategory createFromParcel(Parcel in) {
            return new OralCategory(in);
        }

        @Override
        public OralCategory[] newArray(int size) {
            return new OralCategory[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 tells the framework that none of the written values are file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints and strings alternate exactly as in the Parcel constructor; writeString accepts
        // null and the reader gets null back.
        dest.writeInt(categoryid);
        dest.writeInt(createtime);
        dest.writeInt(display);
        dest.writeString(entitle);
        dest.writeString(intro);
        dest.writeString(miniposter);
        dest.writeString(poster);
        dest.writeInt(status);
        dest.writeString(toporalids);
        dest.writeInt(uses);
        dest.writeString(zhtitle);
    }
}
