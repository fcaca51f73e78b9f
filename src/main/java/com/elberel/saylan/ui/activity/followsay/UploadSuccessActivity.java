/*
 * Shows the result of an uploaded follow-say recording in an EchoUploadOkDialog on an otherwise
 * plain screen. The EchoResult comes in through openThis as a Serializable extra under
 * ECHO_RESULT. The dialog's next button and the toolbar's navigation click both end in
 * onNextButtonClick, which posts an EventFollowSayCompleted with uploadSuccess set on the global
 * event bus and then finishes.
 */
package com.elberel.saylan.ui.activity.followsay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.event.EventFollowSayCompleted;
import com.elberel.saylan.common.manager.EventBusManager;
import com.elberel.saylan.model.EchoResult;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.followsay.EchoUploadOkDialog;

/**
 * 跟读上传成功：显示练习次数和每日一句，点"下一步"后通知跟读完成并关闭
 */
public class UploadSuccessActivity extends BaseActivity implements EchoUploadOkDialog.OnNextClickListener {
    private static final String ECHO_RESULT = "echo_result";

    @ViewInject(id = R.id.toolbar)
    Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    TextView tv_title;

    public static void openThis(BaseActivity mActivity, EchoResult echoResult) {
        Intent intent = new Intent(mActivity, UploadSuccessActivity.class);
        intent.putExtra(ECHO_RESULT, echoResult);
        mActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_upload_success;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigation click runs the same path as the dialog's next button, so leaving through
        // the toolbar still posts the completion event.
        initToolbar(toolbar, tv_title, getString(R.string.followsay_upload_success_title), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextButtonClick();
            }
        });
        // The cast relies on the caller having gone through openThis, which stores an EchoResult
        // under ECHO_RESULT.
        EchoResult echoResult = (EchoResult) getIntent().getSerializableExtra(ECHO_RESULT);
        EchoUploadOkDialog dialog = new EchoUploadOkDialog(this, echoResult, this);
        dialog.show();
        // Only "next" closes the dialog, so the completion event is always posted.
        dialog.getDialog().setCancelable(false);
    }

    @Override
    public void onNextButtonClick() {
        EventFollowSayCompleted event = new EventFollowSayCompleted();
        // The flag is set before posting, so subscribers read it from the event they receive.
        event.uploadSuccess = true;
        EventBusManager.getInstance().getGlobaEventBus().post(event);
        // Posting comes before finish, so the event is sent before this screen closes.
        finish();
    }
}
