/*
 * Final step of registration: it collects a gender choice and a cropped profile photo, then
 * registers the user by SMS code and uploads the photo. The validate code, phone, nickname and
 * password come from the fragment arguments. The teachLevel and studentLevel values come from the
 * host RegisterActivty, and all of them go into regBySms. The photo goes camera or album, then the
 * crop activity, then a saved bitmap file that registerComplete requires. After a successful
 * registration the user data is saved and the upload starts. Only after the upload succeeds does
 * control move on to teacher verification or the main screen.
 */
package com.elberel.saylan.ui.fragment.loginregister;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberel.saylan.BaseApp;
import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.FileUtil;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.common.utils.SystemUtility;
import com.elberel.saylan.model.user.UserEntity;
import com.elberel.saylan.netbusiness.LoginRegisterNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.MainActivity;
import com.elberel.saylan.ui.activity.loginregister.RegisterActivty;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;

public class Register4Fragment extends BaseFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * Argument Bundle keys that getArgurments reads, so a caller building this fragment must put
     * its values under these same names.
     */
    public static final String strValidateCode = "strValidateCode";
    public static final String strPhoneNum = "strPhoneNum";
    public static final String strNickName = "strNickName";
    public static final String strPassword = "strPassword";
    public static final String strCountryCode = "strCountryCode";

    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id = R.id.tv_titlebar_right)
    private TextView tv_titlebar_right;
    @ViewInject(id = R.id.rl_register_upload_photo)
    private RelativeLayout rl_upload;
    @ViewInject(id = R.id.riv_register_photo)
    private RoundImageView iv_photo;
    @ViewInject(id = R.id.rg_register_select_gender)
    private RadioGroup radiogroup_gender;

    private static final int ALBUM_REQUEST_CODE = 100;
    private static final int CAMERA_REQUEST_CODE = 200;
    private static final int ZOOM_REQUEST_CODE = 300;
    /**
     * Dialog labels whose positions matter: index 0 is handled as the camera and index 1 as the
     * album in selectPhoto's click handler. They are resolved from the global context when the
     * fragment object is created.
     */
    private String[] items = new String[] { BaseApp.getGlobleContext().getString(R.string.tx_camera),
            BaseApp.getGlobleContext().getString(R.string.tx_choose_photo_album) };
    /**
     * Set only by setImageToView after a crop; registerComplete refuses to register while this is
     * null or the file does not exist.
     */
    private File photoFileAfterZoom;
    /**
     * Sent to regBySms as its decimal string, so a male choice goes out as "2"; it stays 0 until
     * onCheckedChanged sees one of the two known buttons.
     */
    private short gender = 0;//0表示还未选择，2表示男、4表示女
    //请求上一个界面传入的参数
    private String validateCode;
    private String phoneNum;
    private String nickName;
    private String password;
    private RegisterActivty registerActivity;

    @Override
    protected View initRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_register4, null);
    }

    @Override
    protected void afterView(View view, Bundle savedInstanceState) {
        // The host must be a RegisterActivty, because its netApi and level fields are used by both
        // network calls.
        registerActivity = (RegisterActivty) getActivity();
        getArgurments();
        initView();
    }

    public void getArgurments(){
        Bundle bundle = getArguments();
        // Without arguments all four fields stay null and are passed to regBySms as null.
        if(bundle!=null){
            validateCode = bundle.getString(strValidateCode);
            phoneNum = bundle.getString(strPhoneNum);
            nickName = bundle.getString(strNickName);
            password = bundle.getString(strPassword);
        }
    }

    private void initView() {
        toolbar.setNavigationIcon(R.mipmap.icon_toolbar_point_to_left);
        toolbar.setTitle("");
        tv_title.setText(getString(R.string.tx_complete));
        tv_titlebar_right.setText(R.string.tx_next);
        toolbar.setOverflowIcon(null);
        mActivity.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation pops the transaction that showed this step, returning to the
                // previous registration screen.
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });
        tv_titlebar_right.setOnClickListener(this);
        rl_upload.setOnClickListener(this);
        radiogroup_gender.setOnCheckedChangeListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_titlebar_right:
                registerComplete();
                break;
            case R.id.rl_register_upload_photo:
                selectPhoto();
                break;
            default:
                break;
        }
    }

    /**
     * 选择获取图片的方式
     */
    private void selectPhoto() {
        new AlertDialog.Builder(mContext).setTitle(R.string.txt_set_photo).setItems(items,
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                switch (whichButton) {
                    case 0:
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera is told to write to head_icon.jpg only when storage is
                        // present; onActivityResult reads that same path, so without it the crop
                        // step never starts.
                        if (SystemUtility.hasSDCard()) {
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(SystemUtility.getAppCachePath(), "head_icon.jpg")));
                        }
                        startActivityForResult(cameraIntent, Register4Fragment.CAMERA_REQUEST_CODE);
                        break;

                    case 1:
                        // The picked image's content URI comes back in the result Intent and is
                        // passed straight to startPhotoZoom.
                        Intent innerIntent = new Intent(Intent.ACTION_PICK, null);
                        innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(innerIntent, Register4Fragment.ALBUM_REQUEST_CODE);
                        break;
                }
            }
        }).setNegativeButton(getString(R.string.tx_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void registerComplete(){
        // Checks run in order, gender first and then the photo file; if either is missing the user
        // gets a toast and nothing is sent.
        if(gender == 0){
            mActivity.showToast(getString(R.string.tx_choose_gender));
        }else if(photoFileAfterZoom!=null && photoFileAfterZoom.exists()){
            mActivity.showLoading(true);
            // Numbers are sent as strings, for example gender 4 and teachLevel 1 become "4" and
            // "1".
            registerActivity.netApi.regBySms(mActivity, phoneNum, nickName, validateCode, password,
                    gender + "", registerActivity.teachLevel+"", registerActivity.studentLevel+"", new ResponseHandler<UserEntity>() {
                @Override
                public void onSuccess(UserEntity data, HeaderException headerException) {
                    // A server-reported error wins over any data, and the loading indicator is
                    // closed here because no upload follows.
                    if (headerException != null) {
                        mActivity.showLoading(false);
                        mActivity.showToast(headerException.getErrorMsg());
                        MobclickAgent.onEvent(mActivity,"reg_fail");
                    } else if (data != null) {
                        // The loading indicator is left on here; the upload callbacks close it
                        // once the photo request ends.
                        SPUtil.getInstance().saveUserData2SP(data);
                        uploadPotoImage();
                        MobclickAgent.onEvent(mActivity,"reg_success");
                    } else {
                        mActivity.showLoading(false);
                        mActivity.showToast(registerActivity.getString(R.string.tx_net_exception));
                        MobclickAgent.onEvent(mActivity,"reg_fail");
                    }
                }

                @Override
                public void onFailue() {
                    // Transport failure only hides the loading indicator, with no toast and no
                    // analytics event.
                    mActivity.showLoading(false);
                }
            });
        }else {
            mActivity.showToast(getString(R.string.tx_choose_photo));
        }
    }

    private void uploadPotoImage() {//上传照片
        try {
            // The cropped file is sent under the form field name "photo".
            registerActivity.netApi.uploadPhoto(registerActivity, "photo", photoFileAfterZoom, new ResponseHandler<String>() {
                @Override
                public void onSuccess(String data, HeaderException headerException) {
                    mActivity.showLoading(false);
                    if (headerException != null) {
                        mActivity.showToast(registerActivity.getString(R.string.tx_net_exception));
                    } else {
                        // The cropped file is removed only after a successful upload, so a failed
                        // upload keeps it for another attempt.
                        if (photoFileAfterZoom != null && photoFileAfterZoom.exists()) {
                            photoFileAfterZoom.delete();
                        }
                        if (registerActivity.teachLevel == 1) {//当老师，需要认证
                            go2TeacherAuth();
                        } else {
                            // Any teachLevel other than 1 goes straight to the main screen.
                            MainActivity.openThis(mActivity);
                        }
                    }
                }

                @Override
                public void onFailue() {
                    mActivity.showLoading(false);
                    registerActivity.showToast(registerActivity.getString(R.string.tx_net_exception));
                }
            });
        } catch (FileNotFoundException e) {
        }
    }

    private void go2TeacherAuth(){
        // The fragment is added on top of this one in fl_container and placed on the back stack,
        // so this step stays underneath.
        TeacherAuthFragment teacherAuthFragment = new TeacherAuthFragment();
        mActivity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_right_in,R.anim.slide_left_out)
                .add(R.id.fl_container,teacherAuthFragment).addToBackStack(null).commit();
    }

    /**
     * resultCode is not checked; a cancelled pick or crop is caught only by the null data checks,
     * and the camera case relies on the file existing.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ALBUM_REQUEST_CODE:
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
                break;
            case CAMERA_REQUEST_CODE:
                File temp = new File(SystemUtility.getAppCachePath(), "head_icon.jpg");
                if (temp.exists()) {
                    startPhotoZoom(Uri.fromFile(temp));
                }
                break;
            case ZOOM_REQUEST_CODE:
                if (data != null) {
                    setImageToView(data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 调用图片裁剪划
     */
    public void startPhotoZoom(Uri uri) {
        // Asks the system crop activity for a square crop scaled to 150 by 150 pixels.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // With return-data the cropped bitmap comes back inside the result extras under "data",
        // which setImageToView reads rather than reading a file.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, ZOOM_REQUEST_CODE);
    }

    /**
     * 保存裁剪之后的图片数据
     */
    private void setImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // The bitmap is shown and written to head_icon_after_zoom.jpg, the file that
            // registerComplete checks and uploadPotoImage sends.
            Bitmap photo = extras.getParcelable("data");
            iv_photo.setImageBitmap(photo);
            photoFileAfterZoom = new File(SystemUtility.getAppCachePath(), "head_icon_after_zoom.jpg");
            FileUtil.saveBitmap2file(photo, photoFileAfterZoom);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id leaves gender unchanged.
        switch (checkedId){
            case R.id.rb_register_male:
                gender = 2;
                break;
            case R.id.rb_register_female:
                gender = 4;
                break;
            default:
                break;
        }
    }
}
