/*
 * Balance-change entry with amount, audit id, description, credit flag, resulting balance,
 * transaction id, user id and timestamps, made Parcelable. The nine fields travel in declaration
 * order, and writeToParcel and the constructor must keep the same sequence.
 */
package com.elberel.saylan.model.oto;

import android.os.Parcel;
import android.os.Parcelable;

public class WelletTauditEntity implements Parcelable{
    public int amount;
    public int auditid;

    public long create_at;

    public String description;

    public int iscredit; //1=充值，0=扣费

    public int newbalance;

    public String txid;

    public long update_at;

    public int userid;

    /**
     * Reads the nine values back in write order. iscredit is carried as a plain int with no check,
     * so any value written comes back unchanged.
     */
    protected WelletTauditEntity(Parcel in) {
        amount = in.readInt();
        auditid = in.readInt();
        create_at = in.readLong();
        description = in.readString();
        iscredit = in.readInt();
        newbalance = in.readInt();
        txid = in.readString();
        update_at = in.readLong();
        userid = in.readInt();
    }

    public static final Creator<WelletTauditEntity> CREATOR = new Creator<WelletTauditEntity>() {
        @Override
        public WelletTauditEntity createFromParcel(Parcel in) {
            return new WelletTauditEntity(in);
        }

        @Override
        public WelletTauditEntity[] newArray(int size) {
            return new WelletTauditEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the format the constructor depends on, so a field moved here must move
     * there too.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.amount);
        dest.writeInt(this.auditid);
        dest.writeLong(this.create_at);
        dest.writeString(this.description);
        dest.writeInt(this.iscredit);
        dest.writeInt(this.newbalance);
        dest.writeString(this.txid);
        dest.writeLong(this.update_at);
        dest.writeInt(this.userid);
    }
}
