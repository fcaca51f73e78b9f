/*
 * Displays a list of image urls as full-size pages and advances them on a timer posted to the view
 * itself. mRollTask, startRoll and stopRoll share the one runnable. startRoll always removes any
 * pending copy before posting, so at most one roll is waiting. Rolling starts on setData, on
 * attach and on touch release, and it stops on touch down and on detach. Every page change,
 * whether from the timer or a swipe, recolours the dots through onPageSelected. Image taps and the
 * first finished image load reach the caller through the two callback interfaces.
 */
package com.elberel.saylan.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.SystemUtility;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的图片ViewPager. setData gives the image urls and the container for the page dots;
 * pages roll every few seconds and stop while the user touches the banner.
 */
public class BannerRollViewPager extends ViewPager {
    /** Time each page stays before rolling to the next one. */
    private static final long ROLL_INTERVAL = 4000;

    /**
     * Starts empty, so the adapter and the timer see zero pages before setData. setData never sets
     * it to null.
     */
    private List<String> mUrls = new ArrayList<String>();
    /**
     * Null until setData, and stays null if the caller passes null; the dot methods return early
     * while it is null.
     */
    private LinearLayout mDotsContainer;
    private IOnImagePressCallBack mCallBack;
    private IOnImageLoadedCallBack mImageLoadedCallBack;
    /** The loaded callback is only called once, for the first image that arrives. */
    private boolean mLoadedNotified;

    /**
     * The task reposts itself, so it repeats until it is removed. With one page or none it stops
     * without reposting.
     */
    private final Runnable mRollTask = new Runnable() {
        @Override
        public void run() {
            int count = mUrls.size();
            if (count > 1) {
                // Wraps around. Example: with 3 urls, page 2 moves to (2 + 1) % 3 = 0.
                setCurrentItem((getCurrentItem() + 1) % count, true);
                postDelayed(this, ROLL_INTERVAL);
            }
        }
    };

    /** 点击某张图片的回调, position is the index in the url list. */
    public interface IOnImagePressCallBack {
        void onPress(int position);
    }

    /** 第一张图片加载完成的回调 */
    public interface IOnImageLoadedCallBack {
        void onloaded();
    }

    public BannerRollViewPager(Context context) {
        super(context);
        // Both constructors call init, so the dot listener exists however the view is created.
        init();
    }

    public BannerRollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
    }

    /**
     * Shows the images of urls, one page each, and fills dotsContainer with one dot per page.
     * Calling it again replaces the pages and restarts the rolling from the first one.
     */
    public void setData(List<String> urls, LinearLayout dotsContainer) {
        // A null list becomes an empty one, so every later size() call works.
        mUrls = urls == null ? new ArrayList<String>() : urls;
        mDotsContainer = dotsContainer;
        // The dots are built before any page is selected, so updateDots finds one child per url.
        initDots();
        setAdapter(new BannerAdapter());
        setCurrentItem(0, false);
        // Called directly because setCurrentItem(0) may not raise onPageSelected when the item is
        // already 0.
        updateDots(0);
        // Also cancels a roll still pending from an earlier setData, so the new first page gets
        // the full interval.
        startRoll();
    }

    public void setCallBack(IOnImagePressCallBack callBack) {
        mCallBack = callBack;
    }

    public void setImageLoadedCallBack(IOnImageLoadedCallBack callBack) {
        mImageLoadedCallBack = callBack;
    }

    private void startRoll() {
        // Removing first keeps the timer single, so repeated calls never make the banner roll
        // faster.
        removeCallbacks(mRollTask);
        if (mUrls.size() > 1) {
            postDelayed(mRollTask, ROLL_INTERVAL);
        }
    }

    private void stopRoll() {
        removeCallbacks(mRollTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The banner holds still while a finger is on it and rolls on after release.
        switch (ev.getAction()) {
            // getAction is compared without masking, so secondary-pointer events match no case and
            // leave the timer as it is.
            case MotionEvent.ACTION_DOWN:
                stopRoll();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startRoll();
                break;
        }
        // The event is still passed on, so swiping and image taps keep working.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startRoll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the task first means it never runs on a detached view.
        stopRoll();
        super.onDetachedFromWindow();
    }

    private void initDots() {
        if (mDotsContainer == null) {
            return;
        }
        mDotsContainer.removeAllViews();
        // Each dot is 6dp wide with 4dp on both sides, so dot centres sit 14dp apart.
        int size = SystemUtility.dip2px(getContext(), 6);
        int margin = SystemUtility.dip2px(getContext(), 4);
        for (int i = 0; i < mUrls.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, 0, margin, 0);
            mDotsContainer.addView(dot, lp);
        }
    }

    private void updateDots(int selected) {
        if (mDotsContainer == null) {
            return;
        }
        // Loops over the container's children, which initDots made equal to the url count.
        for (int i = 0; i < mDotsContainer.getChildCount(); i++) {
            // A new oval per dot, so no drawable is shared. The selected dot is white and the
            // others use the normal dot colour.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(getResources().getColor(i == selected
                    ? R.color.color_white_pure : R.color.color_banner_dot_normal));
            mDotsContainer.getChildAt(i).setBackgroundDrawable(shape);
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page gets a new ImageView, which destroyItem removes; no page view is reused.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // position is final, so the tap reports the index of this page's url.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallBack != null) {
                        mCallBack.onPress(position);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageLoaderUtil.displayImage(mUrls.get(position), imageView, ImageLoaderUtil.getMaterialDisplayOptions(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Until a callback is set, finished loads leave the flag unset, so the
                            // first load after setImageLoadedCallBack is the one reported.
                            if (!mLoadedNotified && mImageLoadedCallBack != null) {
                                mLoadedNotified = true;
                                mImageLoadedCallBack.onloaded();
                            }
                        }
                    });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the ImageView returned by instantiateItem, as isViewFromObject
            // expects.
            container.removeView((View) object);
        }
    }
}
