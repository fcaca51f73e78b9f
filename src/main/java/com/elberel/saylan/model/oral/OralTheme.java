/*
 * Parcelable theme model whose seven Integer fields are parcelled as ints first and its four
 * strings afterwards, so the parcel order groups by type rather than following declaration order.
 * writeToParcel and the protected Parcel constructor share that grouped order, and CREATOR links
 * the framework to the constructor. Every Integer field must be non-null before parcelling,
 * because writeInt unboxes it.
 */
package com.elberel.saylan.model.oral;

import android.os.Parcel;
import android.os.Parcelable;

public class OralTheme implements Parcelable {
    public Integer categoryid;// 分类id
    public Integer display;
    public Integer grade;//预设级别
    public String intro;// 话题介绍
    public Integer mythemeuses;
    public String poster;// 话题封面
    public Integer status;
    public Integer themeid;// 话题id
    public String tips;// 话题的提示功能
    public String title;// 话题的标题
    public Integer uses; // 被使用的次数(录音数)

    /**
     * Leaves all seven Integer fields and all four strings null until assigned.
     */
    public OralTheme() {
    }

    protected OralTheme(Parcel in) {
        // Reads the seven ints first, then the four strings, matching the grouped write order; the
        // reads autobox, so a restored theme never holds a null Integer.
        categoryid = in.readInt();
        display = in.readInt();
        grade = in.readInt();
        mythemeuses = in.readInt();
        status = in.readInt();
        themeid = in.readInt();
        uses = in.readInt();
        intro = in.readString();
        poster = in.readString();
        tips = in.readString();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each Integer is auto-unboxed for writeInt, which is why every one must be set
        // beforehand.
        dest.writeInt(categoryid);
        dest.writeInt(display);
        dest.writeInt(grade);
        dest.writeInt(mythemeuses);
        dest.writeInt(status);
        dest.writeInt(themeid);
        dest.writeInt(uses);
        // Strings go after all ints; writeString accepts null and the reader returns null.
        dest.writeString(intro);
        dest.writeString(poster);
        dest.writeString(tips);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        // Returning 0 means no file descriptors are among the written values.
        return 0;
    }

    /**
     * Static creator the framework uses to rebuild themes; newArray returns an array of nulls.
     */
    public static final Creator<OralTheme> CREATOR = new Creator<OralTheme>() {
        @Override
        public OralTheme createFromParcel(Parcel in) {
            return new OralTheme(in);
        }

        @Override
        public OralTheme[] newArray(int size) {
            return new OralTheme[size];
        }
    };

    @Override
    public String toString() {
        // Prints fields in declaration order, which differs from the parcel order.
        return "OralTheme{" +
                "categoryid=" + categoryid +
                ", display=" + display +
                ", grade=" + grade +
                ", intro='" + intro + '\'' +
                ", mythemeuses=" + mythemeuses +
                ", poster='" + poster + '\'' +
                ", status=" + status +
                ", themeid=" + themeid +
                ", tips='" + tips + '\'' +
                ", title='" + title + '\'' +
                ", uses=" + uses +
                '}';
    }
}
