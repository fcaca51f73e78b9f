/*
 * Lets the user compose and publish a mini course made of a title, a script, a cropped poster
 * picture and a voice recording. The picture goes from a bottom menu to the camera or the album,
 * then to a crop activity that writes into posterFile. The cropped file is then re-saved,
 * previewed and uploaded to obtain posterFileId. The recording comes back from the recorder
 * activity as fileid plus recordSeconds. The right toolbar button runs judge() and, if it passes,
 * postMiniCourse() sends those shared fields to the server. Each request code below selects which
 * branch of onActivityResult handles the returning result.
 */
package com.elberel.saylan.ui.activity.minicourse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.FileCacheUtil;
import com.elberel.saylan.common.utils.FileUtil;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.common.utils.SystemUtility;
import com.elberel.saylan.netbusiness.MiniCourseNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.followsay.FollowSayRecorderActivity;
import com.elberel.saylan.ui.fragment.followsay.BottomPopupFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.RecordPlayView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniCoursePostActivity extends BaseActivity implements View.OnClickListener, BottomPopupFragment.OnMenuItemClickListener {

    /**
     * Request code for the album picker; TAKE_PICTURE is the camera.
     */
    private static final int CHOICE_FROM_ALBUM = 112;
    public static final String PROFILE = "profile";
    /**
     * Request code for the crop activity; its result triggers saving, uploading and previewing the
     * poster.
     */
    private static final int RESULT_REQUEST_CODE = 113;
    private static final int TAKE_PICTURE = 111;
    /**
     * Request code handed to the recorder activity; a RESULT_OK with this code carries the
     * recording id and length.
     */
    public static final int REQUEST_CODE_OPEN_RECODER = 100;

    @ViewInject(id = R.id.toolbar)
    Toolbar toolbar;

    @ViewInject(id = R.id.tv_titlebar_right)
    TextView tv_right;

    @ViewInject(id = R.id.text_brief_discription)
    EditText title;

    @ViewInject(id = R.id.tv_title)
    TextView tv_title;

    @ViewInject(id = R.id.text_script)
    EditText script;

    @ViewInject(id = R.id.image_add)
    LinearLayout image_add;

    @ViewInject(id = R.id.image_add_flag)
    ImageView image_add_flag;

    @ViewInject(id = R.id.record_play)
    RecordPlayView record_play;

    @ViewInject(id = R.id.delete_record)
    TextView delete_record;

    @ViewInject(id = R.id.recording_time_click)
    TextView recording_time_click;

    @ViewInject(id = R.id.image_optional_picture)
    ImageView image_optional_picture;
    /**
     * Id of the last recording returned by the recorder. It locates the cached audio file and is
     * sent with the post; deleteTalkFile removes the file but does not clear this field.
     */
    private String fileid;
    /**
     * Recording length reported by the recorder, or 0 when the extra is absent; it is shown on the
     * player and sent with the post.
     */
    private int recordSeconds;

    /**
     * Cache file "minicourse.jpg" shared by the camera output, the crop output and the upload. It
     * is reassigned on every camera or album choice, so a new picture overwrites the previous one.
     */
    private File posterFile;
    /**
     * Source image URI most recently handed to the crop activity.
     */
    private Uri uri;
    /**
     * Poster id returned by uploadPoster; it stays null until that upload succeeds, and judge()
     * blocks posting while it is null.
     */
    private String posterFileId;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_mini_course_post;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private int userID;

    /**
     * Wires the click listeners and shows the user name stored under "USER_NAME" as the screen
     * title. It also replaces the navigation action with a guard against losing a draft.
     */
    private void initView() {

        MobclickAgent.onEvent(this, "post_minicourse");
        tv_right.setText(R.string.tx_post);
        tv_right.setOnClickListener(this);
        String name = SPUtil.getInstance().getStringValueByKey("USER_NAME");
        tv_title.setText(name);
        // Lets the container show the pressed and focused state of its children.
        image_add.setAddStatesFromChildren(true);
        image_add_flag.setOnClickListener(this);
        image_optional_picture.setOnClickListener(this);
        delete_record.setOnClickListener(this);
        recording_time_click.setOnClickListener(this);
        // An empty toolbar title keeps only tv_title visible as the heading.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.icon_toolbar_point_to_left);
        toolbar.setOnClickListener(this);
        toolbar.setOverflowIcon(null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title_tx = title.getText().toString();
                String intro_tx = script.getText().toString();
                // Leaves at once only if both texts are empty and neither the picture preview nor
                // the player is visible; anything else asks for confirmation, and Cancel keeps the
                // draft.
                if (title_tx.isEmpty() && intro_tx.isEmpty() && image_optional_picture.getVisibility() != View.VISIBLE && record_play.getVisibility() != View.VISIBLE) {
                    finish();
                } else {
                    new AlertDialog.Builder(MiniCoursePostActivity.this).setMessage(R.string.notice_back_minicourse).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton(R.string.cancel1, null).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.tv_titlebar_right:
               // Posting starts only when every check in judge() passes.
               if (judge()){
                   postMiniCourse();
               }
                break;

            case R.id.image_add_flag:
                // The add button and the preview both open the same three-item menu;
                // onMenuItemClick tells the items apart by string resource.
                BottomPopupFragment.show(getSupportFragmentManager(), android.R.id.content,
                        new int[]{R.string.tx_camera
                                , R.string.tx_choose_photo_album
                                , R.string.tx_delete_photo},
                        this);
                break;
            case R.id.image_optional_picture:
                BottomPopupFragment.show(getSupportFragmentManager(), android.R.id.content,
                        new int[]{R.string.tx_camera
                                , R.string.tx_choose_photo_album
                                , R.string.tx_delete_photo},
                        this);
                break;
            case R.id.delete_record:
                // Removes the cached audio and hides the player; judge() then treats the recording
                // as missing.
                deleteTalkFile();
                record_play.setVisibility(View.INVISIBLE);
                delete_record.setVisibility(View.INVISIBLE);
                break;

            case R.id.recording_time_click:
                // Opens the recorder for a result that returns through REQUEST_CODE_OPEN_RECODER.
                FollowSayRecorderActivity.openThisForResultOnlyRecord(this, REQUEST_CODE_OPEN_RECODER);
                break;
        }
    }

    /**
     * Checks in a fixed order and shows only the first failing message. Completeness is judged by
     * view visibility and, for the picture, by the uploaded poster id, so hiding the picture or
     * player counts as "missing". A
     * title is accepted only below 30 characters, e.g. 29 passes and 30 fails.
     */
    private boolean judge() {
        String title_tx = title.getText().toString();
        String intro_tx = script.getText().toString();
        boolean flag = true;

        if (title_tx.isEmpty() || intro_tx.isEmpty()) {
            flag = false;
            showToast(R.string.weike_content_notice);
        } else if (image_optional_picture.getVisibility() == View.INVISIBLE || posterFileId == null) {
            flag = false;
            showToast(R.string.weike_picture_notice);
        } else if (record_play.getVisibility() == View.INVISIBLE) {
            flag = false;
            showToast(R.string.weike_record_notice);
        } else if (title_tx.length() >= 30) {
            flag = false;
            Toast.makeText(MiniCoursePostActivity.this, R.string.notice_title_minicourse, Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    /**
     * Sends the recording id, its length, the current texts and the poster id. With no header
     * error it closes the screen and shows a success toast. A header error shows the server
     * message and keeps the draft, and a network failure shows a toast.
     */
    public void postMiniCourse() {
        MiniCourseNetManager.postMiniCourse(this, fileid, recordSeconds, title.getText().toString(), script.getText().toString(), posterFileId, new ResponseHandler<String>() {
            @Override
            public void onSuccess(String data, HeaderException mHeaderException) {
                if (mHeaderException != null) {
                    showToast(mHeaderException.getErrorMsg());
                } else {
                    finish();
                    Toast.makeText(MiniCoursePostActivity.this, R.string.upload_ok, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailue() {
                Toast.makeText(MiniCoursePostActivity.this, R.string.tx_net_exception, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled camera, album, crop or recorder
        // leaves the current state unchanged.
        if (RESULT_OK == resultCode) {
            // 录音完成
            if (requestCode == REQUEST_CODE_OPEN_RECODER) {
                // The recorder returns the id under "fileid" and the length under "seconds"; the
                // audio file is then looked up in the talk cache by that id.
                fileid = data.getStringExtra("fileid");
                recordSeconds = data.getIntExtra("seconds", 0);
                File file = FileCacheUtil.getTalkCacheFile(this, fileid);
                // Showing and enabling the player marks the recording as present for judge() and
                // for the back-navigation check.
                record_play.setVisibility(View.VISIBLE);
                record_play.setEnabled(true);
                record_play.setAudioSrc(file);
                record_play.setPlaySeconds(recordSeconds);
                delete_record.setVisibility(View.VISIBLE);
            } else if (requestCode == TAKE_PICTURE) {
                // The camera wrote into posterFile through EXTRA_OUTPUT, so the result intent carries
                // no data and the file URI is used instead.
                uri = Uri.fromFile(posterFile);
                startPhotoZoom(uri);
            } else if (requestCode == CHOICE_FROM_ALBUM) {
                // The album returns a content URI in the intent data; the crop output still goes
                // to posterFile.
                uri = data.getData();
                startPhotoZoom(uri);
            } else if (requestCode == RESULT_REQUEST_CODE) {
                // Crop results are written into posterFile; that bitmap is saved into posterFile again
                // before uploading and previewing it.
                posterFileId = null;
                savePosterFromCrop(data);
                if (SystemUtility.isNetworkAvailable()) {
                    uploadPoster();
                } else {
                    // Without a network the preview still appears, but posterFileId is not set, so
                    // judge() blocks posting.
                    Toast.makeText(this, R.string.txt_nonet_retry, Toast.LENGTH_SHORT).show();
                }
                // The preview is decoded from posterFile after the re-save, whether or not the
                // upload succeeds.
                Bitmap bitmap = BitmapFactory.decodeFile(posterFile.getAbsolutePath());
                image_optional_picture.setImageBitmap(bitmap);
                image_optional_picture.setVisibility(View.VISIBLE);
                // The add button is hidden while the preview stands in its place.
                image_add_flag.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Uploads posterFile and takes "fileid" from the JSON reply as posterFileId. On a header
     * error, a "null" reply or a JSON parse error, posterFileId stays null from the reset before
     * the upload, so posting stays blocked.
     */
    private void uploadPoster() {
        MiniCourseNetManager.uploadPoster(this, posterFile, new ResponseHandler<String>() {
            @Override
            public void onSuccess(String data, HeaderException mHeaderException) {
                if (mHeaderException != null) {
                    showToast(mHeaderException.getErrorMsg());
                } else {
                    if (data != "" && !data.equals("null")) {
                        try {
                            JSONObject json = new JSONObject(data);
                            posterFileId = json.getString("fileid");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            @Override
            public void onFailue() {
                Toast.makeText(MiniCoursePostActivity.this, R.string.tx_net_exception, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onMenuItemClick(int menuIndex, int menuRes) {
        switch (menuRes) {
            case R.string.tx_camera:
                posterFile = FileCacheUtil.getImageCacheFile(this, "minicourse.jpg");
                // If the cache file cannot be obtained, the choice does nothing.
                if (posterFile != null) {
                    Intent intentFormCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera write the full image into posterFile.
                    intentFormCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(posterFile));
                    startActivityForResult(intentFormCamera, TAKE_PICTURE);
                }
                break;
            case R.string.tx_choose_photo_album:
                posterFile = FileCacheUtil.getImageCacheFile(this, "minicourse.jpg");
                if (posterFile != null) {
                    Intent intentPick = new Intent(Intent.ACTION_PICK, null);
                    // Picks from the shared external image collection, limited to image MIME
                    // types.
                    intentPick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intentPick, CHOICE_FROM_ALBUM);
                }
                break;
            case R.string.tx_delete_photo:
                // Only hides the image; posterFileId and the cached file are kept.
                image_optional_picture.setVisibility(View.INVISIBLE);
                image_add_flag.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Does nothing before any recording exists or when its cache file is already gone.
     */
    private void deleteTalkFile() {
        if (fileid != null) {
            File file = FileCacheUtil.getTalkCacheFile(this, fileid);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Launches the system crop activity on the given image and asks for a JPEG saved to
     * posterFile. The result returns through RESULT_REQUEST_CODE.
     */
    private void startPhotoZoom(Uri uri) {
        if (uri == null) {
            Log.i("tag", "========The uri is not exist.");
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // A 5:2 aspect matches the 640x256 output: 640/5 = 128 and 256/2 = 128.
        intent.putExtra("aspectX", 5);
        intent.putExtra("aspectY", 2);
        intent.putExtra("scale", true);
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 256);

        // Writes the crop into posterFile, which savePosterFromCrop reads back.
        intent.putExtra("output", Uri.fromFile(posterFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // With return-data false the bitmap is not put into the result intent, so the cropped
        // image is read back from posterFile.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * Reads posterFile through MediaStore and writes the decoded bitmap back into the same file.
     * If reading throws IOException, the file stays as the crop activity wrote it.
     */
    private void savePosterFromCrop(Intent data) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.fromFile(posterFile));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            FileUtil.saveBitmap2file(bitmap, posterFile);
        }
    }
}
