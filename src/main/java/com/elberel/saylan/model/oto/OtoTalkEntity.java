/*
 * Talk record with amount, channel name, duration, start and end times, student and teacher ids,
 * topic id, transaction id and an attached user detail, made Parcelable. Fourteen fields cross the
 * Parcel in declaration order, with userDetail last as a nested parcelable.
 */
package com.elberel.saylan.model.oto;

import android.os.Parcel;
import android.os.Parcelable;

import com.elberel.saylan.model.user.UserDetailEntity;

public class OtoTalkEntity implements Parcelable {
    public int amount;
    public String channelname;
    public long create_at;
    public int duration;
    public long endtime;
    public long ototalkid;
    public int score;
    public long startime;
    public int stuid;
    public int teachid;
    public int topicid;
    public String txid;
    public long update_at;
    public UserDetailEntity userDetail;

    protected OtoTalkEntity(Parcel in) {
        amount = in.readInt();
        channelname = in.readString();
        create_at = in.readLong();
        duration = in.readInt();
        endtime = in.readLong();
        ototalkid = in.readLong();
        score = in.readInt();
        startime = in.readLong();
        stuid = in.readInt();
        teachid = in.readInt();
        topicid = in.readInt();
        txid = in.readString();
        update_at = in.readLong();
        // The class name stored by writeParcelable picks the CREATOR, and UserDetailEntity's
        // loader is passed so that class can be found. A null userDetail is read back as null.
        userDetail = in.readParcelable(UserDetailEntity.class.getClassLoader());
    }

    public static final Creator<OtoTalkEntity> CREATOR = new Creator<OtoTalkEntity>() {
        @Override
        public OtoTalkEntity createFromParcel(Parcel in) {
            return new OtoTalkEntity(in);
        }

        @Override
        public OtoTalkEntity[] newArray(int size) {
            return new OtoTalkEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.amount);
        dest.writeString(this.channelname);
        dest.writeLong(this.create_at);
        dest.writeInt(this.duration);
        dest.writeLong(this.endtime);
        dest.writeLong(this.ototalkid);
        dest.writeInt(this.score);
        dest.writeLong(this.startime);
        dest.writeInt(this.stuid);
        dest.writeInt(this.teachid);
        dest.writeInt(this.topicid);
        dest.writeString(this.txid);
        dest.writeLong(this.update_at);
        // Must stay the last write because the constructor reads userDetail last; anything
        // appended after it must also be read after it.
        dest.writeParcelable(this.userDetail, flags);
    }
}
