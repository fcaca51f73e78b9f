/*
 * Declares what a pull-to-zoom view exposes: zoom, header-hiding and parallax flags, its header,
 * zoom and root views, and styled-attribute setup.
 */
package com.elberel.saylan.ui.widget.pulltozoom;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {
    boolean isPullToZoomEnabled();

    boolean isHideHeader();

    boolean isParallax();


    View getHeaderView();

    View getZoomView();

    T getPullRootView();

    boolean isZooming();

    void handleStyledAttributes(TypedArray typedArray);
}
