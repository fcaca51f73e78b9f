/*
 * A small status snapshot holding a status code, an apptime timestamp and a purchase id that can
 * travel in a Parcel. The three fields are written and read as int, long and int, in that order,
 * and toString lists them for logging.
 */
package com.elberel.saylan.model.oto;

import android.os.Parcel;
import android.os.Parcelable;

public class OtoCourseStatusEntity implements Parcelable{
    public int status;
    public long apptime;
    public int purchaseid;

    /**
     * This is the only constructor, so instances come from CREATOR or from code in the same
     * package or a subclass.
     */
    protected OtoCourseStatusEntity(Parcel in) {
        status = in.readInt();
        apptime = in.readLong();
        purchaseid = in.readInt();
    }

    public static final Creator<OtoCourseStatusEntity> CREATOR = new Creator<OtoCourseStatusEntity>() {
        @Override
        public OtoCourseStatusEntity createFromParcel(Parcel in) {
            return new OtoCourseStatusEntity(in);
        }

        @Override
        public OtoCourseStatusEntity[] newArray(int size) {
            return new OtoCourseStatusEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeLong(apptime);
        dest.writeInt(purchaseid);
    }

    @Override
    public String toString() {
        return "OtoCourseStatusEntity{" +
                "status=" + status +
                ", apptime=" + apptime +
                ", purchaseid=" + purchaseid +
                '}';
    }
}
