/*
 * Holds a practice record much like StudyThing, but with a comment count and a mark address, and
 * with oralid, plays and hots typed as int. Both the Parcel constructor and writeToParcel follow
 * the alphabetical field order, and the nested record and user sit at their sorted spots. The two
 * lists must match entry by entry, because Parcel reads by position: a swapped int and long would
 * misalign every value after it.
 */
package com.elberel.saylan.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elberel.saylan.model.oral.OralRecord;
import com.elberel.saylan.model.user.UserEntity;

public class Stuthing implements Parcelable {

	// comments
	public int			comments;
	// createtime
	public long			createtime;
	// fileid
	public String		fileid;
	// hots
	public int			hots;
	// markaddr
	public String		markaddr;
	// markfileid
	public String		markfileid;
	// marklink
	public int			marklink;
	// markscore
	public int			markscore;
	// markseconds
	public int			markseconds;
	// marktime
	public long			marktime;
	// marktone
	public int			marktone;
	// markvoice
	public int			markvoice;
	// oralid
	public int			oralid;
	// plays
	public int			plays;
	// OralRecord
	public OralRecord	record;
	// seconds
	public int			seconds;
	// thingid
	public long			thingid;
	// UserEntity
	public UserEntity	user;
	// userid
	public int			userid;

	protected Stuthing(Parcel in) {
		comments = in.readInt();
		createtime = in.readLong();
		fileid = in.readString();
		hots = in.readInt();
		markaddr = in.readString();
		markfileid = in.readString();
		marklink = in.readInt();
		markscore = in.readInt();
		markseconds = in.readInt();
		marktime = in.readLong();
		marktone = in.readInt();
		markvoice = in.readInt();
		oralid = in.readInt();
		plays = in.readInt();
		// The nested record is decoded inline, so the reads of seconds and thingid start only
		// after its own data. A null record written out comes back as null.
		record = in.readParcelable(OralRecord.class.getClassLoader());
		seconds = in.readInt();
		thingid = in.readLong();
		user = in.readParcelable(UserEntity.class.getClassLoader());
		userid = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(comments);
		dest.writeLong(createtime);
		dest.writeString(fileid);
		dest.writeInt(hots);
		dest.writeString(markaddr);
		dest.writeString(markfileid);
		dest.writeInt(marklink);
		dest.writeInt(markscore);
		dest.writeInt(markseconds);
		dest.writeLong(marktime);
		dest.writeInt(marktone);
		dest.writeInt(markvoice);
		dest.writeInt(oralid);
		dest.writeInt(plays);
		dest.writeParcelable(record, flags);
		dest.writeInt(seconds);
		dest.writeLong(thingid);
		dest.writeParcelable(user, flags);
		dest.writeInt(userid);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * CREATOR is the static field Android uses to rebuild instances; createFromParcel simply
	 * delegates to the Parcel constructor. newArray returns an array of the requested size with
	 * every slot null.
	 */
	public static final Creator<Stuthing>	CREATOR	= new Creator<Stuthing>() {
														@Override
														public Stuthing createFromParcel(Parcel in) {
															return new Stuthing(in);
														}

														@Override
														public Stuthing[] newArray(int size) {
															return new Stuthing[size];
														}
													};
}
