/*
 * Stand-in for TagAdapter of hongyang's flowlayout library (com.zhy.view.flowlayout, which no
 * registry serves): hands TagFlowLayout one view per item of a list.
 */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> {
    private final List<T> mTagDatas;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    /** The view of the tag at position; parent is the layout that will hold it. */
    public abstract View getView(FlowLayout parent, int position, T t);
}
