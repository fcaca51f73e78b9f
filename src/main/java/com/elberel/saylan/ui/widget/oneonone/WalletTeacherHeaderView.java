/*
 * Shows the wallet header for a teacher: a toolbar whose back arrow closes the hosting activity,
 * the account balance, and a withdraw button. Instances come only from the nested Builder, which
 * passes a context and user details to the private constructor. That constructor calls init(),
 * which inflates the layout, binds the annotated views and fills them in.
 */
package com.elberel.saylan.ui.widget.oneonone;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.model.user.UserDetailEntity;
import com.elberel.saylan.ui.activity.oneonone.WalletActivity;
import com.elberel.saylan.ui.inject.InjectUtility;
import com.elberel.saylan.ui.inject.ViewInject;

import java.text.DecimalFormat;

public class WalletTeacherHeaderView extends RelativeLayout implements View.OnClickListener {

    private Context mContext;
    private WalletActivity mActivity;
    private UserDetailEntity mUserDetailEntity;

    /**
     * Collects the context and user details; build() passes whatever was set, so setUserDetail
     * must be called first or init() fails on a null entity.
     */
    public static class Builder {

        private Context mContext;
        private UserDetailEntity mUserDetailEntity;

        public Builder(Context mContext) {
            this.mContext = mContext;
        }

        public Builder setUserDetail(UserDetailEntity mUserDetailEntity) {
            this.mUserDetailEntity = mUserDetailEntity;
            return this;
        }

        public WalletTeacherHeaderView build() {
            return new WalletTeacherHeaderView(mContext, mUserDetailEntity);
        }
    }

    private WalletTeacherHeaderView(Context context, UserDetailEntity userDetailEntity) {
        super(context);
        mContext = context;
        // The context must be a WalletActivity, or this cast throws; the navigation click and
        // toast both rely on it.
        mActivity = (WalletActivity) context;
        mUserDetailEntity = userDetailEntity;
        init();
    }

    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.tv_money)
    private TextView tv_money;
    @ViewInject(id = R.id.bt_withdraw)
    private Button bt_withdraw;

    private void init() {
        // Passing this as root attaches the inflated layout directly to this view.
        View view = View.inflate(mContext, R.layout.item_wallet_teacher_header_view, this);
        // Fills the @ViewInject fields from the inflated tree; it must run before any of them is
        // touched below.
        InjectUtility.initInjectedView(this, view);
        toolbar.setNavigationIcon(R.mipmap.icon_toolbar_point_to_left);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        toolbar.setOverflowIcon(null);
        // balance is stored in cents
        tv_money.setText(new DecimalFormat("#0.00").format(mUserDetailEntity.balance / 100.0));
        bt_withdraw.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only the withdraw button is handled, and it shows a toast.
        switch (v.getId()) {
            case R.id.bt_withdraw:
                mActivity.showToast("comming soon...");
                break;
        }
    }
}
