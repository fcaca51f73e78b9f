package com.elberel.saylan.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row holder of CommonAdapter: inflates the row once and caches its child views by id.
 */
public class ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag lets get() find this holder again when the list hands the row back for reuse.
        mConvertView.setTag(this);
    }

    /**
     * Reuses the holder of convertView, or inflates a new row.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // Precondition: a non-null convertView must be a row inflated here, or the cast fails or
        // gives null.
        return (ViewHolder) convertView.getTag();
    }

    /**
     * The child view with this id, typed as the caller needs.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // in the caller.
        return (V) view;
    }

    public View getConvertView() {
        return mConvertView;
    }
}
