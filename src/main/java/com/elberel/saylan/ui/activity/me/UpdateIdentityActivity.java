/*
 * Edits the user's identity, kept as a string array in one of two shapes: three entries (school,
 * grade, a fixed student label) or a single free-text entry. The array comes from the intent,
 * fills the form, is reshaped when the student/other choice changes, and takes the grade returned
 * by a grade picker. Saving validates the visible fields, joins the array with
 * UserDetail.connectIdentity and posts it only if it differs from the joined IDENTITY extra. On
 * success a global update event carries the joined text with separators replaced by spaces, and
 * the screen closes.
 */
package com.elberel.saylan.ui.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.R;
import com.elberel.saylan.common.event.EventInformationUpadate;
import com.elberel.saylan.common.manager.EventBusManager;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.model.user.UserDetail;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.netbusiness.filter.HeaderFilter;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.inject.ViewInject;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * the activity that update identity
 */
public class UpdateIdentityActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.radiogroup_category_parent)
    private RadioGroup radiogroup_category_parent;
    @ViewInject(id = R.id.et_identity_school)
    private EditText et_identity_school;
    @ViewInject(id = R.id.rl_identity_grade)
    private RelativeLayout rl_identity_grade;
    @ViewInject(id = R.id.et_identity_other)
    private EditText et_identity_other;
    @ViewInject(id = R.id.rb_student)
    private RadioButton rb_student;
    @ViewInject(id = R.id.rb_other)
    private RadioButton rb_other;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id = R.id.tv_titlebar_right)
    private TextView tv_titlebar_right;
    @ViewInject(id = R.id.tv_grade_selected)
    private TextView tv_grade_selected;

    /**
     * Working identity array. Length 3 or more means the student layout and length 1 the free-text
     * layout; the code branches on this length throughout.
     */
    private String[] identities;
    private String[] honors;
    // 荣誉分隔符
    private final static String IDENTITY_SEPERATE_EXPRESSION = "@%#";
    // from IdentityGradeActivity
    private final static int REQUEST_CODE_SELECT_GRADE = 121;
    /**
     * Grade currently chosen, set from the old identity, from the picker result, or to empty for
     * the free-text layout. It must be non-empty before a student identity is saved.
     */
    private String grade;
    /**
     * Extra key for the identity array that openThis passes and getIntentData reads.
     */
    public static final String USER_HONOR = "userhonor";
    /**
     * getSaveFlag reads its comparison baseline from this key; openThis does not set it.
     */
    public static final String IDENTITY = "identity";

    public static void openThis(BaseActivity mActivity, String[] identity) {
        Intent intent = new Intent(mActivity, UpdateIdentityActivity.class);
        intent.putExtra(USER_HONOR, identity);
        mActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_update_identity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        initView();
        initEvent();
    }

    /**
     * 获取前一个activity传来的数据
     */
    private void getIntentData() {
        // May be null when the caller sent no array; resolveOldIdentity then builds an empty
        // student array.
        identities = getIntent().getStringArrayExtra(USER_HONOR);
    }

    /**
     * 显示历史身份信息
     */
    private void resolveOldIdentity(String[] oldIdentify) {
        if (oldIdentify != null) {
            // Arrays.copyOf gives identities its own array, so later writes to it do not touch
            // oldIdentify.
            identities = Arrays.copyOf(oldIdentify, oldIdentify.length);
            // Three or more entries are read as school at 0 and grade at 1, and anything shorter
            // as free text at 0. The other layout is shown by hand because the radio listener is
            // not registered yet.
            if (identities.length >= 3) {
                et_identity_school.setText(oldIdentify[0]);
                tv_grade_selected.setText(oldIdentify[1]);
                grade = oldIdentify[1];
            } else {
                et_identity_other.setText(oldIdentify[0]);
                grade = "";
                rb_other.setChecked(true);
                et_identity_school.setVisibility(View.GONE);
                rl_identity_grade.setVisibility(View.GONE);
                et_identity_other.setVisibility(View.VISIBLE);
            }
        } else {
            // With no old identity, the form starts in the student layout with only the label slot
            // filled, so school and grade must still be entered.
            identities = new String[3];
            identities[2] = getString(R.string.student);
        }
    }

    private void initView() {
        toolbar.setNavigationIcon(R.mipmap.icon_toolbar_point_to_left);
        toolbar.setTitle("");
        tv_title.setText(R.string.tx_show_identify);
        tv_titlebar_right.setText(R.string.tx_save);
        toolbar.setOverflowIcon(null);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //RadioButton checked
        rb_student.setChecked(true);
        // Runs after rb_student is checked, so a short old identity can switch to rb_other.
        // initEvent adds the radio listener later, so neither check fires onCheckedChanged.
        resolveOldIdentity(identities);

    }

    private void initEvent() {
        radiogroup_category_parent.setOnCheckedChangeListener(this);
        rl_identity_grade.setOnClickListener(this);
        tv_titlebar_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_titlebar_right:
                showToast("点击了保存按钮");
                // Saving proceeds only when getSaveFlag reports complete and changed data.
                if (getSaveFlag()) {
                    updateIdentify();
                }
                break;
            case R.id.rl_identity_grade:
                Intent intent = new Intent(this, IdentityGradeActivity.class);
                // Passes the current grade so the picker can show it; the chosen grade comes back
                // in onActivityResult under the same key.
                intent.putExtra("identity_grade", grade);
                startActivityForResult(intent, REQUEST_CODE_SELECT_GRADE);
                break;
        }
    }

    /**
     * Validates the fields for the current layout, copies them into identities and returns true
     * only if the joined result differs from the joined IDENTITY extra. E.g. school " A " with
     * grade G gives {"A", "G", student label}. An empty school, grade or other text returns false
     * without writing, and length() counts untrimmed characters.
     */
    private boolean getSaveFlag() {
        boolean flag = false;
        if (identities.length >= 3) {
            if (et_identity_school.length() == 0 || grade == null || grade.length() == 0) {
                return flag;
            }

            // Rewritten on every save so the label slot is filled even when the array came from an
            // old identity.
            identities[2] = getString(R.string.student);
            identities[1] = grade;
            identities[0] = et_identity_school.getText().toString().trim();
        } else {
            if (et_identity_other.length() == 0) {
                return flag;
            }
            // Unlike the school text, the free text is stored untrimmed here.
            identities[0] = et_identity_other.getText().toString();
        }
        String newIdentify = UserDetail.connectIdentity(identities);
        String oldIdentify = UserDetail.connectIdentity(getIntent().getStringArrayExtra(IDENTITY));
        if (!newIdentify.equals(oldIdentify)) {
            flag = true;
        }
        return flag;
    }

    /**
     * 更新保存用户的身份信息
     */
    private void updateIdentify() {
        // Final so the callback can build the event text from the exact value that was posted.
        final String newIdentity = UserDetail.connectIdentity(identities);
        RequestParams params = new RequestParams();
        params.put("honor", newIdentity);
        showLoading(true);
        NetUtil.getInstance().post(this, Url_Base + "/pipes/user/updatehonor", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showLoading(false);
                showToast(getString(R.string.tx_net_exception));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    showLoading(false);
                    // A HeaderException here skips the event and finish, and the caught message is
                    // shown while the screen stays open.
                    HeaderFilter.filtHander(headers);
                    AppLogger.d("tag_talk", "---responseString-->" + responseString);
                    EventInformationUpadate event = new EventInformationUpadate();
                    event.updateIdentify = true;
                    // replaceAll treats the separator as a regular expression. Its three
                    // characters have no special meaning there, so each occurrence becomes a
                    // single space for display.
                    event.userHonor = newIdentity.replaceAll(IDENTITY_SEPERATE_EXPRESSION, " ");
                    EventBusManager.getInstance().getGlobaEventBus().post(event);
                    finish();
                } catch (HeaderException e) {
                    showToast(e.getErrorMsg());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the grade picker is handled; a cancel leaves grade
        // unchanged.
        if (REQUEST_CODE_SELECT_GRADE == requestCode && RESULT_OK == resultCode) {
            // A one-entry free-text array is replaced with a three-entry student array, since a
            // grade belongs only to the student layout.
            if (identities == null || identities.length == 1) {
                identities = new String[3];
                identities[2] = getString(R.string.student);
            }
            identities[0] = et_identity_school.getText().toString();
            // Sets both the array slot and grade in one assignment, so the non-empty grade check
            // in getSaveFlag sees the new value.
            identities[1] = grade = data.getStringExtra("identity_grade");
            tv_grade_selected.setText(grade);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_student:
                et_identity_school.setVisibility(View.VISIBLE);
                rl_identity_grade.setVisibility(View.VISIBLE);
                et_identity_other.setVisibility(View.GONE);
                // Switching to student grows a one-entry array to three slots. The school field
                // and grade kept their contents while hidden, so they are copied back in.
                if (identities == null || identities.length == 1) {
                    identities = new String[3];
                    identities[2] = getString(R.string.student);
                }
                identities[0] = et_identity_school.getText().toString().trim();
                identities[1] = grade;
                rb_other.setChecked(false);
                break;
            case R.id.rb_other:
                et_identity_school.setVisibility(View.GONE);
                rl_identity_grade.setVisibility(View.GONE);
                et_identity_other.setVisibility(View.VISIBLE);
                // Switching to other shrinks the array to one slot, so afterward the student
                // entries exist only in the hidden field and in grade.
                if (identities == null || identities.length > 1) {
                    identities = new String[1];
                }
                identities[0] = et_identity_other.getText().toString().trim();
                rb_student.setChecked(false);
                break;
        }
    }

}
