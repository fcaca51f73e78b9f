package com.elberel.saylan.ui.activity.loginregister;

import android.content.Intent;
import android.os.Bundle;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.LanguageUtil;
import com.elberel.saylan.netbusiness.LoginRegisterNetManager;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.fragment.loginregister.Register1Fragment;
import com.elberel.saylan.ui.fragment.loginregister.TeacherAuthFragment;

public class RegisterActivty extends BaseActivity{

    public static String strTeachLevel = "strTeachLevel";
    public static String strStudentLevel = "strStudentLevel";
    public static String strForTeacherAuthor = "strForTeacherAuthor";

    public LoginRegisterNetManager netApi;

    public int teachLevel = 0;
    public int studentLevel = 0;
    public Boolean isForTeacherAuthor;


    public static void openThis(BaseActivity mActivity, int studentLevel, int teachLevel, boolean isForTeacherAuthor ) {
        Intent intent = new Intent(mActivity, RegisterActivty.class);
        intent.putExtra( strStudentLevel, studentLevel );
        intent.putExtra( strTeachLevel, teachLevel );
        intent.putExtra( strForTeacherAuthor, isForTeacherAuthor );

        // The selected language is set before the activity starts: 2 for teachLevel 1, otherwise
        // 1. onDestroy resets it to 0 when the screen is left.
        if ( teachLevel==1 )
            LanguageUtil.setSelectedLanguage(2);
        else
            LanguageUtil.setSelectedLanguage(1);
        mActivity.startActivity(intent);
    }

    public void getIntentData(){
        Intent intent = getIntent();
        teachLevel = intent.getIntExtra( strTeachLevel, 0);
        studentLevel = intent.getIntExtra( strStudentLevel, 0);
        // A missing extra defaults to false, so the normal registration fragment is shown.
        isForTeacherAuthor = intent.getBooleanExtra( strForTeacherAuthor, false );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntentData();

        // A recreated activity keeps the fragments that the FragmentManager restored.
        if (savedInstanceState == null)
            initView();
    }

    private void initView() {
        if ( isForTeacherAuthor==true )
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, new TeacherAuthFragment()).commit();
        else
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, new Register1Fragment()).commit();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_register_activty;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The language is reset to 0 only when this screen is left, which undoes the choice made in
        // openThis; a screen recreated after a rotation keeps it.
        if (isFinishing())
            LanguageUtil.setSelectedLanguage(0);
        NetUtil.getInstance().cancelRequest(this);
    }

}
