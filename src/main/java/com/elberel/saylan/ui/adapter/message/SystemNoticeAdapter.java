package com.elberel.saylan.ui.adapter.message;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.DataBaseUtil;
import com.elberel.saylan.common.utils.DateUtil;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.message.NoticeRecord;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;
import com.elberel.saylan.ui.widget.RoundImageView;

import java.util.Date;
import java.util.List;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * System notices loaded from the server: sender avatar, message, time and an unread mark. The read
 * state lives only in the local NoticeRecord table, so the activity hands over its open database.
 */
public class SystemNoticeAdapter extends CommonAdapter<NoticeRecord> {

    /**
     * The activity's writable database; it is opened and closed by the activity.
     */
    public SQLiteDatabase db;

    public SystemNoticeAdapter(Context context, List<NoticeRecord> datas) {
        super(context, datas);
    }

    @Override
    public void bindData(int position, ViewHolder holder) {
        RoundImageView riv_profile = holder.getView(R.id.riv_profile);
        TextView tv_notice_content = holder.getView(R.id.tv_notice_content);
        TextView tv_notice_time = holder.getView(R.id.tv_notice_time);
        View v_unread = holder.getView(R.id.v_unread);
        NoticeRecord noticeRecord = mDatas.get(position);

        ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + StringUtil.get36idFromId(noticeRecord.getSendid()), riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());
        tv_notice_content.setText(noticeRecord.getMessage());
        tv_notice_time.setText(DateUtil.getTimestampString(new Date(noticeRecord.getCreatetime())));

        // A tapped notice is already marked read in memory; otherwise the local table decides,
        // and a notice it does not hold counts as read.
        short status = noticeRecord.getStatus();
        // The table is read only for notices not yet read in memory, and only while the activity
        // keeps the database open. Otherwise the in-memory status stands.
        if (status != NoticeRecord.STATUS_READED && db != null && db.isOpen()) {
            status = DataBaseUtil.getNoticeRecordstatus(db, noticeRecord.getNoticeid());
        }
        // Only STATUS_UNREAD shows the mark. INVISIBLE keeps the row's layout unchanged.
        v_unread.setVisibility(status == NoticeRecord.STATUS_UNREAD ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_system_notice;
    }
}
