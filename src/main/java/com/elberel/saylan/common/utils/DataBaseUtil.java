/*
 * Static helpers that read and write the tables created by DataBaseHelper, each using an open
 * SQLiteDatabase from the caller. Notice rows with eventid 20010 are chat notices.
 * getListChatRecord groups them by sender and receiver, anlyseChatCursor reduces each pair to the
 * other user's ID, and setChatRecord fills one ChatRecord per peer with its latest time, attach
 * IDs and unread count. Other methods test or set a notice's read status, find the noticeid at the
 * newest createtime, and insert rows into message, messageself and NoticeRecord.
 */
package com.elberel.saylan.common.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elberel.saylan.model.message.ChatRecord;
import com.elberel.saylan.model.message.Message;
import com.elberel.saylan.model.message.MessageSelf;
import com.elberel.saylan.model.message.NoticeRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 数据库操作Util类
 */

public class DataBaseUtil {
    public static boolean isChatUpdate = false;

    //设置聊天消息记录的内容
    public static void setChatRecord(SQLiteDatabase db, int userID, ChatRecord chatRecord) {
        // eventid 20010 为聊天消息
        Cursor chat_message = db.query("NoticeRecord", new String[]{"createtime",
                        "status", "attachid"}, "(sendid=? or receiveid=?) and eventid=?",
                new String[]{"" + userID, "" + userID, "20010"}, null, null,
                "createtime ASC");
        // The record's own list is reused. Clearing it keeps repeated calls on the same ChatRecord
        // from piling up old attach IDs.
        List<Long> attachids = chatRecord.getAttachids();
        //在调用此方法前将之前的attachids清空
        attachids.clear();
        chatRecord.setUserID(userID);
        int count = 0;
        if (chat_message != null) {
            while (chat_message.moveToNext()) {
                // Rows are sorted by createtime ascending, so the last row holds the newest time.
                // For times 100, 200 and 300 the record gets 300. With no rows, createTime is left
                // as it was, the count is 0 and attachids is empty.
                if (chat_message.isLast()) {
                    long createtime = chat_message.getLong(chat_message.getColumnIndex("createtime"));
                    chatRecord.setCreateTime(createtime);
                }
                long attachid = chat_message.getLong(chat_message.getColumnIndex("attachid"));
                attachids.add(attachid);
                // status 20 为未读
                if (chat_message.getShort(chat_message.getColumnIndex("status"))
                        == NoticeRecord.STATUS_UNREAD) {
                    count++;
                }
            }
            chat_message.close();
        }
        chatRecord.setCount(count);
    }

    //查询数据库中存储的最大时间戳 noticeid
    public static long getNoticeRecordHistory(SQLiteDatabase db) {
        long noticeID = 0;
        // With no GROUP BY, SQLite returns one row, and the bare noticeid column comes from the
        // row holding the largest createtime. An empty table gives a NULL row, which reads as 0.
        Cursor cursor = db.query("NoticeRecord", new String[]{"noticeid", "Max(createtime)"}, null,
                null, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            noticeID = cursor.getLong(cursor.getColumnIndex("noticeid"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return noticeID;
    }

    //查询NoticeRecord表中是否存在该消息
    public static boolean isHaveNoticeRecord(SQLiteDatabase db, long noticeid) {
        boolean flag = false;
        // The full row is fetched, but only whether any row exists is used.
        Cursor cursor = db.query("NoticeRecord", null, "noticeid=?", new String[]{"" + noticeid},
                null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            flag = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return flag;
    }

    //查询NoticeRecord表中某条消息的status
    public static short getNoticeRecordstatus(SQLiteDatabase db, long noticeid) {
        // 默认 60 为已读
        short status = NoticeRecord.STATUS_READED;
        // If no row matches, STATUS_READED is returned, so a missing notice counts as read.
        Cursor cursor = db.query("NoticeRecord", null, "noticeid=?", new String[]{"" + noticeid},
                null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            status = cursor.getShort(cursor.getColumnIndex("status"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return status;
    }

    //查询groupByUserID的所有聊天记录,消息类型为聊天(20010)
    public static List<ChatRecord> getListChatRecord(SQLiteDatabase db) {
        List<ChatRecord> list_record = new ArrayList<>();
        // Each sender and receiver pair becomes its own group, so both directions of one
        // conversation arrive as separate rows until anlyseChatCursor merges them.
        Cursor cursor_chat_message = db.query("NoticeRecord", new String[]{"sendid", "receiveid",
                        "Max(createtime)"}, "eventid=?",
                new String[]{"20010"}, "sendid,receiveid", null, null);
        anlyseChatCursor(db, cursor_chat_message, list_record);
        return list_record;
    }

    //查询是否有新的通知消息
    public static Boolean isHaveNewNotification(SQLiteDatabase db) {
        boolean flag = false;
        // Matches any unread row (status 20) of any event type, not only chat notices.
        Cursor cursor = db.query("NoticeRecord", null, "status=?", new String[]{"20"}, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            flag = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return flag;
    }

    //分析聊天记录数据
    private static void anlyseChatCursor(SQLiteDatabase db, Cursor cursor_chat_message,
                                         List<ChatRecord> list_record) {
        if (cursor_chat_message != null) {
            int otherUserID;
            HashSet<Integer> set = new HashSet<>();
            while (cursor_chat_message.moveToNext()) {
                // Indexes 0 and 1 follow the projection order: sendid, then receiveid.
                int sendid = cursor_chat_message.getInt(0);
                int receiveid = cursor_chat_message.getInt(1);
                // The peer is whichever side is not the logged-in user. For user 5, rows (5,9) and
                // (9,5) both give 9, and the set keeps just one entry.
                if (sendid == (int) SPUtil.getInstance().getIntValueByKey("USERID")) {
                    otherUserID = receiveid;
                } else {
                    otherUserID = sendid;
                }
                set.add(otherUserID);
            }
            Iterator<Integer> iterator = set.iterator();
            while (iterator.hasNext()) {
                // HashSet order is unspecified, so the list is not sorted by time. Each peer also
                // costs one extra query in setChatRecord.
                ChatRecord chatRecord = new ChatRecord();
                otherUserID = iterator.next();
                setChatRecord(db, otherUserID, chatRecord);
                list_record.add(chatRecord);
            }
            cursor_chat_message.close();
        }
    }

    //更新消息发送成功
    public static void updateMessageStatus(SQLiteDatabase db, String chat36id) {
        ContentValues contentvalues = new ContentValues();
        // Status 1 marks a chat message as sent.
        contentvalues.put("status", 1);
        db.update("message", contentvalues, "chat36id=?", new String[]{chat36id});
    }

    //更新NoticeRecord表的status字段为已读
    public static void updateNoticeRecordStatusByNoticeid(SQLiteDatabase db, Long noticeid) {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("status", NoticeRecord.STATUS_READED);
        db.update("NoticeRecord", contentvalues, "noticeid=?", new String[]{"" + noticeid});
    }

    //   更新NoticeRecord表的status字段为已读
    public static void updateNoticeRecordStatus(SQLiteDatabase db, Long attachid) {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("status", NoticeRecord.STATUS_READED);
        // This marks every notice with this attachid as read, which may be more than one row.
        db.update("NoticeRecord", contentvalues, "attachid=?", new String[]{"" + attachid});
    }

    //存储聊天消息
    public static void saveMessage(SQLiteDatabase db, Message message) {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("sendid", message.getSendid());
        contentvalues.put("createtime", message.getCreatetime());
        contentvalues.put("seconds", message.getSeconds());
        contentvalues.put("receiveid", message.getReceiveid());
        contentvalues.put("status", message.getStatus());
        contentvalues.put("chat36id", message.getChat36id());
        // chat36id is the primary key, so inserting a duplicate fails and insert returns -1.
        db.insert("message", null, contentvalues);
    }

    //存储自己发送的聊天文件
    public static void saveMessageSelf(SQLiteDatabase db, MessageSelf message) {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("createtime", message.getCreatetime());
        contentvalues.put("seconds", message.getSeconds());
        contentvalues.put("receiveid", message.getReceiveid());
        contentvalues.put("filePath", message.getFilePath());
        db.insert("messageself", null, contentvalues);
    }

    //存储新消息记录
    public static long saveNoticeRecord(SQLiteDatabase db, NoticeRecord noticeRecord) {
        long num = -1;
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("noticeid", noticeRecord.getNoticeid());
        contentvalues.put("sendid", noticeRecord.getSendid());
        contentvalues.put("receiveid", noticeRecord.getReceiveid());
        contentvalues.put("eventid", noticeRecord.getEventid());
        contentvalues.put("status", noticeRecord.getStatus());
        contentvalues.put("actionid", noticeRecord.getActionid());
        contentvalues.put("attachid", noticeRecord.getAttachid());
        contentvalues.put("extvalue", noticeRecord.getExtvalue());
        contentvalues.put("message", noticeRecord.getMessage());
        contentvalues.put("expiretime", noticeRecord.getExpiretime());
        // createtime records when the row is stored locally and ignores any time held in the
        // NoticeRecord object.
        contentvalues.put("createtime", System.currentTimeMillis());
        // A closed database is skipped and -1 is returned. An insert with an existing noticeid
        // also fails with -1 because it is the primary key.
        if (db.isOpen()) {
            num = db.insert("NoticeRecord", null, contentvalues);
        }
        return num;
    }
}
