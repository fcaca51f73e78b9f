/*
 * Binds wallet transaction records into item_wallet_student_pay_history_adapter rows. Each row
 * shows the description, the date and time of update_at, a signed, coloured amount and the balance
 * that follows it.
 */
package com.elberel.saylan.ui.adapter.oneonone;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.oto.WelletTauditEntity;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;

import java.text.DecimalFormat;

public class WalletStudentPayHistoryAdapter extends CommonAdapter<WelletTauditEntity> {

    public WalletStudentPayHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindData(int position, ViewHolder holder) {
        TextView tv_pay_hint = holder.getView(R.id.tv_pay_hint);
        TextView tv_pay_date = holder.getView(R.id.tv_pay_date);
        TextView tv_pay_time = holder.getView(R.id.tv_pay_time);
        TextView tv_pay_money = holder.getView(R.id.tv_pay_money);
        TextView tv_yu_e = holder.getView(R.id.tv_yu_e);
        tv_pay_hint.setText(mDatas.get(position).description);
        // The same update_at value is formatted twice into separate views: once with a
        // year:month:day pattern and once with hours:minutes:seconds.
        tv_pay_date.setText(StringUtil.transferLongToDate("yyyy:MM:dd", mDatas.get(position).update_at));
        tv_pay_time.setText(StringUtil.transferLongToDate("hh:mm:ss",mDatas.get(position).update_at));
        // newbalance is in hundredths and printed with two decimals after the fixed prefix, so
        // 12050 shows 120.50.
        tv_yu_e.setText("余额:" + new DecimalFormat("#0.00").format(mDatas.get(position).newbalance / 100.0));
        // iscredit 10 marks a credit: green text with a plus sign. Any other value is shown as a
        // debit in red with a minus. amount is formatted the same way in both branches, so 350
        // gives +3.50 or -3.50.
        if(mDatas.get(position).iscredit == 10){
            tv_pay_money.setTextColor(Color.parseColor("#6bc57c"));
            tv_pay_money.setText("+"+ new DecimalFormat("#0.00").format(mDatas.get(position).amount / 100.0));
        }else{
            tv_pay_money.setTextColor(Color.parseColor("#f66969"));
            tv_pay_money.setText("-"+ new DecimalFormat("#0.00").format(mDatas.get(position).amount / 100.0));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_wallet_student_pay_history_adapter;
    }
}
