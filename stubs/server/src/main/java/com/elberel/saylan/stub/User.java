package com.elberel.saylan.stub;

import com.google.gson.JsonObject;

/**
 * One account as the stand-in keeps it in memory. toJson() gives the fields that the app's
 * model/user classes (UserEntity, UserDetail, UserDetailEntity, UserInfo) read.
 */
public class User {
    int userid;
    String mobile;          // with country prefix, as the app sends it: "86" + 11 digits or "1" + 10 digits
    String password;        // lowercase hex md5, as the app sends it
    String username;
    int gender;             // 2 = male, 4 = female (Register4Fragment)
    int studylevel;         // > 0: a student
    int teachlevel;         // > 0: a (native) teacher
    boolean pending;        // a teacher whose audio introduction is not approved yet
    boolean frobid;
    String honor;
    String email;
    String motherlan;
    String introfileid;
    int introseconds;
    int noticerule = 16777215; // every notice switched on
    int balance;
    int oraltime;
    short regtype = 1;      // registered by SMS
    long createtime;
    long updatetime;

    String user36id() {
        return Long.toString(userid, 36);
    }

    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("userid", userid);
        o.addProperty("user36id", user36id());
        o.addProperty("username", username);
        o.addProperty("mobile", mobile);
        o.addProperty("email", email);
        o.addProperty("gender", gender);
        o.addProperty("male", gender == 2);
        o.addProperty("studylevel", studylevel);
        o.addProperty("teachlevel", teachlevel);
        o.addProperty("study", studylevel > 0);
        o.addProperty("teach", teachlevel > 0);
        o.addProperty("pending", pending);
        o.addProperty("frobid", frobid);
        o.addProperty("normal", !frobid);
        o.addProperty("test", false);
        o.addProperty("em", email != null);
        o.addProperty("mb", mobile != null);
        o.addProperty("wx", false); // WeChat and QQ sign-in never go through (the ShareSDK stand-in)
        o.addProperty("qq", false);
        o.addProperty("honor", honor);
        o.addProperty("motherlan", motherlan);
        o.addProperty("introfileid", introfileid);
        o.addProperty("introseconds", introseconds);
        o.addProperty("noticerule", noticerule);
        o.addProperty("balance", balance);
        o.addProperty("oraltime", oraltime);
        o.addProperty("regtype", regtype);
        o.addProperty("createtime", createtime);
        o.addProperty("updatetime", updatetime);
        // UserEntity and UserDetail read infotime into an Integer, so it is sent in seconds.
        o.addProperty("infotime", (int) (updatetime / 1000));
        o.addProperty("newuser", false);
        o.addProperty("new", false);
        return o;
    }
}
