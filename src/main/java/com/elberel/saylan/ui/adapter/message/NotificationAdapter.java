package com.elberel.saylan.ui.adapter.message;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.DateUtil;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.message.ChatRecord;
import com.elberel.saylan.model.user.UserDetailEntity;
import com.elberel.saylan.netbusiness.OneononeNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;
import com.elberel.saylan.ui.widget.RoundImageView;

import java.util.Date;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * Chat conversations in the message centre, one per other user: avatar, name, time of the latest
 * message and the unread count. The local table only holds user ids, so each name is fetched once
 * from the server and kept here; the activity passes the shown name on to the chat screen.
 */
public class NotificationAdapter extends CommonAdapter<ChatRecord> {

    /**
     * Names by user id; an entry holding null means the request is under way.
     */
    private SparseArray<String> userNames = new SparseArray<>();

    public NotificationAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindData(int position, ViewHolder holder) {
        RoundImageView riv_profile = holder.getView(R.id.riv_profile);
        TextView tv_notice_name = holder.getView(R.id.tv_notice_name);
        TextView tv_notice_time = holder.getView(R.id.tv_notice_time);
        TextView tv_notice_numbers = holder.getView(R.id.tv_notice_numbers);
        ChatRecord chatRecord = mDatas.get(position);
        int userID = chatRecord.getUserID();

        ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + StringUtil.get36idFromId(userID), riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());

        // indexOfKey tells "never asked" apart from "asked, answer pending" (stored as null), so
        // each user id has at most one request running, however often rows bind.
        if (userNames.indexOfKey(userID) < 0) {
            requestUserName(userID);
        }
        String name = userNames.get(userID);
        // The name stays empty until the answer arrives.
        tv_notice_name.setText(name != null ? name : "");

        if (chatRecord.getCreateTime() != 0) {
            tv_notice_time.setVisibility(View.VISIBLE);
            tv_notice_time.setText(DateUtil.getTimestampString(new Date(chatRecord.getCreateTime())));
        } else {
            // INVISIBLE keeps the row's layout the same whether or not a time is shown.
            tv_notice_time.setVisibility(View.INVISIBLE);
        }

        // count holds the messages still at status 20 (unread).
        if (chatRecord.getCount() > 0) {
            tv_notice_numbers.setVisibility(View.VISIBLE);
            tv_notice_numbers.setText(chatRecord.getCount() + "");
        } else {
            // Hidden when there are no unread messages.
            tv_notice_numbers.setVisibility(View.INVISIBLE);
        }
    }

    private void requestUserName(final int userID) {
        // The placeholder goes in before the request, so binds that happen while it runs do not
        // start another one.
        userNames.put(userID, null);
        OneononeNetManager.requestUserDetail(mContext, StringUtil.get36idFromId(userID), new ResponseHandler<UserDetailEntity>() {
            @Override
            public void onSuccess(UserDetailEntity data, HeaderException e) {
                if (e == null && data != null) {
                    userNames.put(userID, data.username);
                    // Rebinds all rows, so every row of this user shows the name.
                    notifyDataSetChanged();
                } else {
                    // Forget the attempt so the next bind asks again.
                    userNames.delete(userID);
                }
            }

            @Override
            public void onFailue() {
                // The entry is dropped here too, but nothing rebinds, so the retry waits for the
                // next bind.
                userNames.delete(userID);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_notification_chat;
    }
}
