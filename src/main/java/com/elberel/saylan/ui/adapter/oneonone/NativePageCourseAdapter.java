/*
 * Binds OtoCourseEntity records into item_course_native rows: course name, duration in whole
 * hours, price and number sold. Each value is read from the entry at position in the inherited
 * mDatas.
 */
package com.elberel.saylan.ui.adapter.oneonone;

import android.content.Context;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.model.oto.OtoCourseEntity;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;

import java.text.DecimalFormat;

public class NativePageCourseAdapter extends CommonAdapter<OtoCourseEntity> {
    public NativePageCourseAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindData(int position, ViewHolder holder) {
        TextView tv_course_title = holder.getView(R.id.tv_course_title);
        TextView tv_course_time = holder.getView(R.id.tv_course_time);
        TextView tv_course_pay = holder.getView(R.id.tv_course_pay);
        TextView tv_course_num =  holder.getView(R.id.tv_course_num);
        // Entries and their otoCourseInfo are expected non-null, since both are dereferenced
        // directly.
        tv_course_title.setText(mDatas.get(position).otoCourseInfo.name);
        // duration is in seconds; integer division drops partial hours: 9000 seconds shows 2.
        tv_course_time.setText(mContext.getString(R.string.tx_duration_hours,mDatas.get(position).otoCourseInfo.duration / 3600));
        // price / 100.0 is floating-point division, so 250 shows ￥2.50. DecimalFormat rounds to
        // two places using its default half-even rounding.
        tv_course_pay.setText("￥" + new DecimalFormat("#0.00").format(mDatas.get(position).price / 100.0));
        tv_course_num.setText(mContext.getString(R.string.tx_sold_times,mDatas.get(position).totalsale));
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_course_native;
    }
}
