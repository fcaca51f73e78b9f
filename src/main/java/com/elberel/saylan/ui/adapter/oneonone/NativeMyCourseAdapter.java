/*
 * Binds OtoCourseEntity records into item_native_my_course_adapter rows showing enname, duration,
 * price, a status badge and a buyer count. bindData looks up all views first, then returns early
 * for a null entry. Title and duration are filled only when otoCourseInfo is present. getLayoutId
 * names the row layout.
 */
package com.elberel.saylan.ui.adapter.oneonone;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.model.oto.OtoCourseEntity;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;

import java.text.DecimalFormat;

public class NativeMyCourseAdapter extends CommonAdapter<OtoCourseEntity> {

    public NativeMyCourseAdapter(Context context) {
        super(context);
    }


    @Override
    public void bindData(int position, ViewHolder holder) {
        TextView tv_course_title = holder.getView(R.id.tv_course_title);
        TextView tv_course_price = holder.getView(R.id.tv_course_price);
        ImageView iv_course_status = holder.getView(R.id.iv_course_status);
        TextView tv_course_duration = holder.getView(R.id.tv_course_duration);
        RelativeLayout rl_buyers_container = holder.getView(R.id.rl_buyers_container);
        TextView tv_buyer_num = holder.getView(R.id.tv_buyer_num);
        LinearLayout ll_profile_container = holder.getView(R.id.ll_profile_container);
        // A null entry returns before any view is written, so the row keeps whatever text and
        // visibility its views already held.
        if (mDatas.get(position) == null) {
            return;
        }

        // Without otoCourseInfo the title and duration are skipped. Price, badge and buyers are
        // still bound from the entry itself.
        if(mDatas.get(position).otoCourseInfo != null)
        {
            tv_course_title.setText(mDatas.get(position).otoCourseInfo.enname);
            // duration / 3600 is integer division, so 5400 seconds shows 1.
            tv_course_duration.setText(mContext.getString(R.string.tx_duration_hours, mDatas.get(position).otoCourseInfo.duration / 3600));
        }
        // Dividing by 100.0 gives hundredths. With #0.00, 1999 shows 19.99 and 5 shows 0.05, since
        // the pattern keeps at least one integer digit and exactly two decimals.
        tv_course_price.setText("￥" + new DecimalFormat("#0.00").format(mDatas.get(position).price / 100.0));
        // Status 10 shows the applied icon and 30 the rejected icon. Other values hide the badge
        // as INVISIBLE, so the row layout does not shift.
        if (mDatas.get(position).status == 10) {
            iv_course_status.setVisibility(View.VISIBLE);
            iv_course_status.setImageResource(R.mipmap.ic_course_status_applied);
        } else if (mDatas.get(position).status == 30) {
            iv_course_status.setVisibility(View.VISIBLE);
            iv_course_status.setImageResource(R.mipmap.ic_course_status_rejected);
        } else {
            iv_course_status.setVisibility(View.INVISIBLE);
        }

        // A null or empty buyers list hides the whole container with GONE, freeing its space.
        // Otherwise buyers.size() is the number passed to tx_buyer_num.
        if (mDatas.get(position).buyers == null|| mDatas.get(position).buyers.size() == 0) {
            rl_buyers_container.setVisibility(View.GONE);
        } else {
            rl_buyers_container.setVisibility(View.VISIBLE);
            tv_buyer_num.setText(mContext.getString(R.string.tx_buyer_num,mDatas.get(position).buyers.size()));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_native_my_course_adapter;
    }
}
