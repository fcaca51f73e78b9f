/*
 * Binds a student's purchased courses into item_student_course_adapter rows showing the teacher's
 * avatar, course name, teacher name, duration and a payment-status icon. bindData looks up the
 * views, skips null entries, then reads every value straight from the purchase entity. getLayoutId
 * names the row layout.
 */
package com.elberel.saylan.ui.adapter.oneonone;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.oto.OtocoursePurchaseEntity;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;
import com.elberel.saylan.ui.widget.RoundImageView;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class StudentMyCourseAdapter extends CommonAdapter<OtocoursePurchaseEntity> {

    public StudentMyCourseAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindData(int position, ViewHolder holder) {
        RoundImageView riv_profile = holder.getView(R.id.riv_profile);
        TextView tv_course_title = holder.getView(R.id.tv_course_title);
        TextView tv_course_native = holder.getView(R.id.tv_course_native);
        ImageView iv_course_status = holder.getView(R.id.iv_course_status);
        TextView tv_course_time = holder.getView(R.id.tv_course_time);
        // A null entry returns before any view is written, leaving the row's views as they were.
        if (mDatas.get(position) == null) {
            return;
        }
        // The avatar comes from teacherid converted by StringUtil.get36idFromId, whereas
        // FirstPageCourseAdapter uses stuid from the same entity type.
        final String profileId = Url_Base + "/dir/face/" + StringUtil.get36idFromId(mDatas.get(position).teacherid);
        ImageLoaderUtil.displayImage(profileId, riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());
        tv_course_title.setText(mDatas.get(position).name);
        tv_course_native.setText(mDatas.get(position).teachername);
        // duration from the purchase entity fills tx_duration_hours as it stands.
        tv_course_time.setText(mContext.getString(R.string.tx_duration_hours,mDatas.get(position).duration));

        // Status 10 and 30 share the nopay icon, and 20 shows the payed icon. Any other status
        // leaves the image view as it was, and visibility is not touched in any branch.
        if(mDatas.get(position).status == 10 || mDatas.get(position).status==30){
            iv_course_status.setImageResource(R.mipmap.ic_course_status_nopay);
        }else if (mDatas.get(position).status == 20){
            iv_course_status.setImageResource(R.mipmap.ic_course_status_payed);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_student_course_adapter;
    }
}
