/*
 * Holds a basic user record and fills it either from a JSON object through fromJson or from an
 * Android Parcel. fromJson reads 19 keys with the strict getters of org.json, stopping at the
 * first missing or mistyped key. The parcel carries only honor, user36id, username and oraltime.
 * Every other field is null or default after a parcel round trip, and fromJson never sets oraltime
 * or newuser.
 */
package com.elberel.saylan.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEntity implements Parcelable {
    public Boolean em;
    public Boolean frobid;
    public Integer gender;
    public String honor;
    public Integer infotime;
    public Boolean male;
    public Boolean mb;
    public Boolean normal;
    public Boolean pending;
    public Boolean qq;
    public Boolean study;
    public Integer studylevel;
    public Boolean teach;
    public Integer teachlevel;
    public Boolean test;
    public String user36id;
    public Integer userid;
    public String username;
    public int oraltime;
    public boolean newuser;
    public Boolean wx;

    public UserEntity() {
    }

    /**
     * Reads the four parcelled fields in the same order writeToParcel writes them.
     */
    protected UserEntity(Parcel in) {
        honor = in.readString();
        user36id = in.readString();
        username = in.readString();
        oraltime = in.readInt();
    }

    /**
     * Returns false only for a null argument. Fields are assigned in the listed order, so when a
     * key fails, the fields before it keep their new values and the rest keep whatever they held.
     */
    public boolean fromJson(JSONObject jsonObject) {
        if (jsonObject != null) {

            // Each getter throws JSONException on a missing key or a value that cannot be
            // converted. The catch only prints it, so the failure never reaches the caller.
            try {
                em = jsonObject.getBoolean("em");
                frobid =jsonObject.getBoolean("frobid");
                gender = jsonObject.getInt("gender");
                honor =jsonObject.getString("honor");
                infotime=jsonObject.getInt("infotime");
                male = jsonObject.getBoolean("male");
                mb =jsonObject.getBoolean("mb");
                normal = jsonObject.getBoolean("normal");
                pending = jsonObject.getBoolean("pending");
                qq = jsonObject.getBoolean("qq");
                study = jsonObject.getBoolean("study");
                studylevel = jsonObject.getInt("studylevel");
                teach = jsonObject.getBoolean("teach");
                teachlevel = jsonObject.getInt("teachlevel");
                test = jsonObject.getBoolean("test");
                user36id = jsonObject.getString("user36id");
                userid = jsonObject.getInt("userid");
                username = jsonObject.getString("username");
                wx = jsonObject.getBoolean("wx");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached even after a caught JSONException, so true does not mean every field was
            // read.
            return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: honor, user36id, username, then oraltime as an
        // int.
        dest.writeString(honor);
        dest.writeString(user36id);
        dest.writeString(username);
        dest.writeInt(oraltime);
    }

    public static final Creator<UserEntity> CREATOR = new Creator<UserEntity>() {
        @Override
        public UserEntity createFromParcel(Parcel in) {
            return new UserEntity(in);
        }

        @Override
        public UserEntity[] newArray(int size) {
            return new UserEntity[size];
        }
    };

}
