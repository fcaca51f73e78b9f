/*
 * Holds one review record for a teaching audio upload: its status, reason, file id, length and
 * times. It can be passed through an Android Parcel.
 */
package com.elberel.saylan.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 教学音频审核记录
 */
public class TeachAuditRecord implements Parcelable {

	// userid
	public int userid;
	// status
	public int status;
	// reason
	public String reason;
	// fileid
	public String fileid;
	// seconds
	public int seconds;
	// createtime
	public long createtime;
	// updatetime
	public long updatetime;

	/**
	 * Reads back in the order writeToParcel writes: userid, status, reason, fileid, seconds,
	 * createtime, updatetime. The two methods must change together.
	 */
	protected TeachAuditRecord(Parcel in) {
		userid = in.readInt();
		status = in.readInt();
		reason = in.readString();
		fileid = in.readString();
		seconds = in.readInt();
		createtime = in.readLong();
		updatetime = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(userid);
		dest.writeInt(status);
		dest.writeString(reason);
		dest.writeString(fileid);
		dest.writeInt(seconds);
		dest.writeLong(createtime);
		dest.writeLong(updatetime);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this static field to rebuild instances. It delegates to the Parcel
	 * constructor.
	 */
	public static final Creator<TeachAuditRecord> CREATOR = new Creator<TeachAuditRecord>() {
		@Override
		public TeachAuditRecord createFromParcel(Parcel in) {
			return new TeachAuditRecord(in);
		}

		@Override
		public TeachAuditRecord[] newArray(int size) {
			return new TeachAuditRecord[size];
		}
	};
}
