/*
 * Builds the header of a follow-say screen: a banner pager with a placeholder image, entry rows
 * for morning reading and great comments, grids of recommended readings and mini courses, and a
 * row of active native speakers. Owners push data in through setHomeTopBanner, setGreatComment and
 * the handle methods. Clicks then route to activities using that stored state, such as thingId and
 * the banner link list. The hosting Context must be a BaseActivity, since every constructor casts
 * it, and the more-teachers link also needs a MainActivity. The change-another link fetches the
 * next recommendation page itself and refills its grid.
 */
package com.elberel.saylan.ui.widget.followsay;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberel.saylan.BaseApp;
import com.elberel.saylan.R;
import com.elberel.saylan.common.animation.AnimUtil;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.common.utils.SystemUtility;
import com.elberel.saylan.model.HomeTop;
import com.elberel.saylan.model.minicourse.CourseRecord;
import com.elberel.saylan.model.oral.OralRecord;
import com.elberel.saylan.model.user.UserInfo;
import com.elberel.saylan.netbusiness.FollowSayNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.MainActivity;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.followsay.ChallagerCommentActivity;
import com.elberel.saylan.ui.activity.followsay.RankingDetailActivity;
import com.elberel.saylan.ui.activity.minicourse.MiniCourseActivity;
import com.elberel.saylan.ui.activity.minicourse.MiniCourseDetailActivity;
import com.elberel.saylan.ui.activity.ranking.PersonalPageActivity;
import com.elberel.saylan.ui.adapter.minicourse.MiniCourseAdapter;
import com.elberel.saylan.ui.adapter.followsay.RecommendReadAdapter;
import com.elberel.saylan.ui.inject.InjectUtility;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.webapp.CommonWebappActivity;
import com.elberel.saylan.ui.widget.BannerRollViewPager;
import com.elberel.saylan.ui.widget.RoundImageView;
import com.elberel.saylan.ui.widget.tabbar.CommomTabBar;

import java.util.ArrayList;
import java.util.List;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class StudentFollowSayHeaderView extends RelativeLayout implements BannerRollViewPager.IOnImagePressCallBack, View.OnClickListener, AdapterView.OnItemClickListener {

    private BannerRollViewPager banners;
    private Context context;
    /**
     * Banner link for each pager position, read by onPress; it is null until setHomeTopBanner
     * runs.
     */
    private List<String> bannerUrlList;
    private LinearLayout ll_morning_reading;
    private LinearLayout ll_great_comment;

    private BaseActivity mActivity;

    @ViewInject(id = R.id.tv_more_active_teacher)
    private TextView tv_more_active_teacher;

    @ViewInject(id = R.id.tv_chage_another)
    private TextView tv_chage_another;

    @ViewInject(id = R.id.iv_refresh)
    private ImageView iv_refresh;

    @ViewInject(id = R.id.gridview_minicource)
    private GridView gridview_minicource;

    @ViewInject(id = R.id.gridview_recomand_follow_read)
    private GridView gridview_recomand_follow_read;

    @ViewInject(id = R.id.tv_more_minicource)
    private TextView tv_more_minicource;

    @ViewInject(id = R.id.ll_active_native_content)
    private LinearLayout ll_active_native_content;

    /**
     * Page of recommended readings last requested. It starts at 1 and only grows, by one for each
     * change-another press.
     */
    private int recommentReadingPageNum = 1;

    /**
     * Set by setGreatComment and passed unchanged to ChallagerCommentActivity; it is null until
     * that setter runs.
     */
    private Long thingId;

    private FollowSayNetManager netapi;

    private ImageView iv_native;

    public StudentFollowSayHeaderView(Context context) {
        super(context);
        this.context = context;
        mActivity = (BaseActivity)context;
        // initView must run before initEvent, because initEvent registers listeners on fields that
        // the injection in initView fills.
        initView();
        initEvent();
    }

    public StudentFollowSayHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mActivity = (BaseActivity)context;
        initView();
        initEvent();
    }

    public StudentFollowSayHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        mActivity = (BaseActivity)context;
        initView();
        initEvent();
    }

    private void initEvent() {
        tv_more_active_teacher.setOnClickListener(this);
        tv_chage_another.setOnClickListener(this);
        tv_more_minicource.setOnClickListener(this);
        gridview_recomand_follow_read.setOnItemClickListener(this);
        gridview_minicource.setOnItemClickListener(this);
    }

    private HomeTop.TopBanner[] topbanners;

    private LinearLayout ll_dot_container;

    private void initView() {
        // Passing this as the root attaches the inflated layout directly to this view.
        View rootView = View.inflate(context, R.layout.item_student_followsay_header, this);
        InjectUtility.initInjectedView(this, rootView);
        ll_morning_reading = (LinearLayout) rootView.findViewById(R.id.ll_morning_reading);
        ll_morning_reading.setOnClickListener(this);
        ll_great_comment = (LinearLayout) rootView.findViewById(R.id.ll_great_comment);
        ll_great_comment.setOnClickListener(this);
        banners = (BannerRollViewPager) rootView.findViewById(R.id.banner);
        ViewGroup.LayoutParams lp = banners.getLayoutParams();
        // Banner height follows screen width at a ratio of 2.345. For example, 1080 px wide gives
        // 1080 / 2.345 = 460.55, truncated to 460 px. The placeholder below gets the same height
        // so the two match in size.
        lp.height = (int) (getResources().getDisplayMetrics().widthPixels / 2.345f);
        banners.setLayoutParams(lp);
        ll_dot_container = (LinearLayout) rootView.findViewById(R.id.ll_dot_container);
        iv_native = (ImageView)rootView.findViewById(R.id.iv_native);
        ViewGroup.LayoutParams ivLP = iv_native.getLayoutParams();
        ivLP.height = (int) (getResources().getDisplayMetrics().widthPixels / 2.345f);
        iv_native.setLayoutParams(ivLP);
        // The placeholder stays visible until the pager reports its images loaded, and is then
        // hidden after a 100 ms post on its own queue.
        banners.setImageLoadedCallBack(new BannerRollViewPager.IOnImageLoadedCallBack() {
            @Override
            public void onloaded() {
                iv_native.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        iv_native.setVisibility(GONE);
                    }
                },100);
            }
        });
        initNative();
    }

    /**
     * The fixed placeholder image shown over the banner area until banner images load.
     */
    private void initNative() {
        iv_native.setImageResource(R.mipmap.homepage_banner_native);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_morning_reading:
                CommonWebappActivity.openThis((BaseActivity) context, Url_Base + "/oral/reading.html",
                        BaseApp.getGlobleContext().getString(R.string.txt_moring_reading), null, "TALK_PAGE");
                break;

            case R.id.ll_great_comment:
                // Passes thingId as set by setGreatComment, or null if that was never called, with
                // both flags false.
                ChallagerCommentActivity.openThis((BaseActivity) context, thingId,false,false);
                break;

            case R.id.tv_more_active_teacher:
                // Switches the host to its second tab by clicking tab index 1, so this branch
                // needs mActivity to be a MainActivity or the cast throws ClassCastException.
                CommomTabBar.TabView tabView = ((MainActivity) mActivity).tabbar_common.getTabView(1);
                tabView.performClick();
                break;
            case R.id.tv_chage_another:
                changeAnotherRecommandReading();
                break;
            case R.id.tv_more_minicource:
                MiniCourseActivity.openThis(mActivity);
                break;

        }

    }

    private void changeAnotherRecommandReading() {

        //点击换一个曝光
        AnimUtil.startRefresh(mActivity,iv_refresh);

        // The pre-increment means the first press asks for page 2, then page 3, with four items
        // per page, and the counter never resets here. An error shows its message, a null payload
        // changes nothing, and other data replaces the grid. A transport failure shows the network
        // toast.
        FollowSayNetManager.getRecommendReading(mActivity, ++recommentReadingPageNum, 4, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object data, HeaderException err) {
                if (err != null) {
                    mActivity.showToast(err.getErrorMsg());
                } else {
                    if (data != null) {
                        ArrayList<OralRecord> oralRecords = (ArrayList<OralRecord>) data;
                        handleRecommendReadingData(oralRecords);
                    }
                }
            }

            @Override
            public void onFailue() {
                mActivity.showToast(mActivity.getResources().getString(R.string.tx_net_exception));
            }
        });

    }

    /**
     * Image URLs and links are built in the same order, so index i in the pager matches index i in
     * bannerUrlList for onPress.
     */
    private List<String> crateImagesUrlArr(HomeTop.TopBanner[] topbanners) {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < topbanners.length; i++) {
            urls.add(Url_Base + "/dir/tres/" + topbanners[i].fileid);
        }
        return urls;
    }

    private List<String> createBannerUrl(HomeTop.TopBanner[] topbanners) {
        List<String> bannerUrls = new ArrayList<>();
        for (int i = 0; i < topbanners.length; i++) {
            bannerUrls.add(topbanners[i].url);
        }
        return bannerUrls;
    }

    public void setGreatComment(Long thingId) {
        this.thingId = thingId;
    }

    /**
     * Stores the links before handing the images to the pager and registering this view for
     * presses, so onPress finds the list filled.
     */
    public void setHomeTopBanner(HomeTop.TopBanner[] topbanners) {
        this.topbanners = topbanners;
        bannerUrlList = createBannerUrl(topbanners);
        banners.setData(crateImagesUrlArr(topbanners), ll_dot_container);
        banners.setCallBack(this);
    }

    @Override
    public void onPress(int position) {
        // Presses before any banners are set are ignored, and so are banners whose link is null or
        // empty.
        if(bannerUrlList != null) {
            if (!bannerUrlList.isEmpty() && !TextUtils.isEmpty(bannerUrlList.get(position))) {
                CommonWebappActivity.openThis(mActivity,bannerUrlList.get(position), null, "详情", "TALK_PAGE");
            }

        }
    }

    /**
     * Each call builds a new adapter, so the grid shows only the given list and earlier items are
     * dropped.
     */
    public void handleMiniCourseData(ArrayList<CourseRecord> courseRecords){
        MiniCourseAdapter miniCourseAdapter = new MiniCourseAdapter(mActivity,courseRecords);
        gridview_minicource.setAdapter(miniCourseAdapter);
        miniCourseAdapter.notifyDataSetChanged();
    }

    public void handleRecommendReadingData(ArrayList<OralRecord> oralRecords){
        RecommendReadAdapter recommendReadingAdapter = new RecommendReadAdapter(mActivity,oralRecords);
        gridview_recomand_follow_read.setAdapter(recommendReadingAdapter);
        recommendReadingAdapter.notifyDataSetChanged();
    }

    public void handleActiveNativeData(final ArrayList<UserInfo> userInfos){
        // A null or empty list returns at once. Each user becomes one inflated row with avatar,
        // name and teachlauds count, padded 10 dp on the left and appended to
        // ll_active_native_content. Nothing here removes rows, so each call adds after the
        // existing ones.
        if(userInfos == null || userInfos.size() == 0 ){
            return;
        }
        for (int i = 0; i < userInfos.size() ; i++) {
            View rootView = View.inflate(mActivity, R.layout.item_active_native, null);
            RoundImageView riv_profile_active_native = (RoundImageView)rootView.findViewById(R.id.riv_profile_active_native);
            ImageLoaderUtil.displayImage(Url_Base + "/dir/face/"+ StringUtil.get36idFromId(userInfos.get(i).userid),riv_profile_active_native, ImageLoaderUtil.getAvatarDisplayOptions());
            TextView tv_username_acitive_native = (TextView)rootView.findViewById(R.id.tv_username_acitive_native);
            tv_username_acitive_native.setText(userInfos.get(i).username);
            TextView tv_teachlauds = (TextView)rootView.findViewById(R.id.tv_teachlauds);
            tv_teachlauds.setText(userInfos.get(i).teachlauds+"");
            rootView.setPadding(SystemUtility.dip2px(mActivity,10),0,0,0);
            ll_active_native_content.addView(rootView);
            // Copies the loop index into a final local for the click listener, so each row opens
            // the page of its own user.
            final int finalI = i;
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonalPageActivity.openThis(mActivity,userInfos.get(finalI).userid);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both grids share this listener, so the parent's id decides which item type to cast to,
        // and a null item opens nothing.
        switch (parent.getId()){
            case R.id.gridview_recomand_follow_read:
                OralRecord oralRecord = (OralRecord)parent.getItemAtPosition(position);
                if(oralRecord != null){
                    RankingDetailActivity.openThis(mActivity,oralRecord.oralid,oralRecord.title);
                }
                break;
            case R.id.gridview_minicource:
                CourseRecord courseRecord = (CourseRecord) parent.getItemAtPosition(position);
                if(courseRecord != null){
                    MiniCourseDetailActivity.openThis(mActivity,courseRecord.getCourseid());
                }
                break;
        }

    }
}
