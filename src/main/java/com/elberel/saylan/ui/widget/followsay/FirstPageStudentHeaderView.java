/*
 * Builds the student home page header from data handed to a Builder: a banner carousel, five fixed
 * category tiles, a row of active native users, a row of one-on-one native users and a row of
 * topic cards. The private constructor copies the Builder's data, inflates and injects the layout,
 * then fills each section once. Taps on tiles and rows open category, profile, one-on-one or web
 * pages, and a banner press opens the link at the same index as the pressed image. The context
 * must be a BaseActivity, and the active-native "more" arrow needs a MainActivity.
 */
package com.elberel.saylan.ui.widget.followsay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.common.utils.SystemUtility;
import com.elberel.saylan.model.HomeTop;
import com.elberel.saylan.model.oral.OralTopic;
import com.elberel.saylan.model.oral.TopCat;
import com.elberel.saylan.model.user.UserDetailEntity;
import com.elberel.saylan.model.user.UserInfo;
import com.elberel.saylan.ui.activity.MainActivity;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.oneonone.CategoryAcitivity;
import com.elberel.saylan.ui.activity.oneonone.NativeOneononeActivity;
import com.elberel.saylan.ui.activity.ranking.PersonalPageNativeAcitivity;
import com.elberel.saylan.ui.inject.InjectUtility;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.webapp.CommonWebappActivity;
import com.elberel.saylan.ui.widget.BannerRollViewPager;
import com.elberel.saylan.ui.widget.RoundImageView;
import com.elberel.saylan.ui.widget.tabbar.CommomTabBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class FirstPageStudentHeaderView extends RelativeLayout implements View.OnClickListener,
        BannerRollViewPager.IOnImagePressCallBack {
    private Context mContext;
    /**
     * The same object as mContext, cast so it can be passed to the screen launchers.
     */
    private BaseActivity mActivity;

    // 首页头部视图
    @ViewInject(id = R.id.rvp_banner)
    private BannerRollViewPager rvp_banner;
    @ViewInject(id = R.id.ll_dot_container)
    private LinearLayout ll_dot_container;
    /**
     * Banner link targets kept in the same order as the carousel image URLs, so a press position
     * maps directly to its link.
     */
    private List<String> mBannerUrlsList;
    // 分类
    @ViewInject(id = R.id.iv_topcat_abaord)
    private RoundImageView iv_topcat_abaord;
    @ViewInject(id = R.id.iv_topcat_career)
    private RoundImageView iv_topcat_career;
    @ViewInject(id = R.id.iv_topcat_children)
    private RoundImageView iv_topcat_children;
    @ViewInject(id = R.id.iv_topcat_culture)
    private RoundImageView iv_topcat_culture;
    @ViewInject(id = R.id.iv_topcat_interview)
    private RoundImageView iv_topcat_interview;
    @ViewInject(id = R.id.tv_topcat_aboard)
    private TextView tv_topcat_abaord;
    @ViewInject(id = R.id.tv_topcat_career)
    private TextView tv_topcat_career;
    @ViewInject(id = R.id.tv_topcat_children)
    private TextView tv_topcat_children;
    @ViewInject(id = R.id.tv_topcat_culture)
    private TextView tv_topcat_culture;
    @ViewInject(id = R.id.tv_topcat_interview)
    private TextView tv_topcat_interview;

    @ViewInject(id = R.id.ll_children)
    private LinearLayout ll_children;
    @ViewInject(id = R.id.ll_study_aboard)
    private LinearLayout ll_study_aboard;
    @ViewInject(id = R.id.ll_career)
    private LinearLayout ll_career;
    @ViewInject(id = R.id.ll_culture)
    private LinearLayout ll_culture;
    @ViewInject(id = R.id.ll_interview)
    private LinearLayout ll_interview;
    // 活跃native用户
    @ViewInject(id = R.id.ll_active_native_content)
    private LinearLayout ll_active_native_content;
    @ViewInject(id = R.id.iv_active_native_more)
    private ImageView iv_active_native_more;

    // 一对一native用户
    @ViewInject(id = R.id.iv_native_oneonone_more)
    private ImageView iv_native_oneonone_more;
    @ViewInject(id = R.id.ll_native_oneonone_content)
    private LinearLayout ll_native_oneonone_content;

    @ViewInject(id = R.id.iv_native)
    private ImageView iv_native;

    //主题练习tab
    @ViewInject(id=R.id.iv_content_topic_more)
    private ImageView iv_content_topic_more;
    @ViewInject(id=R.id.ll_topic_content)
    private LinearLayout ll_topic_content;

    //本地数据
    private HomeTop.TopBanner[] topBanners;
    /**
     * The three user and topic lists may be null or empty, in which case their rows stay empty;
     * topBanners and topCats are read without null checks.
     */
    private List<UserInfo> mActiveNativeList;
    private List<UserDetailEntity> m1on1NativeUsers;
    private List<OralTopic> oralTopics;
    private List<TopCat> topCats;

    /**
     * Collects the header data through chained setters; build() creates and fills the view at
     * once, so everything must be set before it. topCats needs at least five entries, and
     * topBanners must be non-null because it is iterated.
     */
    public static class Builder {
        private Context mContext;
        private HomeTop.TopBanner[] topBanners;
        private List<UserInfo> activeNativeUsers;
        private List<UserDetailEntity> oneononeNativeUsers;
        private List<OralTopic> oralTopics;
        private List<TopCat> topCats;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setHomeBanner(HomeTop.TopBanner[] topBanners) {
            this.topBanners = topBanners;
            return this;
        }

        public Builder setTopCat(List<TopCat> topCats) {
            this.topCats = topCats;
            return this;
        }

        public Builder setActiveNative(List<UserInfo> activieNativeUsers) {
            this.activeNativeUsers = activieNativeUsers;
            return this;
        }

        public Builder setOneononeNativeUsers(List<UserDetailEntity> users) {
            this.oneononeNativeUsers = users;
            return this;
        }

        public Builder setContentTopic(List<OralTopic> oralTopics) {
            this.oralTopics = oralTopics;
            return this;
        }

        public FirstPageStudentHeaderView build() {
            return new FirstPageStudentHeaderView(mContext, this);
        }

    }

    /**
     * init must run first: it inflates the layout and injects the fields that every set* method
     * writes into.
     */
    private FirstPageStudentHeaderView(Context context, Builder builder) {
        super(context);
        mContext = context;
        mActivity = (BaseActivity) context;
        topBanners = builder.topBanners;
        mActiveNativeList = builder.activeNativeUsers;
        m1on1NativeUsers = builder.oneononeNativeUsers;
        oralTopics = builder.oralTopics;
        topCats = builder.topCats;
        init();
        setTopCat();
        setHomeBanner();
        setActiveNative();
        setNtiveOneonone();
        setContentTopic();

    }

    /**
     * Fixed mapping of index 0 to children, 1 to abroad, 2 to career, 3 to culture and 4 to
     * interview. onClick uses the same indexes, so the list order decides which tile shows which
     * category. Each icon URL is the base plus "/dir/tres/" plus the icon value.
     */
    private void setTopCat() {
        tv_topcat_children.setText(topCats.get(0).name);
        ImageLoaderUtil.displayImage(Url_Base + "/dir/tres/" + topCats.get(0).icon, iv_topcat_children,
                ImageLoaderUtil.getAvatarDisplayOptions());
        tv_topcat_abaord.setText(topCats.get(1).name);
        ImageLoaderUtil.displayImage(Url_Base + "/dir/tres/" + topCats.get(1).icon, iv_topcat_abaord,
                ImageLoaderUtil.getAvatarDisplayOptions());
        tv_topcat_career.setText(topCats.get(2).name);
        ImageLoaderUtil.displayImage(Url_Base + "/dir/tres/" + topCats.get(2).icon, iv_topcat_career,
                ImageLoaderUtil.getAvatarDisplayOptions());
        tv_topcat_culture.setText(topCats.get(3).name);
        ImageLoaderUtil.displayImage(Url_Base + "/dir/tres/" + topCats.get(3).icon, iv_topcat_culture,
                ImageLoaderUtil.getAvatarDisplayOptions());
        tv_topcat_interview.setText(topCats.get(4).name);
        ImageLoaderUtil.displayImage(Url_Base + "/dir/tres/" + topCats.get(4).icon, iv_topcat_interview,
                ImageLoaderUtil.getAvatarDisplayOptions());
    }

    /**
     * 初始化
     */
    private void init() {
        // Inflating with this as root attaches the layout's children to this view; the annotated
        // fields are then looked up by id inside it.
        View rootView = View.inflate(mContext, R.layout.item_student_first_page_header_view, this);
        InjectUtility.initInjectedView(this, rootView);
        // 设置轮播控件的长宽比;

        ViewGroup.LayoutParams lp = rvp_banner.getLayoutParams();
        // Height is screen width / 2.345: on a 1080 px wide screen, 1080 / 2.345 ≈ 460.55, which
        // the cast truncates to 460 px.
        lp.height = (int) (getResources().getDisplayMetrics().widthPixels / 2.345f);
        rvp_banner.setLayoutParams(lp);
        // 控件id
        ll_dot_container = (LinearLayout) rootView.findViewById(R.id.ll_dot_container);
        iv_native = (ImageView) rootView.findViewById(R.id.iv_native);
        // 显示控件设置长宽比

        ViewGroup.LayoutParams ivLP = iv_native.getLayoutParams();
        // The built-in banner image gets the same height as the carousel and stays visible until
        // the carousel reports its images loaded.
        ivLP.height = (int) (getResources().getDisplayMetrics().widthPixels / 2.345f);
        iv_native.setLayoutParams(ivLP);

        rvp_banner.setImageLoadedCallBack(new BannerRollViewPager.IOnImageLoadedCallBack() {
            @Override
            public void onloaded() {

                // Hidden 100 ms after the carousel's load callback, not at the moment of the
                // callback.
                iv_native.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        iv_native.setVisibility(View.GONE);
                    }
                }, 100);

            }
        });
        iv_native.setImageResource(R.mipmap.homepage_banner_native);

        // Category tiles and "more" arrows all route to onClick, which switches on view id.
        ll_children.setOnClickListener(this);
        ll_study_aboard.setOnClickListener(this);
        ll_career.setOnClickListener(this);
        ll_culture.setOnClickListener(this);
        ll_interview.setOnClickListener(this);

        iv_active_native_more.setOnClickListener(this);
        iv_native_oneonone_more.setOnClickListener(this);
        iv_content_topic_more.setOnClickListener(this);
    }

    /**
     * 活跃native
     */
    private void setActiveNative() {
        // With no users, the container keeps only what the layout inflated.
        if (mActiveNativeList == null || mActiveNativeList.size() == 0) {
            return;
        }
        for (final UserInfo userInfo : mActiveNativeList) {
            // One inflated item per user, appended in list order.
            View rootView = View.inflate(mActivity, R.layout.item_active_native, null);
            RoundImageView riv_profile_active_native = (RoundImageView) rootView
                    .findViewById(R.id.riv_profile_active_native);
            riv_profile_active_native.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // The avatar path comes from StringUtil.get36idFromId on userid, whereas the
            // one-on-one row reads user36id directly.
            ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + StringUtil.get36idFromId(userInfo.userid),
                    riv_profile_active_native, ImageLoaderUtil.getAvatarDisplayOptions());
            TextView tv_username_acitive_native = (TextView) rootView.findViewById(R.id.tv_username_acitive_native);
            tv_username_acitive_native.setText(userInfo.username);
            TextView tv_teachlauds = (TextView) rootView.findViewById(R.id.tv_teachlauds);
            // Concatenating with "" makes the count a string; setText with a bare int would be
            // read as a resource id.
            tv_teachlauds.setText("" + userInfo.teachlauds);
            // 10 dp of left padding spaces the items apart in the row.
            rootView.setPadding(SystemUtility.dip2px(mActivity, 10), 0, 0, 0);
            ll_active_native_content.addView(rootView);
            rootView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    PersonalPageNativeAcitivity.openThis(mActivity, userInfo.userid);
                }
            });
        }

    }

    /**
     * 一对一native
     */
    private void setNtiveOneonone() {
        if (m1on1NativeUsers == null || m1on1NativeUsers.size() == 0) {
            return;
        }
        for (final UserDetailEntity user : m1on1NativeUsers) {
            View rootview = View.inflate(mContext, R.layout.item_first_page_student_native_oneonone, null);
            RoundImageView riv_profile = (RoundImageView) rootview.findViewById(R.id.riv_profile);

            riv_profile.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + user.user36id, riv_profile,
                    ImageLoaderUtil.getAvatarDisplayOptions());
            TextView tv_username_native = (TextView) rootview.findViewById(R.id.tv_username_native);
            TextView tv_total_time = (TextView) rootview.findViewById(R.id.tv_total_time);
            tv_username_native.setText(user.username);
            // talkhours is divided by 3600.0 and shown with one decimal plus the hours suffix:
            // 5400 gives "1.5".
            tv_total_time.setText(String.format("%.1f", user.talkhours / 3600.0) + "小时");
            RoundImageView is_online = (RoundImageView) rootview.findViewById(R.id.is_online);
            // The online badge is made visible only when onlinestatus is 10; otherwise it keeps
            // its layout visibility.
            if (user.onlinestatus == 10) {
                is_online.setVisibility(View.VISIBLE);
            }
            ll_native_oneonone_content.addView(rootview);
            rootview.setPadding(SystemUtility.dip2px(mActivity, 10), 0, 0, 0);
            rootview.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Records a Umeng analytics event before opening the profile.
                    MobclickAgent.onEvent(mContext, "click_oneonone");
                    PersonalPageNativeAcitivity.openThis(mActivity, user.userid);
                }
            });
        }

    }
    //设置内容主题
    private void setContentTopic(){
        // With no topics, the row keeps only what the layout inflated.
        if(oralTopics==null||oralTopics.size()==0){
            return;
        }
        for(final OralTopic oralTopic:oralTopics){
            View rootview=View.inflate(mContext,R.layout.item_first_page_student_content_topic, null);
            ImageView iv_content_topic_bg=(ImageView) rootview.findViewById(R.id.iv_content_topic_bg);

            iv_content_topic_bg.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            TextView tv_topic=(TextView) rootview.findViewById(R.id.tv_topic);

            tv_topic.setText(oralTopic.title);

            // The poster is loaded from the base plus "/dir/poster/" with rounded-corner display
            // options.
            ImageLoaderUtil.displayImage(Url_Base + "/dir/poster/"+oralTopic.poster, iv_content_topic_bg, ImageLoaderUtil.getRoundCornerOptions());
            ll_topic_content.addView(rootview);
            rootview.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the topic page at base plus "/oral/topic-" plus topicid plus ".html",
                    // passing the topic title and the tag TALK_PAGE.
                    CommonWebappActivity.openThis(mActivity,Url_Base + "/oral/topic-" + oralTopic.topicid + ".html",oralTopic.title,null,"TALK_PAGE");
                }
            });
        }
    }

    /**
     * Fills two parallel lists from the banners, link URLs for presses and image URLs for display,
     * in the same order; an empty array gives an empty carousel.
     */
    private void setHomeBanner() {
        mBannerUrlsList = new ArrayList<String>();

        // 图片url集合
        List<String> urls = new ArrayList<String>();
        for (HomeTop.TopBanner banner : topBanners) {
            mBannerUrlsList.add(banner.url);
            urls.add(Url_Base + "/dir/tres/" + banner.fileid);
        }
        // 调用数据
        rvp_banner.setData(urls, ll_dot_container);
        // Registers this view so carousel presses reach onPress.
        rvp_banner.setCallBack(this);
    }

    @Override
    public void onClick(View v) {

        // The category code passed to CategoryAcitivity is the topCats index plus one, from 1 to
        // 5.
        switch (v.getId()) {
            case R.id.ll_children:
                CategoryAcitivity.openThis(mActivity, topCats.get(0).name, topCats.get(0).topcatid, 1);
                break;
            case R.id.ll_study_aboard:
                CategoryAcitivity.openThis(mActivity, topCats.get(1).name, topCats.get(1).topcatid, 2);
                break;
            case R.id.ll_career:
                CategoryAcitivity.openThis(mActivity, topCats.get(2).name, topCats.get(2).topcatid, 3);
                break;
            case R.id.ll_culture:
                CategoryAcitivity.openThis(mActivity, topCats.get(3).name, topCats.get(3).topcatid, 4);
                break;
            case R.id.ll_interview:
                CategoryAcitivity.openThis(mActivity, topCats.get(4).name, topCats.get(4).topcatid, 5);
                break;
            case R.id.iv_active_native_more:
                // Selects tab 1 of MainActivity's tab bar by simulating a click; the cast throws
                // if the host is not a MainActivity.
                CommomTabBar.TabView tabView = ((MainActivity) mActivity).tabbar_common.getTabView(1);
                tabView.performClick();
                break;
            case R.id.iv_native_oneonone_more:
                NativeOneononeActivity.openThis(mActivity);
                break;
            default:
                break;
        }

    }

    /**
     * position is the pressed image's index into the link list built in setHomeBanner; an empty
     * list or an out-of-range index does nothing. Example: with three banners, a press at 1 opens
     * the second banner's URL with an empty title.
     */
    @Override
    public void onPress(int position) {
        if (mBannerUrlsList == null || mBannerUrlsList.isEmpty()) {
            return;
        }
        // 只打开被点击的那张图片对应的url
        if (position >= 0 && position < mBannerUrlsList.size()) {
            CommonWebappActivity.openThis(mActivity, mBannerUrlsList.get(position), "", null);
        }

    }

}
