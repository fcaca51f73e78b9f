/*
 * Shows one follow-say challenge entry with its source record, a grade header and a comment list,
 * and drives a bottom action button whose meaning depends on the viewer. Loading is a strict
 * chain: the entry, then its record, then the grade, then the header, then the comments, and each
 * step is started only from the previous step's success. Any server error or failure on the way
 * swaps the content layout to its error state, and retry calls reload. Taps on comments store the
 * chosen comment for the popup menu's reply, delete and report actions. A shared completion event
 * gathers flags and is posted when leaving, if the screen was opened from a ranking detail.
 */
package com.elberel.saylan.ui.activity.followsay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.event.EventFollowSayCompleted;
import com.elberel.saylan.common.event.UmengAnalysisUtil;
import com.elberel.saylan.common.manager.EventBusManager;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.EchoResult;
import com.elberel.saylan.model.oral.OralComment;
import com.elberel.saylan.model.oral.OralRecord;
import com.elberel.saylan.model.oral.OralThing;
import com.elberel.saylan.netbusiness.FollowSayNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.ABasePtrListActivity;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.adapter.followsay.ChallegerCommentAdapter;
import com.elberel.saylan.ui.fragment.followsay.BottomPopupFragment;
import com.elberel.saylan.ui.fragment.followsay.FollowSayCommentFragment;
import com.elberel.saylan.ui.fragment.followsay.FollowSayPlayFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;
import com.elberel.saylan.ui.widget.CenterDrawableTextView;
import com.elberel.saylan.ui.widget.RecordPlayView;
import com.elberel.saylan.ui.widget.followsay.FollowsayCommentHeader;
import com.elberel.saylan.ui.widget.followsay.SocialShareBoard;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 跟我读评论
 */
public class ChallagerCommentActivity extends ABasePtrListActivity implements
        View.OnClickListener, Toolbar.OnMenuItemClickListener, BaseContentLayout.OnRetryCallback,
        AdapterView.OnItemClickListener, BottomPopupFragment.OnMenuItemClickListener, FollowSayCommentFragment.OnCommentInputListener {
    /**
     * Request codes that onActivityResult uses to tell the recorder result apart from the teacher
     * evaluation result.
     */
    private static final int REQUEST_CODE_OPEN_RECODER = 100;
    private static final int REQUEST_CODE_EVALUATE = 200;
    /**
     * Intent extra keys; getIntentData reads every one of them, with 0 or false when an extra is
     * absent.
     */
    public static final String ORAL_THING_ID = "oral_thing_id";
    public static final String ORAL_COMMENT_ID = "oral_comment_id";
    public static final String FROM_EXPERT_DETAIL = "from_expert_detail";
    public static final String NOTICE_ID = "notice_id";
    public static final String StrFromRankingDetail="StrisFromRankingDetail";
    /**
     * Id of the entry to show, taken from the intent; both the entry query and the comment query
     * use it.
     */
    private long thingid;
    private int oralCommentId;

    /**
     * These three are filled in order by the load chain and stay null or 0 until their step
     * succeeds, so code that reads them must run after that step.
     */
    private OralThing oralThing;
    private OralRecord oralRecord;
    private int grade;
    /**
     * Replaced by each comment fetch and may become null if the server returns no list.
     */
    private List<OralComment> comments = new ArrayList<>();

    @ViewInject(id = R.id.toolbar)
    Toolbar toolbar;

    @ViewInject(id = R.id.framelayout_ptr_claissic)
    PtrClassicFrameLayout framelayout_ptr_claissic;
    @ViewInject(id = R.id.layout_content)
    BaseContentLayout layout_content;
    @ViewInject(id = R.id.listview_comment)
    ListView listview_comment;
    @ViewInject(id = R.id.tv_titlebar)
    TextView tv_titlebar;
    @ViewInject(id = R.id.btn_action)
    RelativeLayout mBtnAction;
    @ViewInject(id = R.id.follow_say_btn_text)
    CenterDrawableTextView mBtnActionHint;
    @ViewInject(id = R.id.follow_say_comment)
    CenterDrawableTextView mBtnComment;

    private FollowsayCommentHeader header;
    private ChallegerCommentAdapter adapter;

    private OralComment replyOralComment;//需要回复或举报的评论
    /**
     * Collects what happened here (evaluation done, follow-read uploaded); flag must be true for
     * synPankingPage to post it.
     */
    private EventFollowSayCompleted eventFollowSay=new EventFollowSayCompleted();
    public boolean isShowExpert;
    public boolean isFromRankingDetail;
    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes Android clear the activities above an existing instance of
     * this screen in the task instead of stacking a second one on top of them.
     */
    public static void openThis(BaseActivity mActivity, long thingid, boolean isShowExpert,boolean isFromRankingDetail) {
        Intent intent = new Intent(mActivity, ChallagerCommentActivity.class);
        intent.putExtra(ChallagerCommentActivity.ORAL_THING_ID, thingid);
        intent.putExtra(ChallagerCommentActivity.FROM_EXPERT_DETAIL, isShowExpert);
        intent.putExtra(ChallagerCommentActivity.StrFromRankingDetail, isFromRankingDetail);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
    }

    /**
     * Same extras and flag as the BaseActivity overload, for callers that only hold a Context.
     */
    public static void openThis(Context context, long thingid, boolean isShowExpert,boolean isFromRankingDetail) {
        Intent intent = new Intent(context, ChallagerCommentActivity.class);
        intent.putExtra(ChallagerCommentActivity.ORAL_THING_ID, thingid);
        intent.putExtra(ChallagerCommentActivity.FROM_EXPERT_DETAIL, isShowExpert);
        intent.putExtra(ChallagerCommentActivity.StrFromRankingDetail, isFromRankingDetail);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The entry id falls back to 0 and both booleans fall back to false when the caller did not
     * set them.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        thingid = intent.getLongExtra(ORAL_THING_ID, 0);
        oralCommentId = intent.getIntExtra(ORAL_COMMENT_ID, 0);
        isShowExpert = intent.getBooleanExtra(FROM_EXPERT_DETAIL, false);
        isFromRankingDetail = intent.getBooleanExtra(StrFromRankingDetail, false);
    }

    @Override
    public void onBackPressed() {
        // The event is posted after super.onBackPressed, so it still goes out while this screen is
        // finishing.
        super.onBackPressed();
        synPankingPage();
    }
    /**
     * Posts only when both conditions hold, e.g. opened from a ranking detail and a teacher
     * finished an evaluation here; otherwise leaving sends nothing.
     */
    public void synPankingPage() {
        if(isFromRankingDetail && eventFollowSay.flag) {
            EventBusManager.getInstance().getGlobaEventBus().post(eventFollowSay);
        }

    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_challege_comment;
    }

    @Override
    public void afterViewCreated() {
        // Must run first, because findOralThingByID below reads thingid.
        getIntentData();
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.icon_toolbar_point_to_left);
        toolbar.setOnMenuItemClickListener(this);
        // The toolbar's back arrow finishes the screen and then posts the event, matching
        // onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                synPankingPage();
            }
        });
        mBtnActionHint.setOnClickListener(this);
        mBtnComment.setOnClickListener(this);

        header = new FollowsayCommentHeader(this);
        // The header takes list position 0, so onItemClick must skip it.
        listview_comment.addHeaderView(header);
        adapter = new ChallegerCommentAdapter(this);
        initListView(framelayout_ptr_claissic, listview_comment, adapter);
        listview_comment.setOnItemClickListener(this);

        // Loading stays visible until the chain ends in showContent or showError.
        layout_content.showLoading();
        layout_content.setOnRetryCallback(this);

        findOralThingByID();
        // Registration lets onEventMainThread receive upload events; onDestroy undoes it.
        EventBusManager.getInstance().getGlobaEventBus().register(this);
    }

    @Override
    protected void onStop() {
        // Pauses any playing audio in the play fragment when the screen is no longer visible.
        FollowSayPlayFragment.pauseMediaPlayer(getSupportFragmentManager());
        super.onStop();
    }

    public void findOralThingByID() {
        // First step of the load chain; a non-null HeaderException means the server answered with
        // an error message.
        FollowSayNetManager.findThingByThingId(this, thingid, new ResponseHandler<OralThing>() {
            @Override
            public void onSuccess(OralThing data, HeaderException e) {
                if (e != null) {
                    showToast(e.getErrorMsg());
                    layout_content.showError();
                } else {
                    // A success with no data is shown as an error and stops the chain.
                    if (data != null){
                        oralThing = data;
                        findOralRecordByID();
                    }else {
                        layout_content.showError();
                    }
                }
            }

            @Override
            public void onFailue() {
                layout_content.showError();
            }
        });
    }

    private void findOralRecordByID() {
        // Needs oralThing.oralid, which is why it runs only after the entry has loaded.
        FollowSayNetManager.findRecordByOralId(this, oralThing.oralid, new ResponseHandler<OralRecord>() {
            @Override
            public void onSuccess(OralRecord data, HeaderException e) {
                if (e != null) {
                    showToast(e.getErrorMsg());
                    layout_content.showError();
                } else if (data == null) {
                    layout_content.showError();
                } else {
                    oralRecord = data;
                    tv_titlebar.setText(oralRecord.title);
                    // Reports an analytics event with a map built from the record and the entry.
                    MobclickAgent.onEvent(ChallagerCommentActivity.this,
                            "challenger_show",
                            UmengAnalysisUtil.getChallengerCommentMap(oralRecord, oralThing));
                    findOralRecordGrade();
                }
            }

            @Override
            public void onFailue() {
                layout_content.showError();
            }
        });
    }

    public void findOralRecordGrade() {
        // The grade is looked up by the record's theme id, not by the entry id.
        FollowSayNetManager.getRecordGrade(this, oralRecord.themeid, new ResponseHandler<Integer>() {
            @Override
            public void onSuccess(Integer data, HeaderException e) {
                if (e != null) {
                    layout_content.showError();
                    showToast(e.getErrorMsg());
                } else {
                    grade = data;
                    // Fills the header and then starts the comment fetch, the last network step.
                    setHeaderData();
                }
            }

            @Override
            public void onFailue() {
                layout_content.showError();
            }
        });
    }

    private void setHeaderData() {
        header.setData(grade,isShowExpert, oralThing, oralRecord);
        findCommentsById();
    }

    /**
     * Also called after a delete and after a new comment, so it can run again while the screen is
     * showing.
     */
    public void findCommentsById() {
        FollowSayNetManager.findThingCommentsByThingId(this, thingid, new ResponseHandler<ArrayList<OralComment>>() {
            @Override
            public void onSuccess(ArrayList<OralComment> data, HeaderException e) {
                if (e != null) {
                    showToast(e.getErrorMsg());
                    layout_content.showError();
                } else {
                    comments = data;
                    // A page under 20 items drops the load-more footer: 12 comments removes it,
                    // while exactly 20 keeps it.
                    if (comments != null && comments.size() < 20) {
                        removeFootView();
                    }
                    setCommentAdapterData();
                }
            }

            @Override
            public void onFailue() {
                layout_content.showError();
            }
        });
    }

    /**
     * A null or empty list sets the count to 0, clears the adapter and drops the footer. It then
     * sets the button state and shows content, which ends the load chain.
     */
    private void setCommentAdapterData() {
        if (comments != null && comments.size() != 0) {
            header.setCommentNum(comments.size());
            adapter.setData(comments);
        } else {
            removeFootView();
            header.setCommentNum(0);
            adapter.clearData();
        }
        initBottomActionBtn();
        layout_content.showContent();
    }

    /**
     * Teacher branch: the hint reads as evaluate and is dark (#4C5356) only when the current
     * USERID matches oralRecord.userid and the entry has no marktime yet. Every other teacher case
     * greys it (#CFD0D0).
     */
    private void initBottomActionBtn(){
        if (SPUtil.getInstance().isTeacher()){ //老师身份，展示"去评估"按钮
            mBtnAction.setEnabled(true);
            mBtnAction.setVisibility(View.VISIBLE);
            mBtnActionHint.setText(R.string.right_now_evaluate);

            if (SPUtil.getInstance().getIntValueByKey("USERID") != oralRecord.userid){
                mBtnActionHint.setTextColor(Color.parseColor("#CFD0D0"));
            }else {
                if (oralThing.marktime == 0){
                    mBtnActionHint.setTextColor(Color.parseColor("#4C5356"));
                }else {
                    mBtnActionHint.setTextColor(Color.parseColor("#CFD0D0"));
                }
            }
        }else {
            mBtnAction.setEnabled(true);
            mBtnAction.setVisibility(View.VISIBLE);
            mBtnActionHint.setEnabled(true);
            // Student branch: ownership is checked against the entry's user id. A marked entry
            // shows the medal state from mylaud, and an unmarked one shows the reminder state from
            // mypressmarks.
            if (SPUtil.getInstance().getIntValueByKey("USERID").equals(oralThing.userid)){//我的挑战
                if (oralThing.marktime > 0){//老师已评估
                    if (oralRecord.mylaud == 0){//送勋章
                        mBtnActionHint.setText(R.string.send_the_medal);
                    }else if (oralRecord.mylaud > 0){//勋章已送出
                        mBtnActionHint.setText(R.string.medal_has_send);
                        mBtnActionHint.setEnabled(false);
                    }
                }else {//老师未评估
                    // A count above 0 shows the reminded text and disables the hint, so a second
                    // reminder cannot be sent from here.
                    if (oralRecord.mypressmarks > 0){//已提醒评估
                        mBtnActionHint.setText(R.string.has_reminded_evaluate);
                        mBtnActionHint.setEnabled(false);
                    }else{
                        mBtnActionHint.setText(R.string.remind_evaluate);
                    }
                }
            }else {//不是我的挑战
                // Viewer is not the owner: myreply 0 invites a try. Above 0 the hint ends up
                // showing the followed text and is disabled.
                if (oralRecord.myreply == 0){
                    mBtnActionHint.setText(R.string.let_me_try);
                }else if (oralRecord.myreply > 0){
                    mBtnActionHint.setText(R.string.remind_evaluate);
                    mBtnActionHint.setText(R.string.has_followed);
                    mBtnActionHint.setEnabled(false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Routes the two bottom controls by view id: the action hint and the comment entry.
        switch (v.getId()) {
            case R.id.follow_say_btn_text:
                handleActionHint();
                break;
            case R.id.follow_say_comment:
                AppLogger.d("-------点击评论---------");
                // null means a top-level comment on the entry rather than a reply.
                showCommentInput(null);
                break;
        }
    }
    /**
     * Uses the same branches as initBottomActionBtn, so what the button says and what a tap does
     * stay matched. A teacher who does not match oralRecord.userid only gets a toast.
     */
    private void handleActionHint(){
        if (SPUtil.getInstance().isTeacher()){ //老师身份
            if (SPUtil.getInstance().getIntValueByKey("USERID") != oralRecord.userid){
                showToast(getString(R.string.cant_mark));
            }else {
                if (oralThing.marktime == 0){
                    // Playback is paused before evaluation opens; the result returns through
                    // REQUEST_CODE_EVALUATE.
                    FollowSayPlayFragment.pauseMediaPlayer(getSupportFragmentManager());
                    TeacherEvaluateActivity.openThisForResult(this, oralThing.thingid, REQUEST_CODE_EVALUATE);
                }else {
                    showToast(getString(R.string.has_done_remark));
                }
            }
        }else {
            if (SPUtil.getInstance().getIntValueByKey("USERID").equals(oralThing.userid)){//我的挑战
                if (oralThing.marktime > 0){//老师已评估
                    if (oralRecord.mylaud == 0){//送勋章
                        giveHonor2Teacher();
                    }else if (oralRecord.mylaud>0){//勋章已送出
                        showToast(getString(R.string.medal_has_send));
                    }
                }else {//老师未评估
                    // Only sends a reminder when none is recorded; with one already sent the tap
                    // does nothing.
                    if (oralRecord.mypressmarks<=0){//未推送
                        remindTeacher2Comment();
                    }
                }
            }else {//不是我的挑战
                // Only a viewer who has not yet replied is sent to the recorder; its result comes
                // back through REQUEST_CODE_OPEN_RECODER.
                if (oralRecord.myreply == 0){
                    MobclickAgent.onEvent(this, "click_try_follow_say", UmengAnalysisUtil.getClickTryMap(oralRecord, oralThing));
                    FollowSayRecorderActivity.startRecorderActivityForResult(this, oralRecord, REQUEST_CODE_OPEN_RECODER);
                }
            }
        }
    }

    /**
     * Without a comment the input is addressed to the entry's author with no name. With a comment
     * it replies to that comment's author and passes their username.
     */
    private void showCommentInput(OralComment oralComment){
        AppLogger.i("--------评论---------showCommentInput()--");
        if(oralComment != null){
            AppLogger.i("---oralComment------->" +  oralComment.toString());
        }
        FollowSayCommentFragment.show(getSupportFragmentManager(), android.R.id.content, oralThing.thingid,
                oralComment != null ? oralComment.userid : oralThing.userid, oralComment != null ? oralComment.user.username : null, this);
    }

    /**
     * Relies on replyOralComment set by onItemClick, and converts its id with get36idFromId before
     * the call. Success refetches the list, while an error answer or a failure leaves the screen
     * unchanged.
     */
    public void deleteComment() {
        FollowSayNetManager.deleteCommentById(this, StringUtil.get36idFromId(replyOralComment.commentid), new ResponseHandler<Void>() {
            @Override
            public void onSuccess(Void data, HeaderException e) {
                if (e == null) {
                    showToast(getString(R.string.delete_comment_success));
                    findCommentsById();
                }
            }

            @Override
            public void onFailue() {
            }
        });
    }

    /**
     * Pull-to-refresh does not reload data here; it only ends the refresh indicator after 2000 ms.
     */
    @Override
    public void onRefresh(final PtrFrameLayout ptrFrameLayout) {
        ptrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrameLayout.refreshComplete();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Returns false after running share or report.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_action_share:
                share();
                break;
            case R.id.menu_action_report:
                go2FeedBackActivity();
                break;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_challege_detail, menu);
        return true;
    }

    private void share() {
        // Before the record and its user have loaded, the share action does nothing. A missing
        // entry user gives an empty author name.
        if (oralRecord != null && oralRecord.user != null) {
            FollowSayPlayFragment.pauseMediaPlayer(getSupportFragmentManager());
            SocialShareBoard shareBoard = SocialShareBoard.show(this, getWindow().getDecorView());
            // The last argument tells the share board whether the entry has been marked, i.e.
            // marktime above 0.
            shareBoard.setShareContent(oralRecord.userid, oralThing.user != null ? oralThing.user.username : "", oralRecord.title, 0, oralThing.thingid, oralThing.marktime > 0);
        }
    }

    /**
     * Stops both players, then sends the reminder for the record. On success it sets mypressmarks
     * to 1 locally and redraws the button instead of refetching.
     */
    private void remindTeacher2Comment(){
        RecordPlayView.stopCurrentPlay();
        FollowSayPlayFragment.pauseMediaPlayer(getSupportFragmentManager());
        FollowSayNetManager.pressMark(this, StringUtil.get36idFromId(oralRecord.oralid), new ResponseHandler<Void>() {
            @Override
            public void onSuccess(Void data, HeaderException e) {
                if (e != null){
                    showToast(e.getErrorMsg());
                }else {
                    MobclickAgent.onEvent(ChallagerCommentActivity.this, "click_push_mark", UmengAnalysisUtil.getPushMarkMap(oralRecord, oralThing));
                    // Setting 1 is enough for initBottomActionBtn to show the reminded text and
                    // disable the hint.
                    oralRecord.mypressmarks=1;
                    initBottomActionBtn();
                }
            }

            @Override
            public void onFailue() {
                showToast(getString(R.string.tx_net_exception));
            }
        });
    }

    /**
     * Works like remindTeacher2Comment, but for a medal: a success sets mylaud to 1 so the button
     * switches to the sent state.
     */
    private void giveHonor2Teacher(){
        RecordPlayView.stopCurrentPlay();
        FollowSayPlayFragment.pauseMediaPlayer(getSupportFragmentManager());
        FollowSayNetManager.recordLaud(this, StringUtil.get36idFromId(oralRecord.oralid), new ResponseHandler<Void>() {
            @Override
            public void onSuccess(Void data, HeaderException e) {
                if (e != null){
                    showToast(e.getErrorMsg());
                }else {
                    MobclickAgent.onEvent(ChallagerCommentActivity.this, "click_send_medal", UmengAnalysisUtil.getSendMediaMap(oralRecord, oralThing));
                    oralRecord.mylaud = 1;
                    initBottomActionBtn();
                }
            }

            @Override
            public void onFailue() {
                showToast(getString(R.string.tx_net_exception));
            }
        });
    }

    /**
     * The recorder branch acts only on RESULT_OK and reads the file id and seconds (0 if missing).
     * The evaluation branch sets the event flags and reloads for any result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CODE_OPEN_RECODER:
                if (Activity.RESULT_OK == resultCode) {
                    String fileid = data.getStringExtra("fileid");
                    int recordSeconds = data.getIntExtra("seconds", 0);
                    // The recording is attached to the current record's oralid.
                    createOralRecordEcho(fileid, recordSeconds, oralRecord.oralid);
                }
                break;
            case REQUEST_CODE_EVALUATE:
                eventFollowSay.flag = true;
                eventFollowSay.evalateCompleted =true;
                MobclickAgent.onEvent(this, "click_give_remark", UmengAnalysisUtil.getTeacherRemarkMap(oralRecord, oralThing));
                reload();
                break;
            default:
                break;
        }
    }

    /**
     * recordSeconds arrives as an int from onActivityResult and is widened to long here.
     */
    private void createOralRecordEcho(String fileid, long recordSeconds, long oralid) {
        FollowSayNetManager.createOralRecordEcho(ChallagerCommentActivity.this, fileid, recordSeconds, oralid, new ResponseHandler<EchoResult>() {
            @Override
            public void onSuccess(EchoResult data, HeaderException e) {
                if (e != null) {
                    showToast(e.getErrorMsg());
                } else {
                    // On success the server's EchoResult is passed on to the upload success
                    // screen.
                    uploadRecordEchoSuccess(data);
                }
            }

            @Override
            public void onFailue() {
                showToast(getString(R.string.tx_net_exception));
            }
        });
    }

    private void uploadRecordEchoSuccess(EchoResult echoResult) {
        UploadSuccessActivity.openThis(this, echoResult);
    }

    @Override
    public void OnRetry() {
        // Called by the content layout's retry action after an error.
        reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only after super.onDestroy, matching the registration in afterViewCreated.
        EventBusManager.getInstance().getGlobaEventBus().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OralComment oralComment = (OralComment) parent.getItemAtPosition(position);
        // the list header has no comment behind it
        if (oralComment == null) {
            return;
        }
        // Kept so the menu callback knows which comment to reply to, delete or report.
        replyOralComment = oralComment;
        // Only the viewer's own comment gets the delete option, e.g. menus of three items versus
        // two.
        if (SPUtil.getInstance().getIntValueByKey("USERID").equals(oralComment.userid)){
            BottomPopupFragment.show(getSupportFragmentManager(), android.R.id.content, new int[]{R.string.reply,R.string.delete,R.string.spam}, this);
        }else {
            BottomPopupFragment.show(getSupportFragmentManager(), android.R.id.content, new int[]{R.string.reply,R.string.spam}, this);
        }
    }

    @Override
    public void onMenuItemClick(int menuIndex, int menuRes) {
        // Dispatches on the string resource of the item, so menu order does not matter.
        switch (menuRes){
            case R.string.delete:
                // Deletion needs a confirmation; cancel closes the dialog without a request.
                new AlertDialog.Builder(this)
                        .setMessage(R.string.confirm_delete_voice)
                        .setNegativeButton(getString(R.string.tx_cancle), null)
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteComment();
                            }
                        })
                        .show();

                break;
            case R.string.reply:
                showCommentInput(replyOralComment);
                break;
            case R.string.spam:
                go2FeedBackActivity();
                break;
        }
    }

    /**
     * EventBus calls this on the main thread because of its name, so views can be updated
     * directly. An upload success marks the viewer as having replied and sets the flags that
     * leaving will post.
     */
    public void onEventMainThread(EventFollowSayCompleted event) {
        if (event.uploadSuccess) {
            oralRecord.myreply = 1;
            eventFollowSay.flag = true;
            eventFollowSay.followFolloyRead = true;
            initBottomActionBtn();
        }
    }

    @Override
    public void onCommentCompleted(boolean created) {
        // Refetches only when a comment was actually created, so a dismissed input triggers no
        // request.
        if(created)
            findCommentsById();
    }
}
