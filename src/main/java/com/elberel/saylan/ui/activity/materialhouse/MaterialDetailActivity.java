/*
 * Shows one material theme by id: poster, title, difficulty, use count, intro, and a four-column
 * grid of avatars of users who recorded it, each opening that recording's ranking detail. openThis
 * passes the theme id and title; afterView reads them, sets the toolbar, shows loading and calls
 * findOralThemeById, whose success stores oralTheme and runs initView. initView fills the fields
 * and, when the theme has uses, fetches the records and builds the grid with initGridLayout; each
 * branch ends by showing content, while request errors show the error state. For non-students the
 * action button leads through teacherTry to the recorder, possibly after re-checking review status
 * with the server. A successful recording is posted with createRecordMsg before the screen
 * reloads.
 */
package com.elberel.saylan.ui.activity.materialhouse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.R;
import com.elberel.saylan.common.event.UmengAnalysisUtil;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.oral.OralRecord;
import com.elberel.saylan.model.oral.OralTheme;
import com.elberel.saylan.model.user.UserEntity;
import com.elberel.saylan.netbusiness.GsonUtil;
import com.elberel.saylan.netbusiness.MaterialNetManager;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.netbusiness.filter.HeaderFilter;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.followsay.FollowSayRecorderActivity;
import com.elberel.saylan.ui.activity.followsay.RankingDetailActivity;
import com.elberel.saylan.ui.activity.loginregister.RegisterActivty;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class MaterialDetailActivity extends BaseActivity implements View.OnClickListener, BaseContentLayout.OnRetryCallback {


    @ViewInject(id = R.id.toolbar)
    Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    TextView tv_title;

    @ViewInject(id = R.id.material_image)
    ImageView material_image;
    @ViewInject(id = R.id.material_name)
    TextView material_name;
    @ViewInject(id = R.id.material_difficulty_degree)
    RatingBar material_difficulty_degree;
    @ViewInject(id = R.id.material_using_num)
    TextView material_using_num;

    //素材简介
    @ViewInject(id = R.id.material_intro)
    TextView material_intro;

    //按钮
    @ViewInject(id = R.id.btn_action)
    LinearLayout btn_action;


    @ViewInject(id = R.id.experts_gird)
    GridLayout experts_gird;
    @ViewInject(id = R.id.experts_num)
    TextView experts_num;

    @ViewInject(id = R.id.no_used_hint)
    TextView no_used_hint;
    @ViewInject(id = R.id.layout_content)
    BaseContentLayout layout_content;

    private OralTheme oralTheme;

    @ViewInject(id = R.id.follow_say_btn_text)
    TextView follow_say_btn_text;

    public static final String strThemeId = "strThemeId";
    /**
     * Theme id from the intent; -1 when the extra is missing, and sent to findThemeById unchanged.
     */
    private Integer themeid;

    private static final String strThemeTitle = "strThemeTitle";
    /**
     * Title from the intent, used for the toolbar text and the detail analytics event.
     */
    private String themeTitle;

    /**
     * Request code passed to the recorder and matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_OPEN_RECODER = 100;

    /**
     * Records behind the grid; each avatar's click listener looks up its record here by index.
     */
    private List<OralRecord> oralRecords = new ArrayList<>();

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_material_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        afterView();
    }

    public static void openThis(BaseActivity mActivity, Integer themeId, String themeTitle) {
        Intent it = new Intent(mActivity, MaterialDetailActivity.class);
        it.putExtra(strThemeId, themeId);
        it.putExtra(strThemeTitle, themeTitle);
        mActivity.startActivity(it);
    }

    public void getIntentData() {
        themeid = getIntent().getIntExtra(strThemeId, -1);
        themeTitle = getIntent().getStringExtra(strThemeTitle);
    }


    public void afterView() {
        getIntentData();

        //初始化操作条
        toolbar.setNavigationIcon(R.mipmap.icon_toolbar_point_to_left);
        toolbar.setTitle("");
        tv_title.setText(themeTitle);
        toolbar.setOverflowIcon(null);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_action.setOnClickListener(this);

        layout_content.setOnRetryCallback(this);
        // Loading stays up until a later callback in the request chain calls showContent or
        // showError.
        layout_content.showLoading();

        findOralThemeById(themeid);

    }

    private void findOralThemeById(Integer themeid) {
        // The theme request is the first link of the chain; every later step reads the oralTheme
        // set here.
        MaterialNetManager.findThemeById(this, themeid, new ResponseHandler<OralTheme>() {
            @Override
            public void onSuccess(OralTheme data, HeaderException e) {
                if (e != null) {
                    layout_content.showError();
                    showToast(e.getErrorMsg());
                } else {
                    oralTheme = data;
                    AppLogger.i("-------oralTheme = data;------");

                    initView();
                }
            }

            @Override
            public void onFailue() {
                showToast(getString(R.string.tx_net_exception));
                layout_content.showError();
            }
        });

    }

    private void initView() {

        // Poster URL is Url_Base plus the poster path segment and the theme's poster field.
        ImageLoaderUtil.displayImage(Url_Base + "/dir/poster/" + oralTheme.poster, material_image, ImageLoaderUtil.getMaterialDisplayOptions());
        material_name.setText(oralTheme.title);
        material_difficulty_degree.setMax(5);

        // Integer division maps grade onto the 0 to 5 scale set just above: grade 87 gives 4,
        // grade 100 gives 5, grade 19 gives 0.
        material_difficulty_degree.setProgress(oralTheme.grade / 20);
        material_using_num.setText(getString(R.string.using_person_num, oralTheme.uses));

        material_intro.setText(oralTheme.intro);
        AppLogger.i("---------- material_intro.setText(oralTheme.intro);------");
        if (oralTheme != null) {
            AppLogger.i("--------------" + oralTheme.toString());
        }
        // Students never get the action button; for others, mythemeuses equal to 1 disables it
        // with the already-have text, and any other value enables it.
        if (SPUtil.getInstance().isStudent()) {
            btn_action.setVisibility(View.GONE);
        } else {
            btn_action.setVisibility(View.VISIBLE);
            if (oralTheme.mythemeuses == 1) {
                follow_say_btn_text.setText(R.string.u_have_already_had_the_material_model);
                btn_action.setEnabled(false);
            } else {
                follow_say_btn_text.setText(R.string.let_me_show);
                btn_action.setEnabled(true);
            }
        }

        // With zero uses the empty hint replaces the grid and content is shown at once; otherwise
        // content is shown only after the record list comes back.
        if (oralTheme.uses != 0) {
            no_used_hint.setVisibility(View.GONE);
            experts_num.setVisibility(View.VISIBLE);
            experts_gird.setVisibility(View.VISIBLE);
            experts_num.setText(getString(R.string.experts_num_of_using_the_material, oralTheme.uses));

            requestMateriaRecordList();
        } else {
            no_used_hint.setVisibility(View.VISIBLE);
            experts_num.setVisibility(View.GONE);
            experts_gird.setVisibility(View.GONE);
            layout_content.showContent();
        }
    }

    private void requestMateriaRecordList() {
        // Records are requested by the loaded theme's id, not the intent id.
        MaterialNetManager.getThemerecords(this, oralTheme.themeid, new ResponseHandler<ArrayList<OralRecord>>() {
            @Override
            public void onSuccess(ArrayList<OralRecord> data, HeaderException e) {
                if (e != null) {
                    showToast(e.getErrorMsg());
                    layout_content.showError();
                } else {
                    // A null list leaves the grid empty and just shows the content.
                    if (data != null) {
                        oralRecords = data;
                        initGridLayout(oralRecords);
                    } else {
                        layout_content.showContent();
                    }

                }
            }

            @Override
            public void onFailue() {
                layout_content.showError();
            }
        });

    }

    private void initGridLayout(List<OralRecord> records) {
        // The detail analytics event fires each time the grid is built, with the intent title and
        // the loaded theme.
        MobclickAgent.onEvent(this, "material_detail_show", UmengAnalysisUtil.getMateralDetailMap(themeTitle, oralTheme));
        // Old cells are removed first so a rebuild does not stack new avatars after the old ones.
        experts_gird.removeAllViews();
        // Cell width is the screen width less two 7dp margins, split into four columns; on a 1080
        // px screen at 3x density that is (1080 - 42) / 4 = 259 px after integer division.
        int gridWidth = (getResources().getDisplayMetrics().widthPixels - getResources()
                .getDimensionPixelSize(R.dimen.dimen_7dp) * 2) / 4;
        int gridHeight = getResources().getDimensionPixelSize(R.dimen.dimen_90dp);

        // Record i goes to row i / 4 and column i % 4, so record 5 sits in row 1, column 1, and a
        // fifth row starts at record 16.
        for (int i = 0; i < records.size(); i++) {
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(
                    GridLayout.spec(i / 4, 1),
                    GridLayout.spec(i % 4, 1));
            layoutParams.width = gridWidth;
            layoutParams.height = gridHeight;
            final View childView = newExpertGridItem(records.get(i).user,
                    experts_gird, i);
            experts_gird.addView(childView, layoutParams);
        }
        layout_content.showContent();
    }

    private View newExpertGridItem(UserEntity user, ViewGroup parent, int i) {
        View childView = LayoutInflater.from(this).inflate(
                R.layout.item_material_detail_teacher, parent, false);
        final ImageView profile_image = (ImageView) childView
                .findViewById(R.id.profile_image);
        // The tag keeps the cell's index so the click listener can find the matching entry in
        // oralRecords, which holds the same list passed to initGridLayout.
        profile_image.setTag(i);
        // Avatar URL is Url_Base plus the face path segment and the user id converted by
        // StringUtil.get36idFromId.
        ImageLoaderUtil.displayImage(
                Url_Base + "/dir/face/" + StringUtil.get36idFromId(user.userid), profile_image, ImageLoaderUtil.getAvatarDisplayOptions());
        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ranking detail with the oralid and title of the tapped cell's record.
                RankingDetailActivity.openThis(MaterialDetailActivity.this, oralRecords.get((Integer) profile_image.getTag()).oralid, oralRecords.get((Integer) profile_image.getTag()).title);
            }
        });

        return childView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_action:
                teacherTry();
                break;
        }

    }

    private void teacherTry() {
        //自己是否正在审核
        boolean bPadding = SPUtil.getInstance().getBooleanValueByKey("Pedding");
        if (!bPadding) {
            //没有正在审核那么久打开录音页面
            FollowSayRecorderActivity.startRecorderActivityForResult(this, oralTheme, REQUEST_CODE_OPEN_RECODER);
        } else {
            // Flag set: the server is asked for the current user before deciding what to open.
            getMyUserDetail();
        }
    }


    private void getMyUserDetail() {
        // The loading dialog is hidden again in both the failure and the success callback.
        showLoading(true, "Getting your authentication status");

        // Plain GET with a text handler, so headers and body are checked here rather than through
        // ResponseHandler.
        NetUtil.getInstance().get(this, Url_Base + "/pipes/user/myinfo", null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                showLoading(false);
                MaterialDetailActivity.this.showToast(getString(R.string.tx_net_exception));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                showLoading(false);

                try {
                    for (int j = 0; j < headers.length; j++) {
                        AppLogger.i(headers[j].getName() + "----headers--" + headers[j].getValue());
                    }
                    // HeaderFilter.filtHander can throw HeaderException for these headers; it is
                    // caught below, its message is shown, and the body parse is skipped.
                    HeaderFilter.filtHander(headers);
                    AppLogger.i("-------responseString------" + s);
                    // An empty body or the literal text null is ignored, so nothing opens.
                    if (!TextUtils.isEmpty(s) && !"null".equals(s.trim())) {
                        JsonParser parser = new JsonParser();
                        JsonObject jsonObject = parser.parse(s).getAsJsonObject();
                        UserEntity userEntity = GsonUtil.getInstance().getGson().fromJson(jsonObject, UserEntity.class);
                        handleUserEntity(userEntity);
                    }
                } catch (HeaderException e) {
                    showToast(e.getErrorMsg());
                }
            }
        });
    }

    private void handleUserEntity(UserEntity userEntity) {
        if (userEntity != null) {
            // Still pending: the registration screen opens instead of the recorder. Otherwise the
            // fresh user data is saved and the recorder opens.
            if (userEntity.pending) {
                RegisterActivty.openThis(MaterialDetailActivity.this, 0, 1, true);
            } else {
                SPUtil.getInstance().saveUserData2SP(userEntity);
                FollowSayRecorderActivity.startRecorderActivityForResult(MaterialDetailActivity.this, oralTheme, REQUEST_CODE_OPEN_RECODER);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_OPEN_RECODER:
                // Only a RESULT_OK return is handled; the returned intent supplies fileid and
                // seconds, with seconds defaulting to 0.
                if (RESULT_OK == resultCode) {
                    String fileid = data.getStringExtra("fileid");
                    int recordSeconds = data.getIntExtra("seconds", 0);

                    // The record is tied to the id of the theme that was loaded.
                    createRecordMsg(fileid, recordSeconds, oralTheme.themeid);

                    MobclickAgent.onEvent(this, "expert_show");
                }
                break;
        }

    }

    private void createRecordMsg(String fileid, Integer recordSeconds, Integer themeid) {

        MaterialNetManager.createOralRecord(this, fileid, recordSeconds, themeid, new ResponseHandler<Boolean>() {
            @Override
            public void onSuccess(Boolean data, HeaderException e) {

                // A header error shows its message and the error state; otherwise the screen
                // reloads so the new record can appear.
                if (e != null) {
                    showToast(e.getErrorMsg());
                    layout_content.showError();
                } else {
                    //刷新当前界面
                    reload();
                }

            }

            @Override
            public void onFailue() {
                layout_content.showError();
                showToast(getString(R.string.tx_net_exception));
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the network requests started with this activity as their context.
        NetUtil.getInstance().cancelRequest(this);
    }

    @Override
    public void OnRetry() {
        // Retry from the error state reloads the screen.
        reload();
    }
}
