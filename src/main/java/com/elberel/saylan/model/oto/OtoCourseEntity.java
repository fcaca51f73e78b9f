/*
 * Represents a course offer with price, discount, score, status and sales numbers, the list of
 * buyers and a nested course-info object, and moves it through a Parcel. The Parcel order differs
 * from the declaration order: buyers and otoCourseInfo come right after discount, and the
 * constructor and writeToParcel must keep that same sequence.
 */
package com.elberel.saylan.model.oto;

import android.os.Parcel;
import android.os.Parcelable;

import com.elberel.saylan.model.user.UserDetailEntity;

import java.util.List;

public class OtoCourseEntity  implements Parcelable {
    public int courseid;
    public int courseinfoid;
    public long create_at;
    public int discount;    //折扣
    public int price;
    public long update_at;
    public int score;
    public int status;   //1=上架,2=下架,3=更新
    public int totalsale;    //总销量
    public int userid;
    public List<UserDetailEntity> buyers;
    public OtoCourseInfoEntity otoCourseInfo;
    public String remark;


    protected OtoCourseEntity(Parcel in) {
        courseid = in.readInt();
        courseinfoid = in.readInt();
        create_at = in.readLong();
        discount = in.readInt();
        // Rebuilt with UserDetailEntity.CREATOR; a null list written by writeTypedList comes back
        // as null, and an empty list comes back as an empty ArrayList.
        buyers = in.createTypedArrayList(UserDetailEntity.CREATOR);
        // readParcelable reads the class name stored by writeParcelable and then uses that class's
        // CREATOR; a null otoCourseInfo round-trips as null.
        otoCourseInfo = in.readParcelable(OtoCourseInfoEntity.class.getClassLoader());
        price = in.readInt();
        remark = in.readString();
        score = in.readInt();
        status = in.readInt();
        totalsale = in.readInt();
        update_at = in.readLong();
        userid = in.readInt();
    }

    public static final Creator<OtoCourseEntity> CREATOR = new Creator<OtoCourseEntity>() {
        @Override
        public OtoCourseEntity createFromParcel(Parcel in) {
            return new OtoCourseEntity(in);
        }

        @Override
        public OtoCourseEntity[] newArray(int size) {
            return new OtoCourseEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write sequence that matches the constructor's reads one for one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.courseid);
        dest.writeInt(this.courseinfoid);
        dest.writeLong(this.create_at);
        dest.writeInt(this.discount);
        dest.writeTypedList(this.buyers);
        dest.writeParcelable(this.otoCourseInfo, flags);
        dest.writeInt(this.price);
        dest.writeString(this.remark);
        dest.writeInt(this.score);
        dest.writeInt(this.status);
        dest.writeInt(this.totalsale);
        dest.writeLong(this.update_at);
        dest.writeInt(this.userid);
    }
}
