/*
 * Describes one teacher category with its titles, posters, counters and flags, plus a nested list
 * of themes that each carry their own teacher records. Only the twelve flat category fields cross
 * a Parcel: writeToParcel emits them and the Parcel constructor reads them back in the same order,
 * while themes is left out. ThemesEntity and TeachersEntity are plain holders with public fields
 * and no Parcel support.
 */
package com.elberel.saylan.model.oto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 1V1教师分类
 */

public class OralCategoryEntity implements Parcelable{
    public int categoryid;
    public long createtime;
    public int display;
    public String entitle;
    public String intro;
    public String miniposter;
    public String poster;
    public int status;
    public int topcatid;
    public String toporalids;
    public int uses;
    public String zhtitle;

    /**
     * Not carried through a Parcel, so after createFromParcel this stays null.
     */
    public List<ThemesEntity> themes;

    /**
     * This is the only constructor, so code outside the package or a subclass obtains instances
     * through CREATOR. It reads the twelve fields in exactly the order writeToParcel writes them.
     * Swapping two reads of the same type would silently mix values, and swapping an int read with
     * a long read would shift every later field.
     */
    protected OralCategoryEntity(Parcel in) {
        categoryid = in.readInt();
        createtime = in.readLong();
        display = in.readInt();
        entitle = in.readString();
        intro = in.readString();
        miniposter = in.readString();
        poster = in.readString();
        status = in.readInt();
        topcatid = in.readInt();
        toporalids = in.readString();
        uses = in.readInt();
        zhtitle = in.readString();
    }

    public static final Creator<OralCategoryEntity> CREATOR = new Creator<OralCategoryEntity>() {
        @Override
        public OralCategoryEntity createFromParcel(Parcel in) {
            return new OralCategoryEntity(in);
        }

        @Override
        public OralCategoryEntity[] newArray(int size) {
            return new OralCategoryEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors the Parcel constructor, and this write order is the stored format, so any added
     * field must be written and read at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.categoryid);
        dest.writeLong(this.createtime);
        dest.writeInt(this.display);
        dest.writeString(this.entitle);
        dest.writeString(this.intro);
        dest.writeString(this.miniposter);
        dest.writeString(this.poster);
        dest.writeInt(this.status);
        dest.writeInt(this.topcatid);
        dest.writeString(this.toporalids);
        dest.writeInt(this.uses);
        dest.writeString(this.zhtitle);
    }

    /**
     * Theme entry holding display and usage fields plus its own list of teacher records; it has no
     * Parcel support of its own.
     */
    public static class ThemesEntity {
        public int categoryid;
        public int display;
        public int grade;
        public String intro;
        public int mythemeuses;
        public String poster;
        public int status;
        public String tips;
        public String title;
        public int themeid;
        public int uses;
        public List<TeachersEntity> teachers;

        public static class TeachersEntity {
            public String email;
            public int exRate;
            public String honor;
            public long infotime;
            public String introfileid;
            public String motherlan;
            public String mobile;
            public String user36id;
            public int balance;
            public int buytime;
            public int courselauds;
            public int gender;
            public int noticerule;
            public int onlinestatus;
            public int oraltime;
            public int regionid;
            public int score;
            public int studylevel;
            public int studyorals;
            public int studyreplys;
            public int studyreplyseconds;
            public int talkhours;
            public int teachcourses;
            public int teachcoursesecondes;
            public int teachlauds;
            public int teachlevel;
            public int teachorals;
            public int userid;
            public String username;
            public String wxunionid;
            public int introseconds;
            public boolean em;
            public boolean frobid;
            public boolean male;
            public boolean mb;
            public boolean newuser;
            public boolean normal;
            public boolean pending;
            public boolean qq;
            public boolean study;
            public boolean teach;
            public boolean test;
            public boolean wx;
        }
    }
}
