package com.elberel.saylan.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list adapter: holds the rows in mDatas, inflates getLayoutId() and lets the subclass fill
 * a row in bindData.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;

    public CommonAdapter(Context context) {
        // Starts with a list of its own, so the add, clear and set methods never meet a null list.
        this(context, new ArrayList<T>());
    }

    public CommonAdapter(Context context, List<T> datas) {
        this.mContext = context;
        // A passed list is kept, not copied: changes the caller makes to it show after
        // notifyDataSetChanged().
        this.mDatas = datas != null ? datas : new ArrayList<T>();
    }

    /**
     * Fills the row at position through the holder's views.
     */
    public abstract void bindData(int position, ViewHolder holder);

    /**
     * Layout of one row.
     */
    public abstract int getLayoutId();

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids move when rows are added or removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView brings its holder and cached child views, so the row is inflated
        // only the first time.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, getLayoutId());
        bindData(position, holder);
        return holder.getConvertView();
    }

    /**
     * Appends rows; a null list changes nothing.
     */
    public void addData(List<T> datas) {
        if (datas != null) {
            mDatas.addAll(datas);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes all rows.
     */
    public void clearData() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows with those of datas (copied, unless datas is already the adapter's list).
     */
    public void setData(List<T> datas) {
        // When datas is mDatas itself, clearing first would empty both lists, so the rows stay and
        // only a refresh is done.
        if (datas != mDatas) {
            mDatas.clear();
            if (datas != null) {
                mDatas.addAll(datas);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The adapter's own list; changes to it show after notifyDataSetChanged().
     */
    public List<T> getmDatas() {
        return mDatas;
    }

    /**
     * Uses datas itself as the adapter's list (not a copy); null means no rows.
     */
    public void setmDataNull(List<T> datas) {
        mDatas = datas != null ? datas : new ArrayList<T>();
        notifyDataSetChanged();
    }
}
