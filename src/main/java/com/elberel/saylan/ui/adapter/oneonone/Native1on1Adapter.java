/*
 * Binds each UserDetailEntity into a row of item_native_oneonone_adapter. The row shows an avatar,
 * a coloured status tag, the user name, a school name and total talk time in hours. bindData reads
 * the entry at position from the inherited mDatas and fetches each view by id through the
 * ViewHolder. getLayoutId names the row layout.
 */
package com.elberel.saylan.ui.adapter.oneonone;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.user.UserDetailEntity;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;
import com.elberel.saylan.ui.widget.RoundImageView;

import java.util.List;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class Native1on1Adapter extends CommonAdapter<UserDetailEntity>{
    public Native1on1Adapter(Context context) {
        super(context);
    }

    public Native1on1Adapter(Context context, List<UserDetailEntity> datas) {
        super(context, datas);
    }

    @Override
    public void bindData(int position, ViewHolder holder) {
        RoundImageView riv_profile = holder.getView(R.id.riv_profile);
        // Unlike the course adapters, the avatar path appends user36id directly, with no
        // conversion through StringUtil.get36idFromId.
        final String profileId = Url_Base + "/dir/face/" + mDatas.get(position).user36id;
        ImageLoaderUtil.displayImage(profileId, riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());

        TextView tv_status = holder.getView(R.id.tv_status);
        // onlinestatus 10 gives a green tag and 20 a grey one. Any other value, including 0, falls
        // through to the red third tag, so every entry sets both colour and text.
        int onlinestatus = mDatas.get(position).onlinestatus;
        if(onlinestatus == 10){
            tv_status.setTextColor(Color.parseColor("#00d651"));
            tv_status.setText("[在线]");
        }else if (onlinestatus == 20){
            tv_status.setTextColor(Color.parseColor("#cccccc"));
            tv_status.setText("[离线]");
        }else {
            tv_status.setTextColor(Color.parseColor("#ff4949"));
            tv_status.setText("[通话中]");
        }

        TextView tv_username = holder.getView(R.id.tv_username);
        tv_username.setText(mDatas.get(position).username);

        TextView tv_school_name = holder.getView(R.id.tv_school_name);
        // The school name is derived from honor by StringUtil.getSchoolName rather than read from
        // a field.
        tv_school_name.setText(StringUtil.getSchoolName(mDatas.get(position).honor));

        TextView tv_duration_total = holder.getView(R.id.tv_duration_total);
        // talkhours is cast to double before dividing by 3600 and printed with one decimal: 5400
        // gives 1.5 and 100 gives 0.0. String.format uses the default locale, so the decimal
        // separator can be a comma.
        tv_duration_total.setText(String.format("%.1f",(double)mDatas.get(position).talkhours/3600)+"小时");
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_native_oneonone_adapter;
    }
}
