/*
 * Lets a student choose which alerts to receive, one toggle per boolean preference stored through
 * SPUtil. Each toggle first shows its stored value, then writes every change back under the same
 * key.
 */
package com.elberel.saylan.ui.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.inject.ViewInject;
import com.zcw.togglebutton.ToggleButton;

public class MsgSetStudentActivity extends BaseActivity {
    @ViewInject(id = R.id.tb_new_message_alert)
    private ToggleButton tb_new_message_alert;
    @ViewInject(id = R.id.tb_remark_alert)
    private ToggleButton tb_remark_alert;
    @ViewInject(id = R.id.tb_comment_alert)
    private ToggleButton tb_comment_alert;

    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;

    /**
     * No extras are needed, since every shown value is read from stored preferences.
     */
    public static void openThis(BaseActivity mActivity) {
        Intent intent = new Intent(mActivity,MsgSetStudentActivity.class);
        mActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_message_set_student;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initEvent();
    }

    /**
     * The back arrow simply finishes this screen, and the title comes from a string resource.
     */
    private void initView() {

        toolbar.setNavigationIcon(R.mipmap.icon_toolbar_point_to_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOverflowIcon(null);
        tv_title.setText(getString(R.string.tx_message_set));
    }

    private void initEvent() {
        //新消息
        tb_new_message_alert.toggleOnOff(SPUtil.getInstance().getBooleanValueByKey("RULE_IMESSAGE"));
        // Saves the new state under RULE_IMESSAGE, the key MsgSetTeacherActivity also uses for its
        // new-message toggle.
        tb_new_message_alert.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(ToggleButton toggleButton, boolean on) {
                SPUtil.getInstance().saveBooleanValue("RULE_IMESSAGE",on);
            }
        });
        //点评
        tb_remark_alert.toggleOnOff(SPUtil.getInstance().getBooleanValueByKey("RULE_ORALMARK"));
        // Stores the remark alert choice under RULE_ORALMARK, a key the teacher screen never
        // touches.
        tb_remark_alert.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(ToggleButton toggleButton, boolean on) {
                SPUtil.getInstance().saveBooleanValue("RULE_ORALMARK",on);
            }
        });
        //评论
        tb_comment_alert.toggleOnOff(SPUtil.getInstance().getBooleanValueByKey("RULE_THINGCOMMENT"));
        // RULE_THINGCOMMENT is shared with the teacher screen, so a change made here also shows
        // there.
        tb_comment_alert.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(ToggleButton toggleButton, boolean on) {
                SPUtil.getInstance().saveBooleanValue("RULE_THINGCOMMENT",on);
            }
        });
    }
}
