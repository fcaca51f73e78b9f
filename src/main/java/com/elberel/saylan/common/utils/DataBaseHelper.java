/*
 * Opens the local "talk" SQLite database. On first creation it builds three tables: NoticeRecord
 * for server notices keyed by noticeid, message for chat entries keyed by chat36id, and
 * messageself for the user's own sent voice files keyed by createtime.
 */
package com.elberel.saylan.common.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天数据库
 */

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper calls onUpgrade when this number is higher than the stored one, and that
     * method is empty here.
     */
    public static final int VERSION = 1;
    public final static String BASE_NAME = "talk";

    //消息
    private static final String CREATR_NOTICE_RECORD = "CREATE TABLE NoticeRecord (\n" +
            "    noticeid   INTEGER PRIMARY KEY,\n" +
            "    sendid     INTEGER,\n" +
            "    receiveid  INTEGER,\n" +
            "    eventid    INTEGER,\n" +
            "    status     INTEGER,\n" +
            "    actionid   INTEGER,\n" +
            "    attachid   INTEGER,\n" +
            "    extvalue   INTEGER,\n" +
            "    message    TEXT,\n" +
            "    expiretime INTEGER,\n" +
            "    createtime INTEGER\n" +
            ");";


    //消息
    public static final String CREATR_CHAT_MESSAGE = "CREATE TABLE message (\n" +
            "    sendid     INTEGER,\n" +
            "    createtime INTEGER,\n" +
            "    seconds    INTEGER,\n" +
            "    receiveid  INTEGER,\n" +
            "    status     INTEGER,\n" +
            "    chat36id   TEXT    PRIMARY KEY\n" +
            ");";


    /**
     * createtime is the primary key, so a second row with the same millisecond is rejected on
     * insert.
     */
    public static final String CREATR_CHAT_MESSAGESELF = "CREATE TABLE messageself (\n" +
            "    createtime INTEGER PRIMARY KEY,\n" +
            "    seconds    INTEGER,\n" +
            "    filePath   TEXT,\n" +
            "    receiveid  INTEGER\n" +
            ");";

    public DataBaseHelper(Context context) {
        super(context, BASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //如果是第一次安装应用则创建下面的表
        db.execSQL(CREATR_NOTICE_RECORD);
        // onCreate runs only when the database file does not exist yet, so these tables are never
        // added to an existing database.
        db.execSQL(CREATR_CHAT_MESSAGE);
        db.execSQL(CREATR_CHAT_MESSAGESELF);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
