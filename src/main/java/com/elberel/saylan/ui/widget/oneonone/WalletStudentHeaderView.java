/*
 * A student wallet header that shows the account balance and a recharge button opening
 * PayActivity. It is built through Builder, which must be given the user detail before build,
 * because init reads the balance immediately. The constructor casts the context to WalletActivity,
 * so only that activity can host it.
 */
package com.elberel.saylan.ui.widget.oneonone;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.model.user.UserDetailEntity;
import com.elberel.saylan.ui.activity.oneonone.PayActivity;
import com.elberel.saylan.ui.activity.oneonone.WalletActivity;
import com.elberel.saylan.ui.inject.InjectUtility;
import com.elberel.saylan.ui.inject.ViewInject;

import java.text.DecimalFormat;

public class WalletStudentHeaderView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private UserDetailEntity mUserDetailEntity;
    private WalletActivity mActivity;
    @ViewInject(id = R.id.tv_money)
    private TextView tv_money;
    @ViewInject(id = R.id.bt_recharge)
    private Button bt_recharge;

    /**
     * Only Builder can call this. The WalletActivity cast fails with ClassCastException for any
     * other context.
     */
    private WalletStudentHeaderView(Context context, Builder builder) {
        super(context);
        mContext = context;
        mUserDetailEntity = builder.mUserDetailEntity;
        mActivity = (WalletActivity) context;
        init();
    }


    private void init() {
        View rootView = View.inflate(mContext, R.layout.item_wallet_student_header_view, this);
        InjectUtility.initInjectedView(this, rootView);
        // The balance is divided by 100.0 and formatted to two decimals. For example, 12345 shows
        // as 123.45 and 7 shows as 0.07.
        tv_money.setText(new DecimalFormat("#0.00").format(mUserDetailEntity.balance/100.0));
        bt_recharge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_recharge:
                PayActivity.openThis(mActivity);
                break;
        }
    }

    public static class Builder {
        private Context mContext;
        private UserDetailEntity mUserDetailEntity;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * The entity is read only once, during build, so later changes to its balance are not
         * shown.
         */
        public Builder setUserDetail(UserDetailEntity userDetailEntity) {
            mUserDetailEntity = userDetailEntity;
            return this;
        }

        public WalletStudentHeaderView build() {
            return new WalletStudentHeaderView(mContext, this);
        }
    }
}
