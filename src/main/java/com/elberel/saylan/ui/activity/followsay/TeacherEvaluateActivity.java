/*
 * Collects a teacher's evaluation of one attempt and sends it with
 * FollowSayNetManager.evaluateMark. Everything builds up in the single ThingMark. onCreate stores
 * the thing id from the intent, and onActivityResult stores an optional voice remark recorded by
 * FollowSayRecorderActivity in only-record mode. submitMark computes the three scores and the
 * overall one just before sending. On success the screen closes with RESULT_OK.
 */
package com.elberel.saylan.ui.activity.followsay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.FileCacheUtil;
import com.elberel.saylan.netbusiness.FollowSayNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.RecordPlayView;

/**
 * 老师评估一次跟读：发音、语调、连读打分（1-5星），可录一段语音点评
 */
public class TeacherEvaluateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent key for the attempt id; a missing extra gives 0.
     */
    private static final String THING_ID = "thingid";
    private static final int REQUEST_CODE_OPEN_RECODER = 100;

    @ViewInject(id = R.id.toolbar)
    Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    TextView tv_title;
    @ViewInject(id = R.id.rb_voice)
    RatingBar rb_voice;
    @ViewInject(id = R.id.rb_tone)
    RatingBar rb_tone;
    @ViewInject(id = R.id.rb_link)
    RatingBar rb_link;
    @ViewInject(id = R.id.tv_record_remark)
    TextView tv_record_remark;
    @ViewInject(id = R.id.record_play)
    RecordPlayView record_play;
    @ViewInject(id = R.id.btn_submit)
    Button btn_submit;

    /**
     * Lives as long as the screen. A re-recorded remark overwrites the file fields, and each
     * submit recomputes the scores.
     */
    private ThingMark thingMark = new ThingMark();

    /**
     * 评估结果，以 gson 序列化为 "bean" 提交到 /pipes/oral/thing/mark。
     * Scores use the 0-100 scale the attempt page reads back (shown there divided by 20).
     */
    public static class ThingMark {
        public long thingid;
        public int markvoice;
        public int marktone;
        public int marklink;
        public int markscore;
        /**
         * Stays null, with markseconds at 0, when no voice remark was recorded.
         */
        public String markfileid;
        public int markseconds;
    }

    public static void openThisForResult(BaseActivity mActivity, long thingid, int requestCode) {
        Intent intent = new Intent(mActivity, TeacherEvaluateActivity.class);
        intent.putExtra(THING_ID, thingid);
        mActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_teacher_evaluate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thingMark.thingid = getIntent().getLongExtra(THING_ID, 0);
        initToolbar(toolbar, tv_title, getString(R.string.followsay_evaluate_title), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_record_remark.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        // Hidden until there is a voice remark to play.
        record_play.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        // Stops the remark playback once the screen is no longer visible.
        RecordPlayView.stopCurrentPlay();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_record_remark:
                // Opened with no extras, so the recorder shows only its record panel.
                FollowSayRecorderActivity.openThisForResultOnlyRecord(this, REQUEST_CODE_OPEN_RECODER);
                break;
            case R.id.btn_submit:
                submitMark();
                break;
        }
    }

    /**
     * 语音点评录好后可试听，再录一次会替换
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_OPEN_RECODER && RESULT_OK == resultCode) {
            // These keys match the recorder's RESULT_FILEID and RESULT_SECONDS values.
            thingMark.markfileid = data.getStringExtra("fileid");
            thingMark.markseconds = data.getIntExtra("seconds", 0);
            record_play.setVisibility(View.VISIBLE);
            record_play.setEnabled(true);
            // Plays the local copy that the recorder left in the talk cache under this fileid.
            record_play.setAudioSrc(FileCacheUtil.getTalkCacheFile(this, thingMark.markfileid));
            record_play.setPlaySeconds(thingMark.markseconds);
            tv_record_remark.setText(R.string.followsay_rerecord_remark);
        }
    }

    /**
     * Each star is worth 20 points; the overall score is the mean of the three. All three must be
     * scored, the voice remark is optional.
     */
    private void submitMark() {
        // A rating of 0 means no star was chosen on that bar.
        if (rb_voice.getRating() == 0 || rb_tone.getRating() == 0 || rb_link.getRating() == 0) {
            showToast(R.string.followsay_evaluate_score_all);
            return;
        }
        // The cast applies to the rating before the multiply, so 4.5 stars gives 4 * 20 = 80.
        thingMark.markvoice = (int) rb_voice.getRating() * 20;
        thingMark.marktone = (int) rb_tone.getRating() * 20;
        thingMark.marklink = (int) rb_link.getRating() * 20;
        // Integer mean; for example, 80, 80 and 60 give 220 / 3 = 73.
        thingMark.markscore = (thingMark.markvoice + thingMark.marktone + thingMark.marklink) / 3;
        RecordPlayView.stopCurrentPlay();
        // The dialog cannot be cancelled, so it blocks further taps until the reply arrives.
        showLoading(true);
        FollowSayNetManager.evaluateMark(this, thingMark, new ResponseHandler<String>() {
            @Override
            public void onSuccess(String data, HeaderException e) {
                showLoading(false);
                if (e != null) {
                    showToast(e.getErrorMsg());
                } else {
                    showToast(R.string.followsay_evaluate_success);
                    // The caller gets RESULT_OK without any extras.
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailue() {
                // The ratings stay as they are, so the teacher can submit again.
                showLoading(false);
                showToast(R.string.tx_net_exception);
            }
        });
    }
}
