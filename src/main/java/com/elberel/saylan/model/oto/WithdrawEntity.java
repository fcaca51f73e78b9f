/*
 * Withdrawal record with amount, exrate, new balance, a paypal string, status, transaction id,
 * user and withdraw ids and timestamps, carried through a Parcel. The ten fields go out and come
 * back in declaration order, and describeContents returns 0 because no file descriptors are
 * written.
 */
package com.elberel.saylan.model.oto;

import android.os.Parcel;
import android.os.Parcelable;

public class WithdrawEntity implements Parcelable{
    public int amount;

    public long create_at;

    public int exrate;

    public int newbalance;

    public String paypal;

    public int status;

    public String txid;

    public long update_at;

    public int userid;

    public int withdrawid;

    /**
     * Reads the ints, longs and strings in writeToParcel's order; a paypal or txid written as null
     * reads back as null.
     */
    protected WithdrawEntity(Parcel in) {
        amount = in.readInt();
        create_at = in.readLong();
        exrate = in.readInt();
        newbalance = in.readInt();
        paypal = in.readString();
        status = in.readInt();
        txid = in.readString();
        update_at = in.readLong();
        userid = in.readInt();
        withdrawid = in.readInt();
    }

    public static final Creator<WithdrawEntity> CREATOR = new Creator<WithdrawEntity>() {
        @Override
        public WithdrawEntity createFromParcel(Parcel in) {
            return new WithdrawEntity(in);
        }

        @Override
        public WithdrawEntity[] newArray(int size) {
            return new WithdrawEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the constructor, so adding a field means writing and reading it at the same
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.amount);
        dest.writeLong(this.create_at);
        dest.writeInt(this.exrate);
        dest.writeInt(this.newbalance);
        dest.writeString(this.paypal);
        dest.writeInt(this.status);
        dest.writeString(this.txid);
        dest.writeLong(this.update_at);
        dest.writeInt(this.userid);
        dest.writeInt(this.withdrawid);
    }
}
