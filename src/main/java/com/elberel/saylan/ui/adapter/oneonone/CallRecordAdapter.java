/*
 * Shows one OtoTalkEntity per row: the other user's avatar and name when userDetail is present,
 * the start time and the call length as minutes and seconds.
 */
package com.elberel.saylan.ui.adapter.oneonone;

import android.content.Context;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.DateUtil;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.model.oto.OtoTalkEntity;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;
import com.elberel.saylan.ui.widget.RoundImageView;

import java.util.Locale;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * Call history: the other user's avatar and name, when the call started and how long it lasted.
 * A tap is handled by the activity (opens the user's page).
 */
public class CallRecordAdapter extends CommonAdapter<OtoTalkEntity> {

    public CallRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindData(int position, ViewHolder holder) {
        RoundImageView riv_profile = holder.getView(R.id.riv_profile);
        TextView tv_username = holder.getView(R.id.tv_username);
        TextView tv_call_time = holder.getView(R.id.tv_call_time);
        TextView tv_call_duration = holder.getView(R.id.tv_call_duration);
        OtoTalkEntity talkEntity = mDatas.get(position);

        // Without userDetail the row falls back to the default portrait and an empty name, which
        // also clears what a recycled row showed.
        if (talkEntity.userDetail != null) {
            // user36id goes into the /dir/face/ path as it is, with no id conversion.
            ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + talkEntity.userDetail.user36id, riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());
            tv_username.setText(talkEntity.userDetail.username);
        } else {
            riv_profile.setImageResource(R.mipmap.icon_default_portrait);
            tv_username.setText("");
        }
        // startime is formatted by DateUtil with a year/month/day hour:minute pattern.
        tv_call_time.setText(DateUtil.timeStampToFormatString(talkEntity.startime, "yyyy/MM/dd HH:mm"));
        // duration is in seconds, shown as mm:ss, e.g. 125 gives "02:05".
        tv_call_duration.setText(String.format(Locale.getDefault(), "%02d:%02d", talkEntity.duration / 60, talkEntity.duration % 60));
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_call_record;
    }
}
