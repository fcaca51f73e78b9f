package com.elberel.saylan.ui.activity.oneonone;

import android.content.Intent;
import android.os.Bundle;

import com.elberel.saylan.R;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.fragment.oneonone.WalletStudentFragment;
import com.elberel.saylan.ui.fragment.oneonone.WalletTeacherFragment;

/**
 * 我的钱包: hosts the student wallet or the teacher wallet, by the role of the logged-in user.
 * The wallet header views cast their context to this class. reload() is BaseActivity's, which
 * restarts this screen so the balance is fetched again.
 */
public class WalletActivity extends BaseActivity {

    public static void openThis(BaseActivity mActivity) {
        Intent intent = new Intent(mActivity, WalletActivity.class);
        mActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_wallet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each fragment brings its own title bar (the teacher's is in its list header).
        if (isStudent()) {
            // savedInstanceState is not checked, so after recreation the restored fragment is
            // replaced by a new one, which loads the wallet again.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, new WalletStudentFragment()).commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, new WalletTeacherFragment()).commit();
        }
    }
}
