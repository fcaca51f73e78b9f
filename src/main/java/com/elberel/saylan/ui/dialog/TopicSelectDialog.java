/*
 * Shows the other user's topics as selectable tags and, on confirm, starts an outgoing call that
 * carries the chosen topic. The user record comes from the arguments under "TAG_USERDETAIL" and
 * must be read before the tags are built from its topics list. The tag select listener keeps
 * topicId in step with the current selection. onClick reads topicId and either asks the user to
 * pick a topic, or builds a call message, starts CallService, opens CallActivity in its waiting
 * state and dismisses the dialog.
 */
package com.elberel.saylan.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.model.oto.CallMessageEntitiy;
import com.elberel.saylan.model.user.UserDetailEntity;
import com.elberel.saylan.netbusiness.GsonUtil;
import com.elberel.saylan.service.CallService;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.oneonone.CallActivity;
import com.elberel.saylan.ui.inject.InjectUtility;
import com.elberel.saylan.ui.inject.ViewInject;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TopicSelectDialog extends DialogFragment implements View.OnClickListener {
    @ViewInject(id = R.id.flowlayout_tag)
    private TagFlowLayout flowlayout_tag;

    @ViewInject(id = R.id.bt_confirm)
    private Button bt_confirm;

    private UserDetailEntity mUserDetailEntity;
    /**
     * Holds -1 when no tag is selected; otherwise it holds the topcatid of the selected topic, not
     * the tag's position.
     */
    private int topicId = -1;

    public TopicSelectDialog() {
        // Set to remove default style
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_topic_select, container);
        // Injection has to run before initView, because initView uses flowlayout_tag and
        // bt_confirm, which are filled in from their @ViewInject ids.
        InjectUtility.initInjectedView(this, rootView);
        // Must be set before initView, which reads its topics list; the host has to put the entity
        // in the arguments under this key.
        mUserDetailEntity = getArguments().getParcelable("TAG_USERDETAIL");
        initView();
        return rootView;
    }

    private void initView() {
        // Tag labels keep the order of topics, so a selected tag position is also an index into
        // topics in the select listener.
        List<String> topicList = new ArrayList<>();
        for (UserDetailEntity.TopicsEntity topics : mUserDetailEntity.topics) {
            topicList.add(topics.name);
        }

        flowlayout_tag.setAdapter(new TagAdapter<String>(topicList) {
            @Override
            public View getView(FlowLayout flowLayout, int i, String s) {
                TextView textview = (TextView) LayoutInflater.from(TopicSelectDialog.this.getActivity()).inflate(R.layout.item_topic_select_tag, flowlayout_tag, false);
                textview.setText(s);
                return textview;
            }
        });

        flowlayout_tag.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // Only the first position the set's iterator returns is used. An empty set, for
                // example after the selected tag is tapped again, resets topicId to -1.
                Iterator<Integer> iterator = selectPosSet.iterator();
                if (iterator.hasNext()) {
                    int index = iterator.next();
                    topicId = mUserDetailEntity.topics.get(index).topcatid;
                } else {
                    topicId = -1;
                }
            }
        });

        bt_confirm.setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setWindowAnimations(R.style.dialog_model_in_out);
        // A tap outside the dialog does not close it, so a topic choice is not lost by a stray
        // touch.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Confirming with nothing selected only shows a toast, and the dialog stays open.
        if (topicId == -1) {
            BaseActivity mActivity = (BaseActivity) getActivity();
            mActivity.showToast(getString(R.string.tx_please_select_topic));
        } else {
            CallMessageEntitiy callMsgEntity = new CallMessageEntitiy();
            callMsgEntity.type = 10010;
            // The sender id and name come from values stored under "USERID" and "USER_NAME"; the
            // receiver is the user whose topics were shown.
            callMsgEntity.sendid = SPUtil.getInstance().getIntValueByKey("USERID");
            callMsgEntity.receiveid = mUserDetailEntity.userid;
            callMsgEntity.sendtime = new Date().getTime();
            callMsgEntity.username = SPUtil.getInstance().getStringValueByKey("USER_NAME");
            callMsgEntity.topicid = topicId;

            String callMsgEntityStr = GsonUtil.getInstance().getGson().toJson(callMsgEntity);
            // Stores the callee's name under "CALL_NATIVE_NAME" before the call screen opens, so
            // that code reading this key sees this user.
            SPUtil.getInstance().saveStringValue("CALL_NATIVE_NAME", mUserDetailEntity.username);
            AppLogger.w("TAG_ONEONONE", callMsgEntityStr);
            // The service is started before CallActivity opens with the message, and the dialog
            // closes last.
            CallService.startService(getActivity());
            CallActivity.openThis((BaseActivity) getActivity(), CallActivity.TYPE_CALL_WATTING, callMsgEntity);
            dismiss();
        }
    }
}
