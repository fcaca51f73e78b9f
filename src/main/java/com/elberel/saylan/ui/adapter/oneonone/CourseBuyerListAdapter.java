/*
 * Shows one UserDetailEntity per row: the avatar from user36id, the username and the purchase
 * time.
 */
package com.elberel.saylan.ui.adapter.oneonone;

import android.content.Context;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.DateUtil;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.model.user.UserDetailEntity;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;
import com.elberel.saylan.ui.widget.RoundImageView;

import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * Students who bought a course: avatar, name and the day they bought it.
 */
public class CourseBuyerListAdapter extends CommonAdapter<UserDetailEntity> {

    public CourseBuyerListAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindData(int position, ViewHolder holder) {
        RoundImageView riv_profile = holder.getView(R.id.riv_profile);
        TextView tv_username = holder.getView(R.id.tv_username);
        TextView tv_buy_time = holder.getView(R.id.tv_buy_time);
        UserDetailEntity buyer = mDatas.get(position);

        // Avatars use the same /dir/face/ path as the other lists, with user36id as it is.
        ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + buyer.user36id, riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());
        tv_username.setText(buyer.username);
        // A buytime of zero or less leaves the field empty; a positive one is formatted with
        // DateUtil.timeFormat.
        tv_buy_time.setText(buyer.buytime > 0 ? DateUtil.timeStampToFormatString(buyer.buytime, DateUtil.timeFormat) : "");
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_course_buyer;
    }
}
