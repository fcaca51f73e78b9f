package com.elberel.saylan.ui.widget.pulltozoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * ScrollView whose top part is a header (the zoom view with the header view over it) followed by
 * the scroll content. Pulling down while scrolled to the top stretches the header, so the zoom
 * view grows; on release it springs back. While scrolling, the zoom view moves at half speed.
 */
public class PullToZoomScrollViewEx extends ScrollView implements IPullToZoom<ScrollView> {
    /** Part of the finger's pull that goes into the header's height. */
    private static final float FRICTION = 0.5f;
    private static final long RETURN_DURATION = 200;

    private HeaderLayout mHeaderContainer;
    private FrameLayout mContentContainer;
    private View mZoomView;
    private View mHeaderView;

    private final int mTouchSlop;
    private float mInitialX;
    private float mInitialY;
    private boolean mZooming;
    /** Height of the header when not stretched, taken when a pull starts. */
    private int mHeaderHeight;
    private ValueAnimator mReturnAnimator;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setFillViewport(true);
        // Overscroll effects are off because a pull down at the top stretches the header instead.
        setOverScrollMode(OVER_SCROLL_NEVER);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer = new HeaderLayout(context);
        mContentContainer = new FrameLayout(context);
        root.addView(mHeaderContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(mContentContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The view that fills the header and grows with the pull, e.g. a centre-cropped image. */
    public void setZoomView(View zoomView) {
        if (mZoomView != null) {
            mHeaderContainer.removeView(mZoomView);
        }
        mZoomView = zoomView;
        // Always under the header view, filling the header's height.
        mHeaderContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The view drawn over the zoom view; its height sets the header's height. */
    public void setHeaderView(View headerView) {
        if (mHeaderView != null) {
            mHeaderContainer.removeView(mHeaderView);
        }
        mHeaderView = headerView;
        // Kept at the bottom of the header, so it moves down with the content while pulled.
        mHeaderContainer.addView(headerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** The content under the header. */
    public void setScrollContentView(View contentView) {
        mContentContainer.removeAllViews();
        mContentContainer.addView(contentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a pull is detected, the gesture is taken from the child views.
                if (startZoomIfPulled(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Until a pull starts, events go to the normal ScrollView handling. A move that starts a
        // pull first sends the scroll view a cancel.
        if (!mZooming) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mInitialX = ev.getX();
                mInitialY = ev.getY();
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE && startZoomIfPulled(ev)) {
                // The scroll view's own drag is cancelled; the pull belongs to the header now.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            if (!mZooming) {
                return super.onTouchEvent(ev);
            }
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Moving back above the start point leaves the header at its rest height and never
                // makes it shorter.
                float pull = Math.max(0, ev.getY() - mInitialY);
                // Half of the pull is added. For example, a 100 px pull on a 300 px header gives
                // 350.
                setHeaderHeight(mHeaderHeight + (int) (pull * FRICTION));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mZooming = false;
                returnHeader();
                break;
        }
        // While pulling, every event is consumed here and the content does not scroll.
        return true;
    }

    private boolean startZoomIfPulled(MotionEvent ev) {
        float dy = ev.getY() - mInitialY;
        float dx = ev.getX() - mInitialX;
        // A pull starts only when scrolled to the very top, past the touch slop, and more vertical
        // than horizontal.
        if (isPullToZoomEnabled() && getScrollY() == 0 && dy > mTouchSlop && dy > Math.abs(dx)) {
            // During a return animation the header is still stretched, so the rest height from the
            // earlier pull is kept instead of measuring it.
            if (mReturnAnimator != null && mReturnAnimator.isRunning()) {
                mReturnAnimator.cancel();
            } else {
                mHeaderHeight = mHeaderContainer.getHeight();
            }
            // The pull is counted from here, so the header does not jump by the slop distance.
            mInitialY = ev.getY();
            mZooming = true;
        }
        // This is also true while a pull is already going on.
        return mZooming;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        lp.height = height;
        mHeaderContainer.setLayoutParams(lp);
    }

    /** Springs the header back to its height and lets it wrap its content again. */
    private void returnHeader() {
        mReturnAnimator = ValueAnimator.ofInt(mHeaderContainer.getHeight(), mHeaderHeight);
        mReturnAnimator.setDuration(RETURN_DURATION);
        mReturnAnimator.setInterpolator(new DecelerateInterpolator());
        mReturnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // On the last frame the header goes back to WRAP_CONTENT, so it follows the header
                // view's height again. A cancelled animation leaves a fixed height until the next
                // pull returns.
                if (value == mHeaderHeight && animation.getAnimatedFraction() >= 1f) {
                    setHeaderHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    setHeaderHeight(value);
                }
            }
        });
        mReturnAnimator.start();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (isParallax() && mZoomView != null) {
            // The header container clips it, so the image slides away slower than the content.
            mZoomView.setTranslationY(t / 2f);
        }
    }

    /** Header part: unless stretched by a pull, it is exactly as tall as the header view. */
    private class HeaderLayout extends FrameLayout {

        HeaderLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // A height that is not exact means the header is not stretched. The header is then as
            // tall as the header view, and the MATCH_PARENT zoom view fills that height. A pull
            // sets an exact height, which is passed through unchanged.
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mHeaderView != null) {
                measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeaderView.getMeasuredHeight(), MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean isPullToZoomEnabled() {
        return mZoomView != null;
    }

    @Override
    public boolean isHideHeader() {
        return false;
    }

    @Override
    public boolean isParallax() {
        return true;
    }

    @Override
    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public View getZoomView() {
        return mZoomView;
    }

    @Override
    public ScrollView getPullRootView() {
        return this;
    }

    @Override
    public boolean isZooming() {
        return mZooming;
    }

    @Override
    public void handleStyledAttributes(TypedArray typedArray) {
        // No styled attributes: the views are given with setZoomView, setHeaderView and
        // setScrollContentView.
    }
}
