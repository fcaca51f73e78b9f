/*
 * Updates the stored notice record named by the noticeid extra, then launches the Intent carried
 * in the realIntent extra. Each broadcast opens its own writable database through a new
 * DataBaseHelper and closes both when done.
 */
package com.elberel.saylan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.DataBaseHelper;
import com.elberel.saylan.common.utils.DataBaseUtil;

/**
 * @ClassName: UpdateStatusReceiver
 * @Description: 修改点击推送后数据库里的推送信息状态；
 */
public class UpdateStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        AppLogger.i("onrecive");
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        SQLiteDatabase sqLiteDatabase = dataBaseHelper.getWritableDatabase();

        // A broadcast without a noticeid extra passes 0 to the update.
        long noticeid = intent.getLongExtra("noticeid", 0L);
        DataBaseUtil.updateNoticeRecordStatusByNoticeid(sqLiteDatabase, noticeid);
        Intent realIntent = intent.getParcelableExtra("realIntent");
        context.startActivity(realIntent);


        // The database is closed before the helper that opened it.
        sqLiteDatabase.close();
        dataBaseHelper.close();
    }

}
