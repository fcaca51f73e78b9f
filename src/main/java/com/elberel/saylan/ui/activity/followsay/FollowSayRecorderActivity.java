/*
 * Hosts one recording session that either follows a reading or records on its own, then hands the
 * uploaded result back to the caller. The three openers choose the mode through the intent: only
 * the two follow openers put REC_CONTENT in, and afterView reads whether it is there into
 * onlyRecord. That flag picks the toolbar title and decides whether the content frame is filled.
 * RecordActionFragment does the recording and upload and calls back through
 * IFollowSayActionListener. onActionCollapsed swaps the panel for the expand strip,
 * expandRecordAction swaps it back, and onRecordUploadOk ends the screen with the result.
 */
package com.elberel.saylan.ui.activity.followsay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.model.oral.OralRecord;
import com.elberel.saylan.model.oral.OralTheme;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.fragment.followsay.FollowSayContentFragment;
import com.elberel.saylan.ui.fragment.followsay.RecordActionFragment;
import com.elberel.saylan.ui.inject.ViewInject;

/**
 * 录音页：上方是要跟读的内容，下方是录音面板。
 * Records and uploads one m4a, then returns RESULT_OK with "fileid" and "seconds"; the recording
 * stays in the talk cache under that fileid. Without a text to read (only-record mode) just the
 * record panel is shown.
 */
public class FollowSayRecorderActivity extends BaseActivity implements RecordActionFragment.IFollowSayActionListener {
    /**
     * Result extra keys. RankingDetailActivity and TeacherEvaluateActivity read them by the
     * literal strings "fileid" and "seconds", so these values must stay as they are.
     */
    public static final String RESULT_FILEID = "fileid";
    public static final String RESULT_SECONDS = "seconds";

    @ViewInject(id = R.id.toolbar)
    Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    TextView tv_title;
    @ViewInject(id = R.id.fl_follow_say_content)
    FrameLayout fl_follow_say_content;
    @ViewInject(id = R.id.fl_record_action)
    FrameLayout fl_record_action;
    @ViewInject(id = R.id.tv_expand_record)
    TextView tv_expand_record;

    /**
     * Set once in afterView from the launching intent. True means the content frame stays hidden
     * and the fixed record title is used.
     */
    private boolean onlyRecord;

    /**
     * 跟读一篇朗读（"我来试试"）
     */
    public static void startRecorderActivityForResult(BaseActivity mActivity, OralRecord oralRecord, int requestCode) {
        // The key is put even when intro is null, so hasExtra still finds REC_CONTENT and this
        // opener always gives the follow mode.
        Intent intent = new Intent(mActivity, FollowSayRecorderActivity.class);
        intent.putExtra(FollowSayContentFragment.REC_IMAGE, oralRecord.poster);
        intent.putExtra(FollowSayContentFragment.REC_TITLE, oralRecord.title);
        intent.putExtra(FollowSayContentFragment.REC_CONTENT, oralRecord.intro);
        mActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 老师朗读一个素材话题
     */
    public static void startRecorderActivityForResult(BaseActivity mActivity, OralTheme oralTheme, int requestCode) {
        Intent intent = new Intent(mActivity, FollowSayRecorderActivity.class);
        intent.putExtra(FollowSayContentFragment.REC_IMAGE, oralTheme.poster);
        intent.putExtra(FollowSayContentFragment.REC_TITLE, oralTheme.title);
        intent.putExtra(FollowSayContentFragment.REC_CONTENT, oralTheme.intro);
        mActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 只录音，没有跟读内容（自我介绍、微课、点评语音）
     */
    public static void openThisForResultOnlyRecord(BaseActivity mActivity, int requestCode) {
        // Puts no extras at all, which is what makes afterView choose only-record mode.
        Intent intent = new Intent(mActivity, FollowSayRecorderActivity.class);
        mActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_follow_say_recorder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, since the @ViewInject fields that afterView uses are filled
        // there.
        afterView();
    }

    private void afterView() {
        // No text to read means only-record mode; TeacherAuthFragment's plain intent lands here too.
        onlyRecord = !getIntent().hasExtra(FollowSayContentFragment.REC_CONTENT);
        initToolbar(toolbar, tv_title, onlyRecord ? getString(R.string.followsay_record_title)
                : getIntent().getStringExtra(FollowSayContentFragment.REC_TITLE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The expand strip is shown only after the panel collapses; a tap brings the panel back.
        tv_expand_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandRecordAction();
            }
        });

        RecordActionFragment recordActionFragment = new RecordActionFragment();
        // The listener is set before the commit, so the panel can report a collapse or an upload
        // from its first callback on.
        recordActionFragment.setOnActionListener(this);
        if (onlyRecord) {
            // With the content frame gone, the record panel is the only thing on the screen.
            fl_follow_say_content.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_record_action, recordActionFragment, RecordActionFragment.TAG)
                    .commit();
        } else {
            // The content fragment reads rec_image, rec_title and rec_content from its arguments.
            Fragment contentFragment = Fragment.instantiate(this, FollowSayContentFragment.class.getName(),
                    getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_follow_say_content, contentFragment, FollowSayContentFragment.TAG)
                    .replace(R.id.fl_record_action, recordActionFragment, RecordActionFragment.TAG)
                    .commit();
        }
    }

    /**
     * Reverse of onActionCollapsed: hide the strip, show the panel and slide it in with dialog_in.
     */
    private void expandRecordAction() {
        tv_expand_record.setVisibility(View.GONE);
        fl_record_action.setVisibility(View.VISIBLE);
        fl_record_action.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_in));
    }

    /**
     * 收起录音面板，留下"展开"条以便再次录音
     */
    @Override
    public void onActionCollapsed(boolean animate) {
        // With animate false the panel just disappears, because no animation is started before it
        // is hidden.
        if (animate) {
            fl_record_action.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_out));
        }
        fl_record_action.setVisibility(View.GONE);
        tv_expand_record.setVisibility(View.VISIBLE);
    }

    /**
     * 录音上传成功：把文件id和时长交回调用方
     */
    @Override
    public void onRecordUploadOk(String fileid, int durationSeconds) {
        Intent data = new Intent();
        data.putExtra(RESULT_FILEID, fileid);
        data.putExtra(RESULT_SECONDS, durationSeconds);
        // Only this path sets RESULT_OK. Leaving by the back arrow finishes without a result, so
        // the caller sees RESULT_CANCELED and no data.
        setResult(RESULT_OK, data);
        finish();
    }
}
