/*
 * Draws a scrollable row of text tabs, one per page title of a ViewPager's adapter, and keeps it
 * in step with the pager. setViewPager builds the tabs and registers a page listener; scroll
 * callbacks store the current position and offset, which onDraw uses to slide the indicator
 * between tabs, and selection callbacks restyle the tab texts. The setters change the shared style
 * fields and then either restyle the tabs or only redraw.
 */
package com.elberel.saylan.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elberel.saylan.R;

/**
 * Tab strip for a ViewPager (PagerSlidingTabStrip-like), one tab per page title. An indicator
 * line of indicatorHeight follows the current tab as the pager scrolls, over an underline of
 * underlineHeight under the whole strip. When a selected text colour is set, the current tab
 * also gets a block of the indicator colour behind its text.
 */
public class ViewPagerTabLayout extends HorizontalScrollView {

    private LinearLayout mTabsContainer;
    private ViewPager mPager;

    /**
     * Page the indicator starts from and the fraction of the way to the next page, both from
     * onPageScrolled; mSelectedPosition is the selected page, used only for text colours.
     */
    private int mCurrentPosition;
    private float mCurrentPositionOffset;
    private int mSelectedPosition;

    private boolean mShouldExpand;
    private int mIndicatorColor;
    private int mUnderlineColor;
    private int mIndicatorHeight;
    private int mUnderlineHeight;
    private int mTextSize;
    private int mTextColor;
    private int mSelectedTextColor;
    private Typeface mTypeface;
    private int mTypefaceStyle = Typeface.NORMAL;
    private int mTabPadding;

    private final Paint mPaint = new Paint();

    public ViewPagerTabLayout(Context context) {
        this(context, null);
    }

    public ViewPagerTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the container to at least the strip's width, which the weighted
        // tabs of mShouldExpand need to share it.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Without this the ViewGroup skips onDraw, and neither the indicator nor the underline
        // would appear.
        setWillNotDraw(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicatorHeight = dp(3);
        mUnderlineHeight = dp(1);
        mTabPadding = dp(12);
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        mTextColor = getResources().getColor(R.color.color_tab_text_normal);
        // The selected text and indicator colours start equal to the text colour, so by default no
        // block is drawn behind the current tab.
        mSelectedTextColor = mTextColor;
        mIndicatorColor = mTextColor;
        mUnderlineColor = getResources().getColor(R.color.color_tab_underline);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /** Builds one tab per page of the pager's adapter and follows its page changes. */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new PageListener());
        mCurrentPosition = pager.getCurrentItem();
        mSelectedPosition = mCurrentPosition;
        // The tabs are built from the adapter as it is now, so the pager needs its adapter before
        // this call.
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        // A pager with no adapter gives zero tabs, and onDraw then draws nothing.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        updateTabStyles();
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(mTabPadding, dp(10), mTabPadding, dp(10));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the pager is changed here; its onPageSelected callback then restyles the
                // tabs.
                mPager.setCurrentItem(position);
            }
        });
        mTabsContainer.addView(tab, position, tabLayoutParams());
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        if (mShouldExpand) {
            // Zero width with weight 1 gives every tab an equal share of the container's width.
            return new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        }
        return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            // Reapplying the params lets setShouldExpand take effect on tabs that already exist.
            tab.setLayoutParams(tabLayoutParams());
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tab.setTypeface(mTypeface, mTypefaceStyle);
            tab.setTextColor(i == mSelectedPosition ? mSelectedTextColor : mTextColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || mTabsContainer.getChildCount() == 0) {
            return;
        }
        int height = getHeight();

        // Block under the current tab, moved towards the next tab while the pager is dragged.
        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        // Tab bounds are in the container's coordinates, which is also the scrolled canvas's
        // coordinates, so they can be drawn as they are.
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabsContainer.getChildCount() - 1) {
            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            // Linear blend between the two tabs: with the current tab at 0 to 100, the next at 100
            // to 260 and offset 0.25, the indicator spans 25 to 140.
            left = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * left;
            right = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * right;
        }
        if (mSelectedTextColor != mTextColor) {
            // A selected text colour of its own (e.g. white) is shown on a block of the
            // indicator colour, so it stays readable.
            mPaint.setColor(mIndicatorColor);
            // Drawn before the two lines and the full strip height, so the lines stay visible on
            // top of it.
            canvas.drawRect(left, 0, right, height, mPaint);
        }

        // Underline across the whole strip, then the indicator line under the current tab.
        mPaint.setColor(mUnderlineColor);
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);
        mPaint.setColor(mIndicatorColor);
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
    }

    private void scrollToChild(int position, int offset) {
        if (mTabsContainer.getChildCount() == 0) {
            return;
        }
        // The offset moves the scroll along with a partial page swipe, so the tab strip keeps pace
        // with the pager.
        int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            // Keeps a 52dp margin left of the current tab, except at the very start;
            // HorizontalScrollView clamps a negative result to 0.
            newScrollX -= dp(52);
        }
        scrollTo(newScrollX, 0);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            // Guards against scroll positions past the last tab, which would otherwise index a
            // missing child.
            if (position < mTabsContainer.getChildCount()) {
                // The pager's offset is a 0 to 1 fraction of a page, turned here into pixels of
                // the current tab's width.
                scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            mSelectedPosition = position;
            updateTabStyles();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // After a swipe settles, the strip snaps to the current tab with no partial
                // offset.
                scrollToChild(mPager.getCurrentItem(), 0);
            }
        }
    }

    /** true: the tabs share the strip's width equally instead of keeping their text width. */
    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        updateTabStyles();
    }

    /** Height in pixels of the line under the whole strip; 0 hides it. */
    public void setUnderlineHeight(int underlineHeightPx) {
        mUnderlineHeight = underlineHeightPx;
        invalidate();
    }

    /** Height in pixels of the line under the current tab. */
    public void setIndicatorHeight(int indicatorHeightPx) {
        mIndicatorHeight = indicatorHeightPx;
        invalidate();
    }

    /** Tab text size in pixels. */
    public void setTextSize(int textSizePx) {
        mTextSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColorResource(int resId) {
        // When no separate selected colour was set, it follows the new text colour; this check
        // must come before mTextColor changes.
        if (mSelectedTextColor == mTextColor) {
            mSelectedTextColor = getResources().getColor(resId);
        }
        mTextColor = getResources().getColor(resId);
        updateTabStyles();
    }

    public void setSelectedTextColorResource(int resId) {
        mSelectedTextColor = getResources().getColor(resId);
        updateTabStyles();
    }

    /**
     * Only onDraw uses this colour, so a redraw is enough without restyling the tabs.
     */
    public void setIndicatorColorResource(int resId) {
        mIndicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setTypeface(Typeface typeface, int style) {
        mTypeface = typeface;
        mTypefaceStyle = style;
        updateTabStyles();
    }

    private int dp(float value) {
        // The cast truncates, so 3dp at density 1.5 gives 4 pixels, not 5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
