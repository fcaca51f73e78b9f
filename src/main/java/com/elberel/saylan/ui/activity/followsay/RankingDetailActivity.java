/*
 * Shows one reading with its grade and the ranked challenger attempts, and lets a student record a
 * follow-up. Loading is a chain of three requests: the record by oralid, then its grade by
 * themeid, then all attempts. Each step starts the next only on success, and the last step fills
 * the adapter, sets the bottom button and shows the content. Pull-to-refresh, the retry button and
 * EventFollowSayCompleted all restart the chain from the first request. A follow-up goes through
 * FollowSayRecorderActivity for a result; createOralRecordEcho then posts the fileid and seconds
 * and opens UploadSuccessActivity.
 */
package com.elberel.saylan.ui.activity.followsay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.event.EventFollowSayCompleted;
import com.elberel.saylan.common.manager.EventBusManager;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.EchoResult;
import com.elberel.saylan.model.oral.OralRecord;
import com.elberel.saylan.model.oral.OralThing;
import com.elberel.saylan.netbusiness.FollowSayNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.ABasePtrListActivity;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;
import com.elberel.saylan.ui.fragment.followsay.FollowSayPlayFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;
import com.elberel.saylan.ui.widget.RoundImageView;
import com.elberel.saylan.ui.widget.followsay.FollowSayRankingHeader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * 朗读详情与排行：朗读本身（海报、播放、前三名）和所有挑战者的跟读列表
 */
public class RankingDetailActivity extends ABasePtrListActivity<OralThing> implements
        View.OnClickListener, AdapterView.OnItemClickListener, BaseContentLayout.OnRetryCallback {
    /**
     * Request code for the recorder; onActivityResult ignores any other code.
     */
    private static final int REQUEST_CODE_OPEN_RECODER = 100;
    public static final String ORAL_ID = "strOralId";
    public static final String ORAL_TITLE = "strOralTitle";

    @ViewInject(id = R.id.toolbar)
    Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    TextView tv_title;
    @ViewInject(id = R.id.layout_content)
    BaseContentLayout layout_content;
    @ViewInject(id = R.id.framelayout_ptr_claissic)
    PtrClassicFrameLayout framelayout_ptr_claissic;
    @ViewInject(id = R.id.listview_challengers)
    ListView listview_challengers;
    @ViewInject(id = R.id.btn_action)
    RelativeLayout mBtnAction;
    @ViewInject(id = R.id.follow_say_btn_text)
    TextView mBtnActionHint;

    /**
     * Read from the intent, and 0 when the extra is missing. The attempt list request uses this
     * value, while the echo upload uses the loaded record's own oralid.
     */
    private long oralid;
    /**
     * Null until the first request succeeds. The follow button and onActivityResult read it, and
     * each later load replaces it.
     */
    private OralRecord oralRecord;
    private FollowSayRankingHeader header;
    private RankingThingAdapter adapter;

    public static void openThis(BaseActivity mActivity, long oralid, String title) {
        Intent intent = new Intent(mActivity, RankingDetailActivity.class);
        intent.putExtra(ORAL_ID, oralid);
        intent.putExtra(ORAL_TITLE, title);
        // With CLEAR_TOP, an instance of this screen already in the task is brought back to the
        // top and the screens above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
    }

    /**
     * Same as the opener above, for a caller that holds only a Context.
     */
    public static void openThis(Context context, long oralid, String title) {
        Intent intent = new Intent(context, RankingDetailActivity.class);
        intent.putExtra(ORAL_ID, oralid);
        intent.putExtra(ORAL_TITLE, title);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_ranking_detail;
    }

    @Override
    public void afterViewCreated() {
        oralid = getIntent().getLongExtra(ORAL_ID, 0);
        // The title is missing when opened from a web page or a notification; it is then taken
        // from the record once loaded.
        initToolbar(toolbar, tv_title, getIntent().getStringExtra(ORAL_TITLE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnActionHint.setOnClickListener(this);

        header = new FollowSayRankingHeader(this);
        // The header is added before initListView, which needs header views in place before it
        // sets the adapter. The header also shifts list positions by one, which onItemClick allows
        // for.
        listview_challengers.addHeaderView(header);
        adapter = new RankingThingAdapter(this);
        initListView(framelayout_ptr_claissic, listview_challengers, adapter);
        listview_challengers.setOnItemClickListener(this);

        // The loading view stays until findRecordThings ends the chain with content, or an earlier
        // step shows the error or no-network view.
        layout_content.showLoading();
        layout_content.setOnRetryCallback(this);

        findOralRecordByID();
        // Registered here and unregistered in onDestroy, so events arrive for the whole life of
        // the screen, even while it is stopped.
        EventBusManager.getInstance().getGlobaEventBus().register(this);
    }

    @Override
    protected void onStop() {
        // Pauses any playback held by FollowSayPlayFragment in this screen's fragment manager once
        // the screen is no longer visible.
        FollowSayPlayFragment.pauseMediaPlayer(getSupportFragmentManager());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusManager.getInstance().getGlobaEventBus().unregister(this);
    }

    /**
     * Load chain: record, then its grade (by themeid), then the ranked attempts. Any error stops
     * the chain on the error view.
     */
    private void findOralRecordByID() {
        FollowSayNetManager.findRecordByOralId(this, oralid, new ResponseHandler<OralRecord>() {
            @Override
            public void onSuccess(OralRecord data, HeaderException e) {
                // A server retcode error shows its text and the error view, and no later request
                // runs.
                if (e != null) {
                    showToast(e.getErrorMsg());
                    layout_content.showError();
                } else if (data == null) {
                    layout_content.showError();
                } else {
                    oralRecord = data;
                    tv_title.setText(oralRecord.title);
                    // The grade request needs themeid from this record, so it can only start now.
                    findOralRecordGrade();
                }
            }

            @Override
            public void onFailue() {
                layout_content.showNonet();
            }
        });
    }

    private void findOralRecordGrade() {
        FollowSayNetManager.getRecordGrade(this, oralRecord.themeid, new ResponseHandler<Integer>() {
            @Override
            public void onSuccess(Integer data, HeaderException e) {
                if (e != null) {
                    showToast(e.getErrorMsg());
                    layout_content.showError();
                } else {
                    // The header gets the record and the grade only here, after both requests have
                    // succeeded.
                    header.setData(oralRecord);
                    header.setGrade(data);
                    findRecordThings();
                }
            }

            @Override
            public void onFailue() {
                layout_content.showNonet();
            }
        });
    }

    /**
     * 所有挑战者的跟读（已排好序），一次取完
     */
    private void findRecordThings() {
        FollowSayNetManager.findRecordThingByOralId(this, oralid, new ResponseHandler<ArrayList<OralThing>>() {
            @Override
            public void onSuccess(ArrayList<OralThing> data, HeaderException e) {
                // Ends the pull-to-refresh indicator on every outcome, whether or not a pull
                // started the chain.
                framelayout_ptr_claissic.refreshComplete();
                if (e != null) {
                    showToast(e.getErrorMsg());
                    layout_content.showError();
                } else {
                    // The whole list comes in one response, so there is never a next page.
                    removeFootView();
                    adapter.setData(data);
                    header.setChallegerEmpty(data.isEmpty());
                    // The label takes the attempt count; for example, 12 attempts puts 12 into the
                    // all-challengers text. The label is shown only when there is at least one
                    // attempt.
                    header.setAllContainerText(getString(R.string.followsay_all_challengers, data.size()), !data.isEmpty());
                    // The button depends on oralRecord.myreply, so it is set again on each reload,
                    // for example after a follow-up was uploaded.
                    initBottomActionBtn();
                    layout_content.showContent();
                }
            }

            @Override
            public void onFailue() {
                framelayout_ptr_claissic.refreshComplete();
                layout_content.showNonet();
            }
        });
    }

    /**
     * Students can follow a reading once; teachers get no button here.
     */
    private void initBottomActionBtn() {
        if (!isStudent()) {
            mBtnAction.setVisibility(View.GONE);
            return;
        }
        mBtnAction.setVisibility(View.VISIBLE);
        // myreply above 0 means this student already has an attempt, so the button shows
        // has_followed and stays disabled.
        if (oralRecord.myreply > 0) {
            mBtnActionHint.setText(R.string.has_followed);
            mBtnActionHint.setEnabled(false);
        } else {
            mBtnActionHint.setText(R.string.let_me_try);
            mBtnActionHint.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.follow_say_btn_text:
                // Pauses playback so the reading is not left playing while the recorder opens.
                FollowSayPlayFragment.pauseMediaPlayer(getSupportFragmentManager());
                FollowSayRecorderActivity.startRecorderActivityForResult(this, oralRecord, REQUEST_CODE_OPEN_RECODER);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_OPEN_RECODER && Activity.RESULT_OK == resultCode) {
            // data is present here, because the recorder sets RESULT_OK only together with the
            // fileid and seconds extras.
            String fileid = data.getStringExtra("fileid");
            int recordSeconds = data.getIntExtra("seconds", 0);
            createOralRecordEcho(fileid, recordSeconds, oralRecord.oralid);
        }
    }

    private void createOralRecordEcho(String fileid, long recordSeconds, long oralid) {
        // No loading dialog is shown. An error only shows a toast, and the screen stays as it is.
        FollowSayNetManager.createOralRecordEcho(this, fileid, recordSeconds, oralid, new ResponseHandler<EchoResult>() {
            @Override
            public void onSuccess(EchoResult data, HeaderException e) {
                if (e != null) {
                    showToast(e.getErrorMsg());
                } else {
                    // The ranking is not reloaded here; the reload comes later through
                    // onEventMainThread.
                    UploadSuccessActivity.openThis(RankingDetailActivity.this, data);
                }
            }

            @Override
            public void onFailue() {
                showToast(R.string.tx_net_exception);
            }
        });
    }

    /**
     * Posted by UploadSuccessActivity after a follow upload, and by ChallagerCommentActivity when
     * an evaluation or upload happened there; either way the ranking has changed.
     */
    public void onEventMainThread(EventFollowSayCompleted event) {
        // Restarts the whole chain, so a new attempt, a new grade and the button state all show.
        findOralRecordByID();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the header, so the item is taken from the list rather than from the
        // adapter. Position 0 gives the header's data, which is not an OralThing.
        Object item = parent.getItemAtPosition(position);
        // the list header has no attempt behind it
        if (!(item instanceof OralThing)) {
            return;
        }
        // Playback is stopped, not just paused, before the attempt page opens.
        FollowSayPlayFragment.stopMediaPlayer(getSupportFragmentManager());
        ChallagerCommentActivity.openThis(this, ((OralThing) item).thingid, false, true);
    }

    @Override
    public void onRefresh(PtrFrameLayout ptrFrameLayout) {
        // A pull reloads from the first request; the load-more footer is removed again when the
        // attempts arrive.
        findOralRecordByID();
    }

    /**
     * Left empty, because the attempt list has no next page.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    public void OnRetry() {
        // Returns to the loading view before the chain starts again from the record.
        layout_content.showLoading();
        findOralRecordByID();
    }

    /**
     * 挑战者行：头像、名字、老师评分、时间
     */
    private static class RankingThingAdapter extends CommonAdapter<OralThing> {

        RankingThingAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindData(int position, ViewHolder holder) {
            OralThing oralThing = getItem(position);
            RoundImageView profile = holder.getView(R.id.profile_image);
            // The avatar address is built from the user id passed through get36idFromId, under
            // /dir/face/ on the base URL.
            ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + StringUtil.get36idFromId(oralThing.userid),
                    profile, ImageLoaderUtil.getAvatarDisplayOptions());
            TextView rank = holder.getView(R.id.tv_rank);
            // Rank is position plus one, so the first attempt shows 1; the order is the one the
            // server sent.
            rank.setText(String.valueOf(position + 1));
            TextView name = holder.getView(R.id.challenger_name);
            // An attempt without user data gets an empty name.
            name.setText(oralThing.user != null ? oralThing.user.username : "");
            TextView remark = holder.getView(R.id.expert_remark);
            // Scores are on a 0-100 scale and shown out of 5.
            if (oralThing.marktime > 0) {
                // A marktime above 0 marks an evaluated attempt. For example, markscore 73 shows
                // as 3.65, because the float cast happens before the division.
                remark.setText(mContext.getString(R.string.remark_score, (float) oralThing.markscore / 20));
            } else {
                remark.setText(R.string.followsay_not_evaluated);
            }
            TextView createTime = holder.getView(R.id.record_createtime);
            // createtime is formatted with the pattern from the common_date_format string.
            createTime.setText(DateFormat.format(mContext.getString(R.string.common_date_format), oralThing.createtime));
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_ranking_detail_thing;
        }
    }
}
