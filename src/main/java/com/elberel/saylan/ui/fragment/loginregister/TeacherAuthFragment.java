/*
 * Teacher audio-introduction screen that runs in one of two modes, chosen by the host
 * RegisterActivty's isForTeacherAuthor flag. In audit mode it fetches the existing record from the
 * server and shows it. In registration mode it offers a record button that opens
 * FollowSayRecorderActivity, and the returned fileid and seconds are submitted through
 * createteachaudit. Both paths end in initRecordView, which plays the audio from a local cache
 * file and downloads it first when absent. The complete button resets the selected language and
 * finishes the activity, opening the main screen first in registration mode.
 */
package com.elberel.saylan.ui.fragment.loginregister;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.FileCacheUtil;
import com.elberel.saylan.common.utils.LanguageUtil;
import com.elberel.saylan.model.TeachAuditRecord;
import com.elberel.saylan.netbusiness.CommonNetManager;
import com.elberel.saylan.netbusiness.LoginRegisterNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.MainActivity;
import com.elberel.saylan.ui.activity.followsay.FollowSayRecorderActivity;
import com.elberel.saylan.ui.activity.loginregister.RegisterActivty;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;
import com.elberel.saylan.ui.widget.RecordPlayView;

import java.io.File;

public class TeacherAuthFragment extends BaseFragment implements View.OnClickListener, BaseContentLayout.OnRetryCallback {

    @ViewInject(id = R.id.tv_introduce_label)
    private TextView tv_introduce_label;
    @ViewInject(id = R.id.tv_status)
    private TextView tv_status;

    @ViewInject(id = R.id.recordview_play)
    private RecordPlayView recordview_play;

    @ViewInject(id = R.id.tv_record)
    private TextView tv_record;
    @ViewInject(id = R.id.ll_complete)
    private LinearLayout ll_complete;
    @ViewInject(id = R.id.layout_content)
    private BaseContentLayout layout_content;//普通布局文件管理类

    /**
     * Matched in onActivityResult to pick up the recorder's result.
     */
    private static final int REQUEST_CODE_OPEN_RECODER = 100;
    private RegisterActivty registerActivty;
    /**
     * Filled either from the recorder result or from the server's audit record, then passed to
     * initRecordView.
     */
    private String fileid;
    private int recordSeconds;
    private File introfile;

    @Override
    protected View initRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_teacher_auth, null);
    }

    @Override
    protected void afterView(View view, Bundle savedInstanceState) {
        initView();
    }

    private void initView(){
        // The host must be a RegisterActivty, since its mode flag and netApi are used throughout.
        registerActivty = (RegisterActivty) mActivity;
        layout_content.setOnRetryCallback(this);
        // Audit mode keeps the layout's own visibility. Registration mode hides the player, status
        // and complete button until a recording has been accepted by the server.
        if(registerActivty.isForTeacherAuthor){//老师认证请求服务器
            layout_content.showLoading();
            getTeachAudit();
            ll_complete.setOnClickListener(this);
        }else {//注册教师认证
            tv_introduce_label.setVisibility(View.VISIBLE);
            tv_record.setVisibility(View.VISIBLE);
            tv_record.setOnClickListener(this);
            recordview_play.setVisibility(View.GONE);
            tv_status.setVisibility(View.GONE);
            ll_complete.setVisibility(View.GONE);
            ll_complete.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_record:
                startActivityForResult(new Intent(getActivity(),FollowSayRecorderActivity.class),REQUEST_CODE_OPEN_RECODER);
                break;
            case R.id.ll_complete:
                if(registerActivty.isForTeacherAuthor){
                    // Both modes reset the language to 0; only registration mode opens the main
                    // screen before finishing.
                    LanguageUtil.setSelectedLanguage(0);
                    registerActivty.finish();
                }else {
                    LanguageUtil.setSelectedLanguage(0);
                    MainActivity.openThis(registerActivty);
                    registerActivty.finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_OPEN_RECODER:
                // On RESULT_OK the Intent is read without a null check, so the recorder must
                // always return fileid and seconds with success.
                if (Activity.RESULT_OK == resultCode) {
                    mActivity.showToast("Record is uploaded successfully!");
                    fileid  = data.getStringExtra("fileid");
                    recordSeconds  = data.getIntExtra("seconds",0);
                    createTeachAudit(fileid,recordSeconds);
                }

                break;
            default:
                break;
        }
    }

    private void createTeachAudit(final String fileid,final int recordSeconds){//创建老师录音介绍
        mActivity.showLoading(true);
        registerActivty.netApi.createteachaudit(mActivity, fileid, recordSeconds, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object data, HeaderException headerException) {
                mActivity.showLoading(false);
                if(headerException!=null){
                    mActivity.showToast(headerException.getErrorMsg());
                }else {
                    // The view switches to playback only after the server accepts the record; on
                    // an error the record button stays, so the user can try again.
                    initRecordView(fileid,recordSeconds);
                }
            }

            @Override
            public void onFailue() {
                mActivity.showLoading(false);
            }
        });
    }

    private void initRecordView(String fileid,int recordSeconds){
        tv_record.setVisibility(View.GONE);
        recordview_play.setVisibility(View.VISIBLE);
        recordview_play.setPlaySeconds(recordSeconds);
        tv_status.setVisibility(View.VISIBLE);
        ll_complete.setVisibility(View.VISIBLE);
        //初始化录音数据
        introfile = FileCacheUtil.getTalkCacheFile(registerActivty, fileid);
        // If getTalkCacheFile returns null, neither branch runs and the visible player has no
        // audio source.
        if(introfile != null && !introfile.exists()){
            recordview_play.setEnabled(false);
            downloadRecordFile(fileid);
        }else if(introfile != null && introfile.exists()){
            recordview_play.setEnabled(true);
            recordview_play.setAudioSrc(introfile);
        }
    }

    private void downloadRecordFile(String fileid) {//下载文件
        // Downloads into introfile; the player is enabled only on success, so a failure leaves it
        // disabled.
        CommonNetManager.dowloadMediaFile(mActivity, fileid + "", introfile, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object data, HeaderException headerException) {
                if(headerException==null){
                    recordview_play.setAudioSrc(introfile);
                    recordview_play.setEnabled(true);
                }
            }

            @Override
            public void onFailue() {

            }
        });
    }

    private void getTeachAudit(){//老师录音介绍记录
        layout_content.showLoading();
        registerActivty.netApi.myteachaudit(mActivity, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object data, HeaderException headerException) {
                if(headerException!=null){
                    // An error state lets the user retry, which reaches OnRetry and fetches again.
                    layout_content.showError();
                    mActivity.showToast(headerException.getErrorMsg());
                }else if(data != null){
                    recordSeconds = ((TeachAuditRecord)data).seconds;
                    fileid = ((TeachAuditRecord)data).fileid;
                    layout_content.showContent();
                    initRecordView(fileid,recordSeconds);
                }
            }

            @Override
            public void onFailue() {
                layout_content.showError();
            }
        });
    }

    @Override
    public void OnRetry() {
        // Refetches the audit record; getTeachAudit shows the loading state again itself.
        getTeachAudit();
    }
}
