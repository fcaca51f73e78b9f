/*
 * Full-screen call screen that hosts either the incoming-call fragment or the waiting fragment.
 * The choice depends on an int extra set by one of the two openThis starters. The call message
 * entity passes from the intent into the fragment's arguments. While alive, the screen stays on
 * and ignores the back key. It watches ACTION_CLOSE_SYSTEM_DIALOGS between onStart and onStop, and
 * it calls CallService.startService both when waiting begins and on destroy.
 */
package com.elberel.saylan.ui.activity.oneonone;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

import com.elberel.saylan.R;
import com.elberel.saylan.model.oto.CallMessageEntitiy;
import com.elberel.saylan.receiver.HomeWatcherReceiver;
import com.elberel.saylan.service.CallService;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.fragment.oneonone.CallCommingFragment;
import com.elberel.saylan.ui.fragment.oneonone.CallWattingFragment;

public class CallActivity extends BaseActivity {
    private HomeWatcherReceiver mHomeKeyReceiver;
    public static void openThis(BaseActivity mActivity, int typeCall, CallMessageEntitiy mCallMsgEntity) {
        Intent intent = new Intent(mActivity, CallActivity.class);
        intent.putExtra(TAG_CALL_MSG, mCallMsgEntity);
        intent.putExtra(TYPE_CALL, typeCall);
        mActivity.startActivity(intent);
    }

    /**
     * A Service has no task of its own, so Android requires FLAG_ACTIVITY_NEW_TASK to start an
     * activity from it.
     */
    public static void openThis(Service mContext, int typeCall, CallMessageEntitiy mCallMsgEntity) {
        Intent intent = new Intent(mContext, CallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(TAG_CALL_MSG, mCallMsgEntity);
        intent.putExtra(TYPE_CALL, typeCall);
        mContext.startActivity(intent);
    }

    public static final int TYPE_CALL_WATTING = 100;    //等待通话
    public static final int TYPE_CALL_COMMING = 200;    //来电
    /**
     * Used both as the intent extra key and as the fragment argument key, so the fragments read
     * the entity under the same name.
     */
    public static final String TAG_CALL_MSG = "TYPE_CALL_MSG";
    private static final String TYPE_CALL = "TYPE_CALL";

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_call;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intView();
    }

    private void intView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A missing type extra yields 0, which matches neither constant, so no fragment is added
        // and the container stays empty.
        int typeCall = getIntent().getIntExtra(TYPE_CALL, 0);
        CallMessageEntitiy mCallMsgEntity = getIntent().getParcelableExtra(TAG_CALL_MSG);
        Bundle bundle = new Bundle();
        bundle.putParcelable(TAG_CALL_MSG, mCallMsgEntity);
        if (typeCall == TYPE_CALL_COMMING) {
            CallCommingFragment contentFragment = new CallCommingFragment();
            contentFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, contentFragment).commit();
        } else if (typeCall == TYPE_CALL_WATTING) {
            // The service is started only for the waiting type, before its fragment is attached.
            CallService.startService(this);
            CallWattingFragment contentFragment = new CallWattingFragment();
            contentFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, contentFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps the receiver active only while
        // the screen is visible; each onStart creates a new receiver.
        registerHomeKeyReceiver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterHomeKeyReceiver(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Starts CallService again on destroy, for both call types.
        CallService.startService(this);
    }




    private void registerHomeKeyReceiver(Context context) {
        mHomeKeyReceiver = new HomeWatcherReceiver();
        final IntentFilter homeFilter = new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(mHomeKeyReceiver, homeFilter);

    }


    private void unregisterHomeKeyReceiver(Context context) {
        if (null != mHomeKeyReceiver) {
            context.unregisterReceiver(mHomeKeyReceiver);
        }
    }
}
