/*
 * A HorizontalScrollView that passes each of its three standard constructors straight to the
 * superclass, so it can be inflated from XML and keeps the parent's scrolling and touch handling
 * unchanged.
 */
package com.elberel.saylan.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class NoInterceptionHorizotalScrollView extends HorizontalScrollView {

	public NoInterceptionHorizotalScrollView(Context context) {
		super(context);
	}

	public NoInterceptionHorizotalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoInterceptionHorizotalScrollView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	private int mLastX;
	private int mLastY;
}
