package com.elberel.saylan.ui.adapter.oneonone;

import android.content.Context;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.model.oto.OtoCourseEntity;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;

import java.util.List;

/**
 * Course catalogue rows; every item must have a non-null otoCourseInfo or binding throws.
 */
public class NativeAllCourseAdapter extends CommonAdapter<OtoCourseEntity> {

    public NativeAllCourseAdapter(Context context, List<OtoCourseEntity> datas) {
        super(context, datas);
    }

    public NativeAllCourseAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindData(int position, ViewHolder holder) {
        TextView tv_course_title = holder.getView(R.id.tv_course_title);
        TextView tv_course_time = holder.getView(R.id.tv_course_time);
        TextView tv_course_pay = holder.getView(R.id.tv_course_pay);
        TextView tv_course_num = holder.getView(R.id.tv_course_num);
        tv_course_title.setText(mDatas.get(position).otoCourseInfo.name);
        // duration is minutes and the integer division truncates, so 90 minutes shows as 1 hour.
        tv_course_time.setText(mContext.getString(R.string.tx_duration_hours, mDatas.get(position).otoCourseInfo.duration / 60));
        // price is printed raw here, without the cents-to-yuan scaling the other course adapters
        // apply.
        tv_course_pay.setText("-" + mDatas.get(position).price);
        tv_course_num.setText(mContext.getString(R.string.tx_sold_times, mDatas.get(position).totalsale));
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_course_native;
    }
}
