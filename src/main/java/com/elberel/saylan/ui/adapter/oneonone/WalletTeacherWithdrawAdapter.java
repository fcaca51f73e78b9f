/*
 * Binds WithdrawEntity records into item_wallet_teacher_withdraw_adapter rows showing the paypal
 * account text, the date and time of update_at, and the withdrawn amount.
 */
package com.elberel.saylan.ui.adapter.oneonone;

import android.content.Context;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.oto.WithdrawEntity;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;

import java.text.DecimalFormat;

public class WalletTeacherWithdrawAdapter extends CommonAdapter<WithdrawEntity> {

    public WalletTeacherWithdrawAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindData(int position, ViewHolder holder) {
        TextView tv_paypal_account = holder.getView(R.id.tv_paypal_account);
        TextView tv_pay_date = holder.getView(R.id.tv_pay_date);
        TextView tv_pay_time = holder.getView(R.id.tv_pay_time);
        TextView tv_pay_money = holder.getView(R.id.tv_pay_money);
        tv_paypal_account.setText(mDatas.get(position).paypal);
        // update_at is split across two views by StringUtil.transferLongToDate, with
        // year:month:day and hours:minutes:seconds patterns.
        tv_pay_date.setText(StringUtil.transferLongToDate("yyyy:MM:dd", mDatas.get(position).update_at));
        tv_pay_time.setText(StringUtil.transferLongToDate("hh:mm:ss",mDatas.get(position).update_at));
        // amount is in hundredths and shown with a ￥ prefix and two decimals: 100000 gives
        // ￥1000.00. No plus or minus sign is added, unlike the student pay history.
        tv_pay_money.setText("￥" + new DecimalFormat("#0.00").format(mDatas.get(position).amount / 100.0));
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_wallet_teacher_withdraw_adapter;
    }
}
