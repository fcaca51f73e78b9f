/*
 * Carries one like on a text: the user who gave it, the ids it links and its creation time. It can
 * be passed between Android components through a Parcel.
 */
package com.elberel.saylan.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课文获赞用户
 */
public class LaudUser implements Parcelable {
	// createtime
	public long createtime;
	// laudid
	public long laudid;
	// oralid
	public long oralid;
	// thingid
	public long thingid;
	// userid
	public int userid;
	// username
	public String username;

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Parcel keeps no field
	 * names, so reordering either side shifts every later value.
	 */
	protected LaudUser(Parcel in) {
		createtime = in.readLong();
		laudid = in.readLong();
		oralid = in.readLong();
		thingid = in.readLong();
		userid = in.readInt();
		username = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(createtime);
		dest.writeLong(laudid);
		dest.writeLong(oralid);
		dest.writeLong(thingid);
		dest.writeInt(userid);
		dest.writeString(username);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<LaudUser> CREATOR = new Creator<LaudUser>() {
		@Override
		public LaudUser createFromParcel(Parcel in) {
			return new LaudUser(in);
		}

		@Override
		public LaudUser[] newArray(int size) {
			return new LaudUser[size];
		}
	};
}
