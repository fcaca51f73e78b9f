/*
 * Parcelable copy of a course's fields, so one course can travel inside an Android Parcel.
 * writeToParcel writes the fields, and the protected Parcel constructor reads them back in exactly
 * the same order and with the same primitive widths. CREATOR is the hook the platform uses to call
 * that constructor. Unlike CourseRecord, the counters and reply IDs here are ints, and a string
 * user36id sits beside userid.
 */
package com.elberel.saylan.model.minicourse;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseRecordEntity implements Parcelable {
    public int categoryid;//  分类
    public long courseid;//  课程ID
    public long createtime;//  创建时间
    public int display;//  显示ID/排序
    public String fileid;//  音频
    public int grade;//  分级(级别)
    public int hometop;//  首页头条 0=普通，1=头条，9=创播精选
    public int hots;//  人气
    public String intro;//  介绍
    public int lauds;//  点赞
    public int mylaud;//  我的点赞
    public int mypressmarks;//  我的看点
    public int myreply;//  我的回复
    public int plays;//  播放
    public String poster;//  海报
    public int replyid1;//  精彩分享ID
    public int replyid2;//  精彩分享ID
    public int replyid3;//  精彩分享ID
    public int replys;//  回复
    public int replyscore1;//  评分
    public int replyscore2;//  评分
    public int replyscore3;//  评分
    public int seconds;//  时长(秒)
    public int status;//  状态'-1=未通过审核','0=待审核','1=有效'
    public String title;//  标题
    public String user36id;//  老师ID
    public int userid;//  老师ID

    /**
     * Reads must mirror writeToParcel one for one: adding, removing or reordering a field on only
     * one side shifts every later read and corrupts the object.
     */
    protected CourseRecordEntity(Parcel in) {
        categoryid = in.readInt();
        courseid = in.readLong();
        createtime = in.readLong();
        display = in.readInt();
        // readString gives null when null was written, so fileid, intro, poster, title and
        // user36id can be null after unparcelling.
        fileid = in.readString();
        grade = in.readInt();
        hometop = in.readInt();
        hots = in.readInt();
        intro = in.readString();
        lauds = in.readInt();
        mylaud = in.readInt();
        mypressmarks = in.readInt();
        myreply = in.readInt();
        plays = in.readInt();
        poster = in.readString();
        replyid1 = in.readInt();
        replyid2 = in.readInt();
        replyid3 = in.readInt();
        replys = in.readInt();
        replyscore1 = in.readInt();
        replyscore2 = in.readInt();
        replyscore3 = in.readInt();
        seconds = in.readInt();
        status = in.readInt();
        title = in.readString();
        user36id = in.readString();
        userid = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two longs, courseid and createtime, must stay writeLong here and readLong in the
        // constructor; mixing widths misaligns the rest of the stream.
        dest.writeInt(categoryid);
        dest.writeLong(courseid);
        dest.writeLong(createtime);
        dest.writeInt(display);
        dest.writeString(fileid);
        dest.writeInt(grade);
        dest.writeInt(hometop);
        dest.writeInt(hots);
        dest.writeString(intro);
        dest.writeInt(lauds);
        dest.writeInt(mylaud);
        dest.writeInt(mypressmarks);
        dest.writeInt(myreply);
        dest.writeInt(plays);
        dest.writeString(poster);
        dest.writeInt(replyid1);
        dest.writeInt(replyid2);
        dest.writeInt(replyid3);
        dest.writeInt(replys);
        dest.writeInt(replyscore1);
        dest.writeInt(replyscore2);
        dest.writeInt(replyscore3);
        dest.writeInt(seconds);
        dest.writeInt(status);
        dest.writeString(title);
        dest.writeString(user36id);
        dest.writeInt(userid);
    }

    /**
     * The platform finds this public static CREATOR field by name and uses it to rebuild single
     * instances and arrays.
     */
    public static final Creator<CourseRecordEntity> CREATOR = new Creator<CourseRecordEntity>() {
        @Override
        public CourseRecordEntity createFromParcel(Parcel in) {
            return new CourseRecordEntity(in);
        }

        @Override
        public CourseRecordEntity[] newArray(int size) {
            return new CourseRecordEntity[size];
        }
    };
}
