/*
 * Carries course details (two name strings, two content strings, duration, poster, price and
 * timestamps) along with a reference to an OtoCourseEntity, and flattens them into a Parcel. The
 * constructor and writeToParcel agree on a fixed order that starts with the nested otoCourse, so
 * both must change together.
 */
package com.elberel.saylan.model.oto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 1V1课程信息
 */

public class OtoCourseInfoEntity implements Parcelable {
    public OtoCourseEntity otoCourse;
    public String content;
    public String encontent;
    public int courseinfoid;
    public long create_at;
    public long duration;
    public String name;
    public String poster;
    public int price;
    public int update_at;
    public String enname;

    protected OtoCourseInfoEntity(Parcel in) {
        // Passes OtoCourseEntity's class loader so the nested object's CREATOR can be resolved; a
        // null otoCourse is read back as null.
        otoCourse = in.readParcelable(OtoCourseEntity.class.getClassLoader());
        content = in.readString();
        encontent = in.readString();
        courseinfoid = in.readInt();
        create_at = in.readLong();
        duration = in.readLong();
        name = in.readString();
        poster = in.readString();
        price = in.readInt();
        update_at = in.readInt();
        enname=in.readString();
    }

    public static final Creator<OtoCourseInfoEntity> CREATOR = new Creator<OtoCourseInfoEntity>() {
        @Override
        public OtoCourseInfoEntity createFromParcel(Parcel in) {
            return new OtoCourseInfoEntity(in);
        }

        @Override
        public OtoCourseInfoEntity[] newArray(int size) {
            return new OtoCourseInfoEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first so the constructor can read it first. The nested course writes its own
        // fields, including its otoCourseInfo when that field is set.
        dest.writeParcelable(this.otoCourse, flags);
        dest.writeString(this.content);
        dest.writeString(this.encontent);
        dest.writeInt(this.courseinfoid);
        dest.writeLong(this.create_at);
        dest.writeLong(this.duration);
        dest.writeString(this.name);
        dest.writeString(this.poster);
        dest.writeInt(this.price);
        dest.writeInt(this.update_at);
        dest.writeString(this.enname);
    }

    /**
     * The nested otoCourse is rendered through its own toString, which OtoCourseEntity does not
     * override, so it appears in the default class-name-and-hash form.
     */
    @Override
    public String toString() {
        return "OtoCourseInfoEntity{" +
                "otoCourse=" + otoCourse +
                ", content='" + content + '\'' +
                ", encontent='" + encontent + '\'' +
                ", courseinfoid=" + courseinfoid +
                ", create_at=" + create_at +
                ", duration=" + duration +
                ", name='" + name + '\'' +
                ", poster='" + poster + '\'' +
                ", price=" + price +
                ", update_at=" + update_at +
                ", enname='" + enname + '\'' +
                '}';
    }
}
