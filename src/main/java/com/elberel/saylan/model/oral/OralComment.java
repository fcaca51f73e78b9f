/*
 * Carries a comment, its author and the user it replies to (both UserEntity) across Android
 * Parcels. The primitive thingid and the content string are written first, then the two nested
 * parcelables, then the six boxed fields via writeValue, which keeps nulls, so the reader must
 * follow the same order. CREATOR rebuilds instances through the protected Parcel constructor,
 * while the public no-arg constructor leaves every field null or zero for direct assignment.
 */
package com.elberel.saylan.model.oral;

import android.os.Parcel;
import android.os.Parcelable;

import com.elberel.saylan.model.user.UserEntity;

public class OralComment implements Parcelable{
    public Long commentid;
    /**
     * thingid is the only primitive id here, so it defaults to 0 and can never be null, unlike the
     * boxed commentid and userid.
     */
    public long thingid;
    public Integer userid;
    public Integer touserid;
    public String content;
    public Long dings;
    public Long createtime;
    public UserEntity user;
    public UserEntity touser;//回复的人
    public Integer myding;// 1 已经对次回复点过赞，0或缺：未点过赞

    public OralComment() {
    }

    @Override
    public String toString() {
        // String concatenation calls UserEntity.toString for user and touser and prints "null" for
        // either when absent.
        return "OralComment{" +
                "commentid=" + commentid +
                ", thingid=" + thingid +
                ", userid=" + userid +
                ", touserid=" + touserid +
                ", content='" + content + '\'' +
                ", dings=" + dings +
                ", createtime=" + createtime +
                ", user=" + user +
                ", touser=" + touser +
                ", myding=" + myding +
                '}';
    }

    /**
     * Restores every field, in the order writeToParcel writes them; boxed fields written as
     * null come back null.
     */
    protected OralComment(Parcel in) {
        thingid = in.readLong();
        content = in.readString();
        // The UserEntity class loader lets readParcelable resolve the class name stored in the
        // parcel; a null written by writeParcelable comes back as null.
        user = in.readParcelable(UserEntity.class.getClassLoader());
        touser = in.readParcelable(UserEntity.class.getClassLoader());
        // readValue returns Object, so each boxed field is cast; each cast holds only while the
        // writer puts a value of the same boxed type at this position.
        commentid = (Long) in.readValue(Long.class.getClassLoader());
        userid = (Integer) in.readValue(Integer.class.getClassLoader());
        touserid = (Integer) in.readValue(Integer.class.getClassLoader());
        dings = (Long) in.readValue(Long.class.getClassLoader());
        createtime = (Long) in.readValue(Long.class.getClassLoader());
        myding = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Framework entry point for unparcelling; newArray yields an array of nulls.
     */
    public static final Creator<OralComment> CREATOR = new Creator<OralComment>() {
        @Override
        public OralComment createFromParcel(Parcel in) {
            return new OralComment(in);
        }

        @Override
        public OralComment[] newArray(int size) {
            return new OralComment[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 means no file descriptors are among the written values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout is ten values; adding a field means adding it at the same position in the
        // Parcel constructor.
        dest.writeLong(thingid);
        dest.writeString(content);
        // writeParcelable writes the class name before the object, so a null user is recorded as
        // null and restored as null.
        dest.writeParcelable(user, flags);
        dest.writeParcelable(touser, flags);
        // writeValue tags each value with its type, which is what lets a null commentid survive
        // the round trip.
        dest.writeValue(commentid);
        dest.writeValue(userid);
        dest.writeValue(touserid);
        dest.writeValue(dings);
        dest.writeValue(createtime);
        dest.writeValue(myding);
    }
}
