/*
 * Binds each purchased one-on-one course record into a row of item_native_course_adapter. The row
 * shows the student's avatar, the course's enname, the teacher's name, the last-update time and a
 * status badge. bindData reads the entry at position from the mDatas list inherited from
 * CommonAdapter and fetches each view by id through the ViewHolder. getLayoutId supplies the row
 * layout id to CommonAdapter.
 */
package com.elberel.saylan.ui.adapter.oneonone;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.DateUtil;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.oto.OtocoursePurchaseEntity;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;
import com.elberel.saylan.ui.widget.RoundImageView;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class FirstPageCourseAdapter extends CommonAdapter<OtocoursePurchaseEntity> {

    public FirstPageCourseAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindData(int position, ViewHolder holder) {
        RoundImageView riv_profile = holder.getView(R.id.riv_profile);
        TextView tv_course_title = holder.getView(R.id.tv_course_title);
        TextView tv_username = holder.getView(R.id.tv_username);
        ImageView iv_course_status = holder.getView(R.id.iv_course_status);
        TextView tv_course_day = holder.getView(R.id.tv_course_day);
        // The avatar URL is built from the student id (stuid), converted by
        // StringUtil.get36idFromId and appended to Url_Base plus /dir/face/. So the picture is the
        // student's, even though the row's name text is teachername.
        final String profileId = Url_Base + "/dir/face/" + StringUtil.get36idFromId(mDatas.get(position).stuid);
        ImageLoaderUtil.displayImage(profileId, riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());
        tv_course_title.setText(mDatas.get(position).enname);
        tv_username.setText(mDatas.get(position).teachername);

        // update_at is formatted as hours:minutes followed by day:month:year.
        tv_course_day.setText(DateUtil.timeStampToFormatString(mDatas.get(position).update_at,"hh:mm dd:MM:yyyy"));

        // Only status 20 and 40 show a badge, and each picks its own icon. Every other status sets
        // the badge INVISIBLE, which keeps its space in the layout. Because visibility is set on
        // every bind, the result never depends on what the view showed before.
        if(mDatas.get(position).status == 20){
            iv_course_status.setVisibility(View.VISIBLE);
            iv_course_status.setImageResource(R.mipmap.ic_course_status_payed);
        }else if (mDatas.get(position).status == 40){
            iv_course_status.setVisibility(View.VISIBLE);
            iv_course_status.setImageResource(R.mipmap.ic_course_status_finished);
        }else {
            iv_course_status.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_native_course_adapter;
    }
}
