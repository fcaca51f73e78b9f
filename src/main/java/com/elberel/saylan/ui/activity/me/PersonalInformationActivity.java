/*
 * Shows and edits the current user's profile: name, gender and avatar are first filled from values
 * stored in SPUtil, then replaced by the server's /pipes/user/mydetail response once it arrives.
 * Changing the avatar runs the camera or an album pick, then the crop activity, then an upload.
 * The intro recording is made in FollowSayRecorderActivity, its file id is saved through
 * updateintro, and the audio is downloaded into the talk cache when no cached copy exists. Name,
 * gender and identity are edited in other activities, and the changes come back as
 * EventInformationUpadate events on the global event bus. userDetail stays null until the detail
 * request succeeds, so several click handlers check it first.
 */
package com.elberel.saylan.ui.activity.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.BaseApp;
import com.elberel.saylan.R;
import com.elberel.saylan.common.event.EventInformationUpadate;
import com.elberel.saylan.common.manager.EventBusManager;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.FileCacheUtil;
import com.elberel.saylan.common.utils.FileUtil;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.common.utils.SystemUtility;
import com.elberel.saylan.model.UploadResult;
import com.elberel.saylan.model.user.UserDetail;
import com.elberel.saylan.netbusiness.GsonUtil;
import com.elberel.saylan.netbusiness.LoginRegisterNetManager;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.netbusiness.filter.HeaderFilter;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.followsay.FollowSayRecorderActivity;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.RecordPlayView;
import com.elberel.saylan.ui.widget.RoundImageView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class PersonalInformationActivity extends BaseActivity implements OnClickListener {

    public static final String TAG_USERID = "tag_userid";
    /**
     * onActivityResult handles both recorder request codes the same way: it saves the returned
     * file id on the server and shows the player.
     */
    public static final int REQUEST_CODE_OPEN_RECODER = 100; // 打开录音，回传录音文件id
    public static final int REQUEST_CODE_UPDATE_RECODER = 101; // 更新录音文件

    /**
     * These are private request codes for the avatar flow: a camera capture or an album pick each
     * leads into a crop (ZOOM), and the crop result is uploaded.
     */
    private static final int CAMERA_REQUEST_CODE = 200;
    private static final int ZOOM_REQUEST_CODE = 300;
    private static final int ALBUM_REQUEST_CODE = 400;

    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;

    @ViewInject(id = R.id.riv_profile_image)
    private RoundImageView riv_profile_image;
    @ViewInject(id = R.id.rl_profile_parent)
    private RelativeLayout rl_profile_parent;
    @ViewInject(id = R.id.rl_username_parent)
    private RelativeLayout rl_username_parent;
    @ViewInject(id = R.id.rl_identity_parent)
    private RelativeLayout rl_identity_parent;
    @ViewInject(id = R.id.rl_gender_parent)
    private RelativeLayout rl_gender_parent;
    @ViewInject(id = R.id.rl_record_play_parent)
    private RelativeLayout rl_record_play_parent;
    @ViewInject(id = R.id.tv_user_name)
    private TextView tv_user_name;
    @ViewInject(id = R.id.tv_user_identity)
    private TextView tv_user_identity;
    @ViewInject(id = R.id.tv_gender)
    private TextView tv_gender;
    @ViewInject(id = R.id.tv_record)
    private TextView tv_record;

    @ViewInject(id = R.id.view_record_play)
    private RecordPlayView view_record_play;
    @ViewInject(id = R.id.tv_record_line)
    private TextView tv_record_line;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id = R.id.bt_delete_record)
    private Button bt_delete_record;
    @ViewInject(id = R.id.bt_retake_record)
    private Button bt_retake_record;

    /**
     * This is the camera output target set in selectPhoto; onActivityResult rebuilds the same path
     * by name instead of reading this field.
     */
    private File photoFile;
    /**
     * This holds the cropped bitmap written by setImageToView, and it is the file that
     * uploadPotoImage sends.
     */
    private File photoFileAfterZoom;
    private Integer userId;
    /**
     * This is the length of the newly recorded intro, taken from the recorder's result and sent to
     * updateintro along with the file id.
     */
    private int recordSeconds; // 新上传录音时间
    /**
     * Only requestData's success callback assigns this, so it is null until the server answers.
     */
    public UserDetail userDetail;
    /**
     * The entries are indexed by position: index 0 is the camera and index 1 is the album in
     * selectPhoto's switch, so their order matters.
     */
    private String[] items = new String[]{BaseApp.getGlobleContext().getString(R.string.tx_camera),
            BaseApp.getGlobleContext().getString(R.string.tx_choose_photo_album)};
    /**
     * The dialog is kept in a field so that both upload callbacks can dismiss it when the upload
     * finishes.
     */
    private AlertDialog dialog;

    /**
     * Callers pass the user id as an extra under TAG_USERID.
     */
    public static void openThis(BaseActivity mActivity, int userId) {
        Intent intent = new Intent(mActivity, PersonalInformationActivity.class);
        intent.putExtra(TAG_USERID, userId);
        mActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_personal_information;
    }

    /**
     * The event bus is registered here and unregistered in onDestroy. initView shows locally
     * stored values at once, requestData later overwrites them asynchronously, and click listeners
     * are attached last.
     */
    protected void onCreate(android.os.Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        EventBusManager.getInstance().getGlobaEventBus().register(this);

        getIntentData();

        initView();

        requestData();

        initEvent();

    }

    private void getIntentData() {
        // The value falls back to 0 when the extra is absent.
        userId = getIntent().getIntExtra(TAG_USERID, 0);
    }

    private void initView() {
        toolbar.setNavigationIcon(R.mipmap.icon_toolbar_point_to_left);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalInformationActivity.this.finish();
            }
        });

        toolbar.setOverflowIcon(null);

        tv_title.setText(getString(R.string.personal_info));

        // The avatar URL is the base URL plus /dir/face/ plus the USER36ID preference; after an
        // upload, this same URL is removed from the image cache.
        ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + SPUtil.getInstance().getStringValueByKey("USER36ID"),
                riv_profile_image,
                ImageLoaderUtil.getAvatarDisplayOptions());

        tv_user_name.setText(SPUtil.getInstance().getStringValueByKey("USER_NAME"));
        // Here any stored GENDER other than 2 shows sex_nv, whereas initUserDetailView changes the
        // text only for the values 2 and 4.
        tv_gender.setText(SPUtil.getInstance().getIntValueByKey("GENDER") ==2 ? getString(R.string.sex_nan) : getString(R.string.sex_nv));

        // The record prompt starts visible and the player starts hidden, until the server detail
        // shows that an intro recording exists.
        tv_record.setVisibility(View.VISIBLE);
        tv_record_line.setVisibility(View.GONE);
        rl_record_play_parent.setVisibility(View.GONE);
    }

    private void requestData() {
        showLoading(true);
        NetUtil.getInstance().get(this, Url_Base + "/pipes/user/mydetail", null,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        try {
                            AppLogger.i("tag_talk", "-------getUserDetail--------" + s);
                            showLoading(false);
                            // If filtHander throws HeaderException, parsing is skipped, userDetail
                            // keeps its previous value and the exception's message is shown as a
                            // toast.
                            HeaderFilter.filtHander(headers);
                            JsonParser parser = new JsonParser();
                            JsonObject json = parser.parse(s).getAsJsonObject();
                            userDetail = GsonUtil.getInstance().getGson().fromJson(json, UserDetail.class);
                            initUserDetailView();
                        } catch (HeaderException e) {
                            showToast(e.getErrorMsg());
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        showLoading(false);
                        showToast(getString(R.string.tx_net_exception));
                    }
                });
    }

    /**
     * This pushes the freshly parsed userDetail into the views. A gender other than 2 or 4 leaves
     * whatever text initView set.
     */
    private void initUserDetailView() {
        if (2 == userDetail.gender) {
            tv_gender.setText(R.string.sex_nan);
        } else if (4 == userDetail.gender) {
            tv_gender.setText(R.string.sex_nv);
        }
        tv_user_name.setText(userDetail.username);
        tv_user_identity.setText(userDetail.getHonor());
        // A null, "0" or empty introfileid means there is no intro: the record prompt is shown.
        // Otherwise the player is shown, using the cached file if it exists or downloading into
        // that cache path first.
        if (userDetail.introfileid == null || "0".equals(userDetail.introfileid) || "".equals(userDetail.introfileid)) {
            tv_record.setVisibility(View.VISIBLE);
            tv_record_line.setVisibility(View.GONE);
            rl_record_play_parent.setVisibility(View.GONE);
        } else {
            tv_record.setVisibility(View.GONE);
            tv_record_line.setVisibility(View.VISIBLE);
            rl_record_play_parent.setVisibility(View.VISIBLE);
            File file = FileCacheUtil.getTalkCacheFile(this, userDetail.introfileid);
            if (file != null && file.exists()) {
                view_record_play.setEnabled(true);
                view_record_play.setAudioSrc(file);
                view_record_play.setPlaySeconds(userDetail.introseconds);
            } else {
                // The player stays disabled until downloadRecordFile's success callback enables
                // it.
                view_record_play.setEnabled(false);
                downloadRecordFile(file);
            }
        }
    }

    private void initEvent() {

        rl_profile_parent.setOnClickListener(this);
        rl_username_parent.setOnClickListener(this);
        tv_user_name.setOnClickListener(this);
        rl_identity_parent.setOnClickListener(this);
        rl_gender_parent.setOnClickListener(this);
        tv_record.setOnClickListener(this);
        bt_delete_record.setOnClickListener(this);
        bt_retake_record.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_profile_parent:
                selectPhoto();
                break;

            case R.id.rl_username_parent:
                // The name screen receives the currently displayed text, which may still be the
                // stored preference value if the detail has not loaded yet.
                UpdateNameActivity.openThis(this, tv_user_name.getText().toString().trim());
                break;

            case R.id.rl_identity_parent:
                // The identity and gender screens need server data, so tapping them before
                // requestData succeeds does nothing.
                if (userDetail != null) {
                    UpdateIdentityActivity.openThis(this, userDetail.getHonors());
                }
                break;

            case R.id.rl_gender_parent:
                if (userDetail != null) {
                    UpdateGenderActivity.openThis(this, userDetail.gender);
                }
                break;
            case R.id.tv_record:
                FollowSayRecorderActivity.openThisForResultOnlyRecord(this, REQUEST_CODE_OPEN_RECODER);
                break;
            // Deleting sends a null file id with 0 seconds to updateintro and hides the player
            // immediately, without waiting for the response. userDetail.introfileid is not
            // cleared, so deleteTalkFile still finds the old cached file.
            case R.id.bt_delete_record:
                updateTalkFile(null, 0);
                tv_record_line.setVisibility(View.GONE);
                rl_record_play_parent.setVisibility(View.GONE);
                tv_record.setVisibility(View.VISIBLE);
                deleteTalkFile();
                break;
            case R.id.bt_retake_record:
                FollowSayRecorderActivity.openThisForResultOnlyRecord(this, REQUEST_CODE_UPDATE_RECODER);
                break;
        }
    }

    /**
     * 选择头像
     */
    private void selectPhoto() {

        //实例化dialog
        dialog = new AlertDialog.Builder(this).setTitle(R.string.txt_set_photo).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped entry in items.
                switch (which) {
                    case 0:
                        // 照相
                        Intent intentFromCapture = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // 判断存储卡是否可以用，可用进行存储
                        if (SystemUtility.hasSDCard()) {
                            // The camera writes to the fixed name head_icon.jpg in the app cache
                            // path only when hasSDCard is true; otherwise no EXTRA_OUTPUT is set,
                            // and onActivityResult crops only if a file exists at that path.
                            photoFile = new File(SystemUtility.getAppCachePath(),
                                    "head_icon.jpg");
                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(photoFile));
                        }
                        startActivityForResult(intentFromCapture,
                                CAMERA_REQUEST_CODE);
                        break;

                    case 1:
                        // The picked image comes back as a content Uri in the result intent, which
                        // ALBUM_REQUEST_CODE passes to startPhotoZoom.
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(intent, ALBUM_REQUEST_CODE);
                        break;
                    default:
                        break;
                }
            }
        })
                //为dialog添加取消按钮
                .setNegativeButton(getString(R.string.tx_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 保存裁剪之后的图片数据
     */
    private void setImageToView(Intent picdata) {
        // Because startPhotoZoom sets return-data, the crop activity returns the bitmap in the
        // extras under "data". With no extras, nothing is shown or uploaded.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
             riv_profile_image.setImageBitmap(photo);

            // The cropped bitmap is shown right away, then written to a fixed file name that
            // overwrites the previous crop, and that file is uploaded.
            photoFileAfterZoom = new File(
                    SystemUtility.getAppCachePath(),
                    "head_icon_after_zoom.jpg");
            FileUtil.saveBitmap2file(photo,
                    photoFileAfterZoom);

            uploadPotoImage();
        }
    }

    /**
     * 上传头像
     */
    private void uploadPotoImage() {
        // The upload is sent under the form name "photo". Both callbacks hide the loading
        // indicator and dismiss the chooser dialog.
        try {
            showLoading(true);
            LoginRegisterNetManager.uploadPhoto(PersonalInformationActivity.this,
                    "photo",
                    photoFileAfterZoom, new ResponseHandler<String>() {

                        @Override
                        public void onSuccess(String data, HeaderException error) {

                            showLoading(false);

                            // The cached image for this URL is evicted first, so that displayImage
                            // fetches the new avatar instead of showing the old one.
                            ImageLoaderUtil.removeCache(Url_Base + "/dir/face/" + SPUtil.getInstance().getStringValueByKey("USER36ID"));
                            ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + SPUtil.getInstance().getStringValueByKey("USER36ID"),
                                    riv_profile_image,
                                    ImageLoaderUtil.getAvatarDisplayOptions());


                            // This tells other subscribers on the global bus that the avatar
                            // changed; this activity's own onEventMainThread does not act on
                            // updateProfile.
                            EventInformationUpadate event = new EventInformationUpadate();
                            event.updateProfile = true;
                            EventBusManager.getInstance().getGlobaEventBus().post(event);

                            dialog.dismiss();

                        }

                        @Override
                        public void onFailue() {

                            showLoading(false);
                            showToast(PersonalInformationActivity.this.getString(R.string.tx_net_exception));

                            dialog.dismiss();

                        }
                    });
        } catch (FileNotFoundException e) {

        }
    }

    // 图片裁剪
    public void startPhotoZoom(Uri uri) {
        // The request is for a 1:1 crop scaled to 150 by 150 pixels and returned inline as a
        // bitmap; the result arrives under ZOOM_REQUEST_CODE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, ZOOM_REQUEST_CODE);
    }

    private void downloadRecordFile(File file) {
        // The file downloads from /dir/talk/ plus introfileid straight into the given file, which
        // initUserDetailView obtained from getTalkCacheFile, so later visits find it cached.
        NetUtil.getInstance().get(this, Url_Base + "/dir/talk/" + userDetail.introfileid, null, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                showToast(getString(R.string.tx_net_exception));
            }

            @Override
            public void onSuccess(int i, Header[] headers, File file) {
                try {
                    // The header check runs before playback is enabled, so a header error leaves
                    // the player disabled.
                    HeaderFilter.filtHander(headers);
                    view_record_play.setEnabled(true);
                    view_record_play.setAudioSrc(file);
                    view_record_play.setPlaySeconds(userDetail.introseconds);
                    view_record_play.setVisibility(View.VISIBLE);
                } catch (HeaderException e) {
                }
            }
        });
    }

    /**
     * This posts introfileid and introseconds to updateintro; the delete button calls it with null
     * and 0. The success toast appears only when the parsed result has success set to true and
     * retcode equal to 0.
     */
    private void updateTalkFile(String id, int seconds) {
        RequestParams rp = new RequestParams();
        rp.put("introfileid", id);
        rp.put("introseconds", seconds);
        showLoading(true);
        NetUtil.getInstance().post(this, Url_Base + "/pipes/user/updateintro", rp, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                showToast(getString(R.string.tx_net_exception));
                showLoading(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    showLoading(false);
                    HeaderFilter.filtHander(headers);
                    UploadResult uploadResult = GsonUtil.getInstance().getGson().fromJson(responseString, UploadResult.class);
                    if (uploadResult != null && uploadResult.success && uploadResult.retcode == 0) {
                        showToast(getString(R.string.notice_radio_introduce));
                    }
                } catch (HeaderException e) {
                    showToast(e.getErrorMsg());
                }
            }
        });
    }

    private void deleteTalkFile() {
        // The file id comes from userDetail, so before the detail loads no file is deleted.
        if (userDetail == null) return;
        File file = FileCacheUtil.getTalkCacheFile(this, userDetail.introfileid);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_OPEN_RECODER:
                case REQUEST_CODE_UPDATE_RECODER:
                    showToast(getString(R.string.record_upload_success));
                    // The recorder returns the uploaded file id and its length in seconds. The
                    // local userDetail copy is updated so that a later delete targets this new
                    // file.
                    String fileid = data.getStringExtra("fileid");
                    recordSeconds = data.getIntExtra("seconds", 0);
                    if (userDetail != null) {
                        userDetail.introfileid = fileid;
                        userDetail.introseconds = recordSeconds;
                    }
                    updateTalkFile(fileid, recordSeconds);
                    // The player is pointed at the talk cache path for the new id and enabled
                    // without checking whether that file exists.
                    File file = FileCacheUtil.getTalkCacheFile(this, fileid);
                    rl_record_play_parent.setVisibility(View.VISIBLE);
                    view_record_play.setEnabled(true);
                    view_record_play.setAudioSrc(file);
                    view_record_play.setPlaySeconds(recordSeconds);
                    tv_record_line.setVisibility(View.VISIBLE);
                    tv_record.setVisibility(View.GONE);
                    break;
                case CAMERA_REQUEST_CODE:
                    // The path is rebuilt from the same name selectPhoto used, and the result
                    // intent is not read here.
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
                case ALBUM_REQUEST_CODE:
                    if (data != null) {
                        startPhotoZoom(data.getData());
                    }
                    break;
            }
        }
    }

    /**
     * This receives bus events on the main thread. Only the first set flag is handled, checked in
     * the order name, gender, identity, and each branch writes into userDetail.
     */
    public void onEventMainThread(EventInformationUpadate event) {
        if (event.updateUsername) {
            String username = SPUtil.getInstance().getStringValueByKey("USER_NAME");
            userDetail.username = username;
            tv_user_name.setText(userDetail.username);
        } else if (event.updateGender) {
            // Gender is read back from the GENDER preference and not from the event; values other
            // than 2 or 4 leave the label unchanged.
            int gender = SPUtil.getInstance().getIntValueByKey("GENDER");
            userDetail.gender = gender;
            if (2 == userDetail.gender) {
                tv_gender.setText(R.string.sex_nan);
            } else if (4 == userDetail.gender) {
                tv_gender.setText(R.string.sex_nv);
            }
        } else if (event.updateIdentify) {
            // The honor string is split on single spaces into the honors array, so "a b" becomes
            // two entries; a null or empty string leaves the identity unchanged.
            String honor = event.userHonor;// 身份变更会更新 userHonor 信息
            if (!TextUtils.isEmpty(honor)) {
                userDetail.setHonors(honor.split(" "));
                tv_user_identity.setText(userDetail.getHonor());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusManager.getInstance().getGlobaEventBus().unregister(this);
    }
}
