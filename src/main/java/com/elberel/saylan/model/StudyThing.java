/*
 * Holds one practice record with its play and heat counts, marking scores, timings and the linked
 * user and recording, and lets Android pass it through a Parcel. The Parcel constructor and
 * writeToParcel walk the same fixed sequence, starting with thingid and ending with user then
 * record. CREATOR rebuilds objects through that constructor.
 */
package com.elberel.saylan.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elberel.saylan.model.oral.OralRecord;
import com.elberel.saylan.model.user.UserEntity;

/**
 * 练习（交流中A）
 */
public class StudyThing implements Parcelable {
	// createtime
	public long createtime;
	// fileid
	public String fileid;
	// hots
	public long hots;
	// marklink
	public int marklink;
	// markfileid
	public String markfileid;
	// markscore
	public int markscore;
	// markseconds
	public int markseconds;
	// marktone
	public int marktone;
	// marktime
	public long marktime;
	// markvoice
	public int markvoice;
	// oralid
	public long oralid;
	// plays
	public long plays;
	// pressmarks
	public int pressmarks;
	// pressmarktime
	public long pressmarktime;
	// seconds
	public int seconds;
	// thingid
	public long thingid;
	// userid
	public int userid;
	// OralRecord
	public OralRecord record;
	// UserEntity
	public UserEntity user;

	protected StudyThing(Parcel in) {
		thingid = in.readLong();
		oralid = in.readLong();
		userid = in.readInt();
		fileid = in.readString();
		seconds = in.readInt();
		plays = in.readLong();
		hots = in.readLong();
		pressmarks = in.readInt();
		pressmarktime = in.readLong();
		markscore = in.readInt();
		markvoice = in.readInt();
		marktone = in.readInt();
		marklink = in.readInt();
		markfileid = in.readString();
		markseconds = in.readInt();
		marktime = in.readLong();
		createtime = in.readLong();
		// Each nested object is read with its own class's loader. It comes back null when
		// writeToParcel was given a null reference.
		user = in.readParcelable(UserEntity.class.getClassLoader());
		record = in.readParcelable(OralRecord.class.getClassLoader());
	}

	/**
	 * The order here is not the declaration order. A new field must be added at the same position
	 * both here and in the constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(thingid);
		dest.writeLong(oralid);
		dest.writeInt(userid);
		dest.writeString(fileid);
		dest.writeInt(seconds);
		dest.writeLong(plays);
		dest.writeLong(hots);
		dest.writeInt(pressmarks);
		dest.writeLong(pressmarktime);
		dest.writeInt(markscore);
		dest.writeInt(markvoice);
		dest.writeInt(marktone);
		dest.writeInt(marklink);
		dest.writeString(markfileid);
		dest.writeInt(markseconds);
		dest.writeLong(marktime);
		dest.writeLong(createtime);
		dest.writeParcelable(user, flags);
		dest.writeParcelable(record, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<StudyThing> CREATOR = new Creator<StudyThing>() {
		@Override
		public StudyThing createFromParcel(Parcel in) {
			return new StudyThing(in);
		}

		@Override
		public StudyThing[] newArray(int size) {
			return new StudyThing[size];
		}
	};
}
