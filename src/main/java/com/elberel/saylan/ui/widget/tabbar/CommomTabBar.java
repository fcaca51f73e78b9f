package com.elberel.saylan.ui.widget.tabbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar: a row of equal-width tabs, each an icon over a label. The first tab added is
 * selected; a click selects the tab and reports its index.
 */
public class CommomTabBar extends LinearLayout {

    public interface OnTabClickListener {
        void onClick(int index);
    }

    private final List<TabView> tabs = new ArrayList<>();
    private OnTabClickListener onTabClickListener;

    public CommomTabBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public CommomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.onTabClickListener = listener;
    }

    /**
     * Adds a tab at the next index.
     *
     * @param imgId              icon when not selected
     * @param highLightImgId     icon when selected
     * @param content            label
     * @param normalFontColor    label colour when not selected
     * @param highlightFontColor label colour when selected
     */
    public void addTab(int imgId, int highLightImgId, String content, int normalFontColor, int highlightFontColor) {
        // The index is the tab's position in the list, taken when it is added, and is what clicks
        // report.
        final int index = tabs.size();
        TabView tab = new TabView(getContext(), imgId, highLightImgId, content, normalFontColor, highlightFontColor);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab is selected before the listener runs, so the listener sees the new
                // state.
                selectTab(index);
                if (onTabClickListener != null) {
                    onTabClickListener.onClick(index);
                }
            }
        });
        tabs.add(tab);
        // Zero width with weight 1 gives all tabs equal widths.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // Only the first tab starts checked. This call is also what first gives the icon an image.
        tab.setChecked(index == 0);
    }

    /**
     * The tab at index; performClick() on it switches tabs as a user tap would.
     */
    public TabView getTabView(int index) {
        // An index outside the tabs added throws IndexOutOfBoundsException.
        return tabs.get(index);
    }

    private void selectTab(int index) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setChecked(i == index);
        }
    }

    /**
     * One tab: icon over label, drawn normal or highlighted.
     */
    public static class TabView extends LinearLayout {

        private final ImageView icon;
        private final TextView label;
        private final int imgId;
        private final int highLightImgId;
        private final int normalFontColor;
        private final int highlightFontColor;

        TabView(Context context, int imgId, int highLightImgId, String content, int normalFontColor, int highlightFontColor) {
            super(context);
            this.imgId = imgId;
            this.highLightImgId = highLightImgId;
            this.normalFontColor = normalFontColor;
            this.highlightFontColor = highlightFontColor;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            // 4dp in pixels. For example, density 2 gives 8 px above and below.
            int padding = (int) (4 * getResources().getDisplayMetrics().density);
            setPadding(0, padding, 0, padding);
            icon = new ImageView(context);
            label = new TextView(context);
            label.setText(content);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            label.setGravity(Gravity.CENTER);
            addView(icon);
            addView(label);
        }

        /**
         * Shows the highlighted icon and colour when checked.
         */
        void setChecked(boolean checked) {
            icon.setImageResource(checked ? highLightImgId : imgId);
            label.setTextColor(checked ? highlightFontColor : normalFontColor);
        }
    }
}
