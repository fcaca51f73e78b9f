/*
 * Stand-in for TagFlowLayout of hongyang's flowlayout library (com.zhy.view.flowlayout, which no
 * registry serves): a FlowLayout that builds its tags from a TagAdapter. A tap on a tag toggles
 * its selection (any number may be selected) and reports the selected positions to the
 * OnSelectListener. A selected tag is checked (for selector backgrounds of the tag view) and
 * outlined.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {
    private OnSelectListener mOnSelectListener;
    private final Set<Integer> mSelectedView = new HashSet<Integer>();

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    /** Replaces the tags with one per adapter item; the selection is cleared. */
    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        mSelectedView.clear();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            TagView container = new TagView(getContext());
            // The tag's own layout params (margins) go to its container.
            LayoutParams lp = tagView.getLayoutParams() != null
                    ? generateLayoutParams(tagView.getLayoutParams()) : generateDefaultLayoutParams();
            tagView.setDuplicateParentStateEnabled(true);
            container.addView(tagView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            addView(container, lp);
            final int position = i;
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle((TagView) v, position);
                }
            });
        }
    }

    /**
     * This stub has no selection limit, unlike the library, whose max_select attribute can cap how
     * many tags may be selected at once.
     */
    private void toggle(TagView tag, int position) {
        tag.setChecked(!tag.isChecked());
        if (tag.isChecked()) {
            mSelectedView.add(position);
        } else {
            mSelectedView.remove(position);
        }
        if (mOnSelectListener != null) {
            mOnSelectListener.onSelected(new HashSet<Integer>(mSelectedView));
        }
    }

    /** Holds one tag; checkable, with an outline while checked. */
    private static class TagView extends FrameLayout implements Checkable {
        private static final int[] CHECK_STATE = {android.R.attr.state_checked};
        private boolean mChecked;

        TagView(Context context) {
            super(context);
        }

        @Override
        public void setChecked(boolean checked) {
            if (mChecked == checked) {
                return;
            }
            mChecked = checked;
            // The outline is this stub's own; the library's TagView only records the checked state
            // and refreshes its drawable state.
            if (checked) {
                GradientDrawable outline = new GradientDrawable();
                outline.setColor(Color.TRANSPARENT);
                outline.setCornerRadius(4 * getResources().getDisplayMetrics().density);
                outline.setStroke(Math.round(2 * getResources().getDisplayMetrics().density), 0xFFF66969);
                setForeground(outline);
            } else {
                setForeground(null);
            }
            refreshDrawableState();
        }

        @Override
        public boolean isChecked() {
            return mChecked;
        }

        @Override
        public void toggle() {
            setChecked(!mChecked);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            int[] states = super.onCreateDrawableState(extraSpace + 1);
            if (mChecked) {
                mergeDrawableStates(states, CHECK_STATE);
            }
            return states;
        }
    }
}
