package com.elberel.saylan.ui.adapter.oneonone;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.model.oto.OtoCourseInfoEntity;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;

import java.text.DecimalFormat;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * Course catalogue a teacher can apply to teach: poster, English name, length, price, and the
 * state of the teacher's own course when one already exists.
 */
public class CourseListNativeAdapter extends CommonAdapter<OtoCourseInfoEntity> {

    public CourseListNativeAdapter(Context context) {
        super(context);
    }

    /**
     * Integer division drops a partial minute: 1530 seconds shows 25. A price of 12900 shows
     * ￥129.00, and 5 shows ￥0.05.
     */
    @Override
    public void bindData(int position, ViewHolder holder) {
        ImageView iv_poster = holder.getView(R.id.iv_poster);
        TextView tv_course_title = holder.getView(R.id.tv_course_title);
        TextView tv_course_duration = holder.getView(R.id.tv_course_duration);
        TextView tv_course_price = holder.getView(R.id.tv_course_price);
        ImageView iv_course_status = holder.getView(R.id.iv_course_status);
        OtoCourseInfoEntity courseInfo = mDatas.get(position);

        ImageLoaderUtil.displayImage(Url_Base + "/dir/poster/" + courseInfo.poster, iv_poster, ImageLoaderUtil.getMaterialDisplayOptions());
        tv_course_title.setText(courseInfo.enname);
        // duration is in seconds, shown in minutes as on the course pages.
        tv_course_duration.setText(mContext.getString(R.string.tx_duration_minutes, courseInfo.duration / 60));
        // price is in cents.
        tv_course_price.setText("￥" + new DecimalFormat("#0.00").format(courseInfo.price / 100.0));

        // Same badges as the teacher's own course list: 10 applied, 30 rejected.
        int status = courseInfo.otoCourse != null ? courseInfo.otoCourse.status : 0;
        // With no own course the status counts as 0. Every status but 10 and 30 shows no badge.
        if (status == 10) {
            iv_course_status.setVisibility(View.VISIBLE);
            iv_course_status.setImageResource(R.mipmap.ic_course_status_applied);
        } else if (status == 30) {
            iv_course_status.setVisibility(View.VISIBLE);
            iv_course_status.setImageResource(R.mipmap.ic_course_status_rejected);
        } else {
            // INVISIBLE, not GONE, keeps the badge's space in the row whatever the status.
            iv_course_status.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_course_list_native;
    }
}
