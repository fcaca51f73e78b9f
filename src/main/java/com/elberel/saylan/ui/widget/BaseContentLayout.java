package com.elberel.saylan.ui.widget;

import com.elberel.saylan.R;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;


/**
 * Wraps a screen's content (its children in the layout) and shows it, or in its place a loading
 * spinner, an error message or a no-network message. Tapping either message calls the retry
 * callback.
 */
public class BaseContentLayout extends FrameLayout {

    public interface OnRetryCallback {
        void OnRetry();
    }

    private final ProgressBar loadingView;
    private final TextView errorView;
    private final TextView nonetView;
    private OnRetryCallback onRetryCallback;

    public BaseContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The state views are added before the children from the layout, and start hidden: only
        // the content shows until a show method is called.
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The message views fill the frame, but they come before the layout's own children, which
        // draw over them. For that reason show hides the content.
        errorView = createMessageView(context.getString(R.string.tx_load_failed_retry));
        nonetView = createMessageView(context.getString(R.string.txt_nonet_retry));
    }

    private TextView createMessageView(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.GRAY);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping does nothing until a callback is set.
                if (onRetryCallback != null) {
                    onRetryCallback.OnRetry();
                }
            }
        });
        // The whole area takes the tap.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public void setOnRetryCallback(OnRetryCallback onRetryCallback) {
        this.onRetryCallback = onRetryCallback;
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showContent() {
        // null means no state view: the content shows and all three state views hide.
        show(null);
    }

    public void showError() {
        show(errorView);
    }

    public void showNonet() {
        show(nonetView);
    }

    /**
     * Shows stateView alone, or the content children when it is null. Hidden content stays
     * INVISIBLE, so it keeps its layout.
     */
    private void show(View stateView) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // State views are told apart by identity, and every other child counts as content.
            if (child == loadingView || child == errorView || child == nonetView) {
                child.setVisibility(child == stateView ? VISIBLE : GONE);
            } else {
                child.setVisibility(stateView == null ? VISIBLE : INVISIBLE);
            }
        }
    }
}
