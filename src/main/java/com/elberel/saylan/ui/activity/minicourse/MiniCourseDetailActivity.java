/*
 * Shows one course, looked up by id, in a list header above a paged list of its replies. Every
 * change the user makes goes through MiniCourseNetManager, and the replies are then read again
 * from page one. Loading runs from afterViewCreated to requestCourseDetail, which fills the header
 * and the owner's delete button and then requests reply page 1; pull-to-refresh repeats that
 * chain, and load more advances page. The text box target (commentReply, commentToUserid) is
 * shared by onReplyComment, setCommentTarget, sendText and deleteReply. stopPlaying and
 * onPlayAudioStarted keep course audio and reply voices from playing at once.
 */
package com.elberel.saylan.ui.activity.minicourse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.minicourse.CourseComment;
import com.elberel.saylan.model.minicourse.CourseRecord;
import com.elberel.saylan.model.minicourse.CourseReply;
import com.elberel.saylan.netbusiness.MiniCourseNetManager;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.ABasePtrListActivity;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.followsay.FollowSayRecorderActivity;
import com.elberel.saylan.ui.adapter.minicourse.MiniCourseReplyAdapter;
import com.elberel.saylan.ui.fragment.followsay.FollowSayPlayFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;
import com.elberel.saylan.ui.widget.RecordPlayView;
import com.elberel.saylan.ui.widget.minicourse.MiniCourseDetailHeader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

/**
 * 微课详情: the course (MiniCourseDetailHeader) over its replies. Anyone may reply by voice or
 * text, ding a reply, comment on it or on one of its comments, and delete their own replies and
 * comments; the course's author may delete the course, which returns RESULT_OK with "position".
 */
public class MiniCourseDetailActivity extends ABasePtrListActivity<CourseReply> implements View.OnClickListener,
        BaseContentLayout.OnRetryCallback, MiniCourseReplyAdapter.OnReplyActionListener,
        FollowSayPlayFragment.OnPlayAudioStartListener {

    /**
     * Also used by NotificationService.
     */
    private static final String TAG_COURSE_ID = "strCourseId";
    /**
     * The same key carries the position in the opening intent and in the result set by
     * deleteCourse.
     */
    private static final String TAG_POSITION = "position";
    /**
     * onActivityResult matches this code to recognise the recorder's answer.
     */
    private static final int REQUEST_CODE_RECORD = 100;

    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id = R.id.tv_titlebar_right)
    private TextView tv_titlebar_right;
    @ViewInject(id = R.id.layout_content)
    private BaseContentLayout layout_content;
    @ViewInject(id = R.id.fl_ptr)
    private PtrClassicFrameLayout fl_ptr;
    @ViewInject(id = R.id.lv_reply)
    private ListView lv_reply;
    @ViewInject(id = R.id.btn_record_reply)
    private Button btn_record_reply;
    @ViewInject(id = R.id.et_comment)
    private EditText et_comment;
    @ViewInject(id = R.id.btn_send)
    private Button btn_send;

    /**
     * This is added to the list as a header view, so it scrolls with the replies.
     */
    private MiniCourseDetailHeader header;

    private long courseid;
    private int position;
    /**
     * Stays null until the first course detail loads without error. sendText and onActivityResult
     * return early while it is null, and changeReplyCount expects it to be set.
     */
    private CourseRecord courseRecord;
    /**
     * This is the last reply page asked for. It is advanced before each load-more request and
     * moved back when that request fails.
     */
    private int page = 1;

    /**
     * Target of the text box: null sends a text reply to the course, else a comment on this reply
     * addressed to commentToUserid.
     */
    private CourseReply commentReply;
    /**
     * This only has meaning while commentReply is non-null.
     */
    private long commentToUserid;

    public static void openThis(BaseActivity mActivity, long courseid) {
        Intent intent = new Intent(mActivity, MiniCourseDetailActivity.class);
        intent.putExtra(TAG_COURSE_ID, courseid);
        mActivity.startActivity(intent);
    }

    /**
     * position comes back in the result when the course gets deleted here.
     */
    public static void openThisForResult(BaseActivity mActivity, long courseid, int requestCode, int position) {
        Intent intent = new Intent(mActivity, MiniCourseDetailActivity.class);
        intent.putExtra(TAG_COURSE_ID, courseid);
        intent.putExtra(TAG_POSITION, position);
        mActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_mini_course_detail;
    }

    @Override
    public void afterViewCreated() {
        // The value is 0 when the extra is missing.
        courseid = getIntent().getLongExtra(TAG_COURSE_ID, 0);
        // This is 0 when opened through openThis; it only matters for the result of
        // openThisForResult.
        position = getIntent().getIntExtra(TAG_POSITION, 0);

        initToolbar(toolbar, tv_title, getString(R.string.minicourse_detail_title), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_titlebar_right.setOnClickListener(this);
        btn_record_reply.setOnClickListener(this);
        btn_send.setOnClickListener(this);

        header = new MiniCourseDetailHeader(this);
        // Before setData, which hands the listener to the player
        header.setListener(this);
        // Adding the header before initListView puts it above the replies from the first layout.
        lv_reply.addHeaderView(header);
        initListView(fl_ptr, lv_reply, new MiniCourseReplyAdapter(this, this));

        layout_content.setOnRetryCallback(this);
        // The loading view stays until requestCourseDetail gets an answer.
        layout_content.showLoading();
        requestCourseDetail();
    }

    private String getCourse36id() {
        return StringUtil.get36idFromId(courseid);
    }

    private void requestCourseDetail() {
        MiniCourseNetManager.queryCourseDetail(this, getCourse36id(), new ResponseHandler<CourseRecord>() {
            @Override
            public void onSuccess(CourseRecord data, HeaderException e) {
                // A server error leaves the error view up, and its retry leads to OnRetry.
                if (e != null) {
                    showToast(e.getErrorMsg());
                    layout_content.showError();
                } else if (data == null) {
                    // The course is gone, e.g. opened from an old notification
                    showToast(R.string.minicourse_detail_not_found);
                    finish();
                } else {
                    courseRecord = data;
                    header.setData(courseRecord);
                    // The reply total is narrowed to int for the header's counter.
                    header.setCommentNum((int) courseRecord.getReplys());
                    // Only the author may delete the course
                    boolean isOwner = SPUtil.getInstance().getIntValueByKey("USERID").equals(courseRecord.getUserid());
                    tv_titlebar_right.setVisibility(isOwner ? View.VISIBLE : View.GONE);
                    layout_content.showContent();
                    // Resetting page here means every successful detail load, including a refresh,
                    // restarts the replies from page 1.
                    page = 1;
                    requestReplies(page);
                }
            }

            @Override
            public void onFailue() {
                layout_content.showNonet();
            }
        });
    }

    private void requestReplies(final int pageNum) {
        MiniCourseNetManager.getMiniCourseSheet(this, getCourse36id(), pageNum, new ResponseHandler<ArrayList<CourseReply>>() {
            @Override
            public void onSuccess(ArrayList<CourseReply> data, HeaderException e) {
                if (e != null) {
                    // The page is only moved back if it is still the current one, so a late
                    // failure cannot undo a newer page. Example: page goes from 2 to 3, page 3
                    // fails, page returns to 2, and the next load more asks for 3 again. Page 1 is
                    // never moved back to 0.
                    if (pageNum > 1 && pageNum == page) {
                        page--;
                    }
                    showToast(e.getErrorMsg());
                } else {
                    if (pageNum == 1) {
                        // Only page 1 clears the list, so a refresh replaces the rows and later
                        // pages append to them.
                        mAdapter.clearData();
                    }
                    // An empty page is the end of the list
                    if (data.isEmpty()) {
                        removeFootView();
                    }
                    // An empty page adds no rows and only removes the footer.
                    mAdapter.addData(data);
                }
            }

            @Override
            public void onFailue() {
                // The same rollback as for a server error applies, so the failed page is asked for
                // again on the next load more.
                if (pageNum > 1 && pageNum == page) {
                    page--;
                }
                showToast(R.string.minicourse_detail_net_error);
            }
        });
    }

    /**
     * After a change the replies are read again from the first page.
     */
    private void reloadReplies() {
        page = 1;
        requestReplies(page);
    }

    /**
     * Keeps the header's reply count in step with a reply created or deleted here.
     */
    private void changeReplyCount(int change) {
        // Example: a count of 5 with change -1 becomes 4, and the header shows 4 without reloading
        // the course.
        courseRecord.setReplys(courseRecord.getReplys() + change);
        header.setCommentNum((int) courseRecord.getReplys());
    }

    @Override
    public void onRefresh(final PtrFrameLayout ptrFrameLayout) {
        // The pull indicator closes after a fixed 2000 ms, however long the requests take.
        ptrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrameLayout.refreshComplete();
            }
        }, 2000);
        // A refresh reloads the course first; its success callback then reloads replies from page
        // 1.
        requestCourseDetail();
    }

    @Override
    public void onLoadMore() {
        // The pre-increment asks for the next page. requestReplies moves it back if that request
        // fails.
        requestReplies(++page);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_titlebar_right:
                // The course is deleted only after the user confirms.
                confirm(R.string.minicourse_detail_confirm_delete_course, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCourse();
                    }
                });
                break;
            case R.id.btn_record_reply:
                // Playback stops before the recorder opens, so nothing keeps playing behind it.
                stopPlaying();
                FollowSayRecorderActivity.openThisForResultOnlyRecord(this, REQUEST_CODE_RECORD);
                break;
            case R.id.btn_send:
                sendText();
                break;
        }
    }

    private void stopPlaying() {
        // Both kinds of audio stop: reply voices through RecordPlayView and the course's audio
        // through the play fragment.
        RecordPlayView.stopCurrentPlay();
        FollowSayPlayFragment.pauseMediaPlayer(getSupportFragmentManager());
    }

    private void confirm(int messageRes, DialogInterface.OnClickListener okListener) {
        // The negative button has no listener, so cancelling only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(messageRes)
                .setNegativeButton(R.string.minicourse_detail_cancel, null)
                .setPositiveButton(R.string.minicourse_detail_ok, okListener)
                .show();
    }

    private void deleteCourse() {
        MiniCourseNetManager.deleteMiniCourse(this, getCourse36id(), new ResponseHandler<String>() {
            @Override
            public void onSuccess(String data, HeaderException e) {
                if (e != null) {
                    showToast(e.getErrorMsg());
                } else {
                    // The list that opened this screen drops the row at position
                    Intent intent = new Intent();
                    // This hands back the position received in the opening intent, which is 0 when
                    // opened by openThis.
                    intent.putExtra(TAG_POSITION, position);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onFailue() {
                showToast(R.string.minicourse_detail_net_error);
            }
        });
    }

    /**
     * The text goes to the comment target if one is set, else it becomes a text reply.
     */
    private void sendText() {
        String text = et_comment.getText().toString().trim();
        // The text is trimmed first, so a whitespace-only entry counts as empty and nothing is
        // sent.
        if (TextUtils.isEmpty(text)) {
            showToast(R.string.minicourse_detail_input_empty);
            return;
        }
        // Before the course has loaded, nothing is sent and the typed text stays in the box.
        if (courseRecord == null) {
            return;
        }
        if (commentReply != null) {
            // A text comment passes an empty file id and 0 seconds, and is addressed to
            // commentToUserid.
            MiniCourseNetManager.createComment(this, commentReply.getReplyid(), CourseComment.TYPE_TEXT, text, "", 0, commentToUserid,
                    new ResponseHandler<String>() {
                        @Override
                        public void onSuccess(String data, HeaderException e) {
                            if (e != null) {
                                showToast(e.getErrorMsg());
                            } else {
                                onTextSent();
                            }
                        }

                        @Override
                        public void onFailue() {
                            showToast(R.string.minicourse_detail_net_error);
                        }
                    });
        } else {
            // A text reply uses the numeric courseid rather than the converted id the other course
            // calls use.
            MiniCourseNetManager.createReply(this, courseid, CourseReply.TYPE_TEXT, text, "", 0, new ResponseHandler<String>() {
                @Override
                public void onSuccess(String data, HeaderException e) {
                    if (e != null) {
                        showToast(e.getErrorMsg());
                    } else {
                        // Only new replies change the count; comments on replies do not.
                        changeReplyCount(1);
                        onTextSent();
                    }
                }

                @Override
                public void onFailue() {
                    showToast(R.string.minicourse_detail_net_error);
                }
            });
        }
    }

    private void onTextSent() {
        et_comment.setText("");
        // The target is cleared, so the next text becomes a course reply again.
        setCommentTarget(null, 0, null);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
        reloadReplies();
    }

    private void setCommentTarget(CourseReply reply, long toUserid, String toUsername) {
        commentReply = reply;
        commentToUserid = toUserid;
        // A null reply resets the hint to the plain text-reply hint and leaves the keyboard alone.
        if (reply == null) {
            et_comment.setHint(R.string.minicourse_detail_text_reply_hint);
        } else {
            // A missing username gives an empty name in the hint instead of a null.
            et_comment.setHint(getString(R.string.minicourse_detail_comment_hint, toUsername != null ? toUsername : ""));
            et_comment.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(et_comment, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onReplyDing(final CourseReply reply) {
        MiniCourseNetManager.agreeReply(this, StringUtil.get36idFromId(reply.getReplyid()), new ResponseHandler<String>() {
            @Override
            public void onSuccess(String data, HeaderException e) {
                if (e != null) {
                    showToast(e.getErrorMsg());
                } else {
                    // The local row is marked as dinged before the reload replaces the list with
                    // the server's data.
                    reply.setMyding(1);
                    reloadReplies();
                }
            }

            @Override
            public void onFailue() {
                showToast(R.string.minicourse_detail_net_error);
            }
        });
    }

    /**
     * Tapping one's own comment offers to delete it; any other tap addresses the text box to the
     * reply's or the comment's author.
     */
    @Override
    public void onReplyComment(CourseReply reply, final CourseComment comment) {
        // A null comment means the reply itself was tapped, so the text box is addressed to the
        // reply's author.
        if (comment == null) {
            setCommentTarget(reply, reply.getUserid(), reply.getUser() != null ? reply.getUser().username : null);
        } else if (SPUtil.getInstance().getIntValueByKey("USERID").equals(comment.getUserid())) {
            confirm(R.string.minicourse_detail_confirm_delete_comment, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteComment(comment);
                }
            });
        } else {
            // The comment still attaches to this reply but is addressed to the tapped comment's
            // author.
            setCommentTarget(reply, comment.getUserid(), comment.getUser() != null ? comment.getUser().username : null);
        }
    }

    private void deleteComment(CourseComment comment) {
        MiniCourseNetManager.deleteComment(this, StringUtil.get36idFromId(comment.getCommentid()), new ResponseHandler<String>() {
            @Override
            public void onSuccess(String data, HeaderException e) {
                if (e != null) {
                    showToast(e.getErrorMsg());
                } else {
                    // Deleting a comment leaves the header's reply count unchanged.
                    reloadReplies();
                }
            }

            @Override
            public void onFailue() {
                showToast(R.string.minicourse_detail_net_error);
            }
        });
    }

    @Override
    public void onReplyDelete(final CourseReply reply) {
        confirm(R.string.minicourse_detail_confirm_delete_reply, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteReply(reply);
            }
        });
    }

    private void deleteReply(CourseReply reply) {
        MiniCourseNetManager.deleteReply(this, StringUtil.get36idFromId(reply.getReplyid()), new ResponseHandler<String>() {
            @Override
            public void onSuccess(String data, HeaderException e) {
                if (e != null) {
                    showToast(e.getErrorMsg());
                } else {
                    // The count goes down before the reload, so the header is correct even while
                    // the list is loading.
                    changeReplyCount(-1);
                    // The comment target may have been this reply
                    setCommentTarget(null, 0, null);
                    reloadReplies();
                }
            }

            @Override
            public void onFailue() {
                showToast(R.string.minicourse_detail_net_error);
            }
        });
    }

    /**
     * The course's player started: a reply's voice must stop.
     */
    @Override
    public void onPlayAudioStarted() {
        // Only reply voices are stopped here; the course player is the one that just started.
        RecordPlayView.stopCurrentPlay();
    }

    /**
     * The recorder returns "fileid" and "seconds" of an uploaded voice, which becomes a reply.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled recording, or a result that arrives before the course has loaded, creates no
        // reply.
        if (requestCode == REQUEST_CODE_RECORD && resultCode == Activity.RESULT_OK && courseRecord != null) {
            String fileid = data.getStringExtra("fileid");
            // The length defaults to 0 seconds if the recorder leaves it out.
            int seconds = data.getIntExtra("seconds", 0);
            // An audio reply passes empty text and carries the uploaded file id and its length.
            MiniCourseNetManager.createReply(this, courseid, CourseReply.TYPE_AUDIO, "", fileid, seconds, new ResponseHandler<String>() {
                @Override
                public void onSuccess(String data, HeaderException e) {
                    if (e != null) {
                        showToast(e.getErrorMsg());
                    } else {
                        changeReplyCount(1);
                        reloadReplies();
                    }
                }

                @Override
                public void onFailue() {
                    showToast(R.string.minicourse_detail_net_error);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        // Playback stops before super.onStop, so audio does not go on once the screen is no longer
        // visible.
        stopPlaying();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests started with this activity are cancelled, so their callbacks do not run against
        // a destroyed screen.
        NetUtil.getInstance().cancelRequest(this);
    }

    @Override
    public void OnRetry() {
        // A retry starts again from the course detail with the loading view shown.
        layout_content.showLoading();
        requestCourseDetail();
    }
}
