/*
 * Builds the home page header: a rolling banner with dot indicators, a static placeholder image
 * shown over it until a banner image loads, and two tiles that open web pages under Url_Base.
 * setHomeTopBanner turns the banner items' file ids into image URLs in the same order. It keeps
 * the array so that a pressed position maps back to that item's link.
 */
package com.elberel.saylan.ui.widget.followsay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elberel.saylan.BaseApp;
import com.elberel.saylan.R;
import com.elberel.saylan.common.AppConstant;
import com.elberel.saylan.model.HomeTop;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.webapp.CommonWebappActivity;
import com.elberel.saylan.ui.widget.BannerRollViewPager;

import java.util.ArrayList;
import java.util.List;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class FollowSayHomeHeader extends RelativeLayout implements View.OnClickListener,BannerRollViewPager.IOnImagePressCallBack {
    private Context mContext;

    private ViewGroup dotParent;

    private BannerRollViewPager banners;
    private HomeTop.TopBanner[] topbanners;
    private LinearLayout ll_dot_container;
    //空户状态广告图

    private ImageView iv_native;

    /**
     * Only this constructor stores the context and calls init. The other two leave mContext,
     * banners and iv_native unset, so setHomeTopBanner and the click handlers need an instance
     * built this way.
     */
    public FollowSayHomeHeader(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public FollowSayHomeHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FollowSayHomeHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {

        View rootView = View.inflate(mContext, R.layout.fragment_follow_talk_home_header, this);

        FrameLayout moring_reading = (FrameLayout) rootView.findViewById(R.id.ll_moring_reading);
        FrameLayout pk_game = (FrameLayout) rootView.findViewById(R.id.ll_pk_game);

        moring_reading.setOnClickListener(this);
        pk_game.setOnClickListener(this);

        banners = (BannerRollViewPager) rootView.findViewById(R.id.banner);

        ViewGroup.LayoutParams lp = banners.getLayoutParams();
        // Banner height follows the screen width at a 2.345 ratio: a 1080-pixel-wide screen gives
        // 1080 / 2.345 ≈ 460.5, cast down to 460 pixels. The placeholder uses the same height, so
        // hiding it does not shift the layout.
        lp.height = (int) (getResources().getDisplayMetrics().widthPixels / 2.345f);

        banners.setLayoutParams(lp);

        ll_dot_container = (LinearLayout) rootView.findViewById(R.id.ll_dot_container);

        iv_native = (ImageView) rootView.findViewById(R.id.iv_native);
        ViewGroup.LayoutParams ivLP = iv_native.getLayoutParams();
        ivLP.height = (int) (getResources().getDisplayMetrics().widthPixels / 2.345f);
        iv_native.setLayoutParams(ivLP);


        banners.setImageLoadedCallBack(new BannerRollViewPager.IOnImageLoadedCallBack() {
            @Override
            public void onloaded() {
                // Hides the placeholder 100 ms after the banner reports an image loaded; until
                // then it stays visible.
                iv_native.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        iv_native.setVisibility(View.GONE);
                    }
                }, 100);
            }
        });

        initNative();
    }

    private void initNative() {
        iv_native.setImageResource(R.mipmap.homepage_banner_native);
    }

    /**
     * Builds one image URL per banner as Url_Base plus /dir/tres/ plus the file id. It keeps array
     * order, so URL i belongs to topbanners[i]. A null array throws NullPointerException.
     */
    private List<String> crateImagesUrlArr(HomeTop.TopBanner[] topbanners) {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < topbanners.length; i++) {
            urls.add(Url_Base + "/dir/tres/"+topbanners[i].fileid);
        }
        return urls;
    }

    public void setHomeTopBanner(HomeTop.TopBanner[] topbanners) {
        // The array is kept so onPress can look up a link by position. It must be the same array
        // the URLs were built from.
        this.topbanners = topbanners;
        banners.setData(crateImagesUrlArr(topbanners), ll_dot_container);
        banners.setCallBack(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_moring_reading:
                // Both tiles open CommonWebappActivity with a fixed page path and a title string.
                // mContext must be a BaseActivity, or the cast throws ClassCastException.
                CommonWebappActivity.openThis((BaseActivity) mContext, Url_Base + "/oral/reading.html", BaseApp.getGlobleContext().getString(R.string.txt_moring_reading),null,"TALK_PAGE");

                break;
            case R.id.ll_pk_game:
                CommonWebappActivity.openThis((BaseActivity) mContext, Url_Base + "/oral/pk.html", BaseApp.getGlobleContext().getString(R.string.txt_pk_game),null,"TALK_PAGE");
                break;
            default:
                break;
        }
    }


    @Override
    public void onPress(int position) {
        // Clears the shared JUMPTOREADING flag before opening the pressed banner's url with a
        // fixed title. The position indexes the array given to setHomeTopBanner.
        AppConstant.JUMPTOREADING=false;
        CommonWebappActivity.openThis((BaseActivity) mContext, topbanners[position].url,"百万惊喜报车票",null);
    }
}
