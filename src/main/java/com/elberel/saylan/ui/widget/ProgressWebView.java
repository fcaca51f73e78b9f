/*
 * Shows page load progress as a thin bar over the top of the WebView. The constructor adds the bar
 * as a child at the top-left and installs a chrome client whose progress callback fills or hides
 * it, while onScrollChanged keeps the bar at the visible top as the page scrolls.
 */
package com.elberel.saylan.ui.widget;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.SystemUtility;

/**
 * WebView with a thin progress bar along its top edge while a page loads.
 */
public class ProgressWebView extends WebView {

    private ProgressBar mProgressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The ClipDrawable shows a left-aligned share of the colour in proportion to progress, so
        // 40 of 100 fills 40 percent of the width.
        mProgressBar.setProgressDrawable(new ClipDrawable(
                new ColorDrawable(getResources().getColor(R.color.color_primary)), Gravity.LEFT, ClipDrawable.HORIZONTAL));
        mProgressBar.setMax(100);
        // WebView places children by AbsoluteLayout params, so x and y are page positions; the bar
        // is full width and 3dp tall.
        addView(mProgressBar, new AbsoluteLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, SystemUtility.dip2px(context, 3), 0, 0));
        // Another setWebChromeClient call would replace this client and stop the bar from
        // updating.
        setWebChromeClient(new ProgressChromeClient());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The bar is a child of the page, so it is moved with the scroll to stay on top.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) mProgressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        mProgressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; the next load's first callback below 100 shows it again.
            if (newProgress >= 100) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
