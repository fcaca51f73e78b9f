package com.elberel.saylan.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with full-width header and footer rows. The adapter given to setAdapter is wrapped:
 * each header or footer takes a whole row (its view in the first cell, stretched to the grid's
 * width, and empty cells after it), and the last row of items is filled up so that the footers
 * start on a row of their own.
 * <p>
 * getItemAtPosition takes positions counted with the header rows; the item click listener gets
 * the position in the wrapped adapter (header, filler and footer cells are not clickable).
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * One holder per added view. The order of the adds is the row order.
     */
    private final List<FullWidthLayout> mHeaders = new ArrayList<FullWidthLayout>();
    private final List<FullWidthLayout> mFooters = new ArrayList<FullWidthLayout>();
    private HeaderFooterAdapter mWrapper;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This may be called after setAdapter. The wrapper is told to recount its cells.
     */
    public void addHeaderView(View v) {
        mHeaders.add(new FullWidthLayout(v));
        notifyWrapper();
    }

    public void addFooterView(View v) {
        mFooters.add(new FullWidthLayout(v));
        notifyWrapper();
    }

    /** Removes a footer added with addFooterView; false if v is not a footer. */
    public boolean removeFooterView(View v) {
        for (int i = 0; i < mFooters.size(); i++) {
            FullWidthLayout footer = mFooters.get(i);
            // Compared by identity with the held child, which is the view given to addFooterView.
            if (footer.getChildAt(0) == v) {
                mFooters.remove(i);
                // The view is detached from its holder so it can be added elsewhere.
                footer.removeView(v);
                notifyWrapper();
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter drops the wrapper, but the headers and footers stay for the next adapter.
        mWrapper = adapter == null ? null : new HeaderFooterAdapter(adapter);
        super.setAdapter(mWrapper);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on header, gap and footer cells are dropped. With 2 columns and 1 header,
                // position 2 reaches the listener as 0.
                if (mWrapper != null && mWrapper.isItemPosition(position)) {
                    listener.onItemClick(parent, view, position - mWrapper.headerCells(), id);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The row layout depends on the number of columns, which is only known after measuring.
        if (mWrapper != null && mWrapper.mNumColumns != columns()) {
            // A new column count changes every cell position. With 1 header, going from 2 to 3
            // columns makes it 3 cells instead of 2.
            mWrapper.mNumColumns = columns();
            mWrapper.notifyDataSetChanged();
        }
    }

    @Override
    protected void layoutChildren() {
        // Empty row cells are measured again each layout, so they follow a header or footer
        // whose height changed.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RowFiller) {
                getChildAt(i).forceLayout();
            }
        }
        super.layoutChildren();
    }

    private int columns() {
        // getNumColumns can be AUTO_FIT (-1) before the first measure. Clamping to 1 keeps the
        // cell math from dividing by zero or going negative.
        return Math.max(1, getNumColumns());
    }

    private void notifyWrapper() {
        if (mWrapper != null) {
            mWrapper.notifyDataSetChanged();
        }
    }

    /** Holds a header or footer view and measures it with the whole width of the grid. */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(View v) {
            super(v.getContext());
            // A view can have only one parent, so it is taken off its old one first.
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            // A view without params gets full width and the height of its content.
            if (v.getLayoutParams() == null) {
                addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            } else {
                addView(v);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The exact width inside the grid's padding, whatever width the cell was offered.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** Empty cell after a header or footer; it takes the height of that row. */
    private static class RowFiller extends View {
        View mRowView;

        RowFiller(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The height is 0 until the row's view has been measured.
            int height = mRowView == null ? 0 : mRowView.getMeasuredHeight();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    private class HeaderFooterAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;
        /**
         * This starts at the current column count, and onMeasure keeps it up to date.
         */
        int mNumColumns = columns();

        HeaderFooterAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            // Changes in the inner adapter pass through, so the counts here are computed again.
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        int headerCells() {
            return mHeaders.size() * mNumColumns;
        }

        /** Empty cells that complete the last row of items when footers follow. */
        int gapCells() {
            // 5 items in 3 columns leave 1 gap cell (3 - 5 % 3). There are none without footers or
            // with a full last row.
            int rest = mAdapter.getCount() % mNumColumns;
            return mFooters.isEmpty() || rest == 0 ? 0 : mNumColumns - rest;
        }

        boolean isItemPosition(int position) {
            int adjusted = position - headerCells();
            return adjusted >= 0 && adjusted < mAdapter.getCount();
        }

        @Override
        public int getCount() {
            // 1 header, 5 items and 1 footer in 3 columns give 3 + 5 + 1 + 3 = 12 cells.
            return headerCells() + mAdapter.getCount() + gapCells() + mFooters.size() * mNumColumns;
        }

        @Override
        public Object getItem(int position) {
            return isItemPosition(position) ? mAdapter.getItem(position - headerCells()) : null;
        }

        @Override
        public long getItemId(int position) {
            return isItemPosition(position) ? mAdapter.getItemId(position - headerCells()) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header, gap and footer cells are disabled, so this cannot be true.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return isItemPosition(position) && mAdapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // The inner types, then one for the empty row cells.
            return mAdapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (isItemPosition(position)) {
                return mAdapter.getItemViewType(position - headerCells());
            }
            // In the 12-cell example the footers start at cell 9.
            int footerStart = headerCells() + mAdapter.getCount() + gapCells();
            if (position >= headerCells() && position < footerStart) {
                // Gap cells are made fresh each time (see getView), never recycled.
                return ITEM_VIEW_TYPE_IGNORE;
            }
            int rowStart = position < headerCells() ? 0 : footerStart;
            if ((position - rowStart) % mNumColumns == 0) {
                // A negative type is never recycled, so a header or footer holder is not handed to
                // another position.
                return ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
            }
            // This is the extra type counted in getViewTypeCount. It is used by row fillers, which
            // can be recycled.
            return mAdapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (isItemPosition(position)) {
                return mAdapter.getView(position - headerCells(), convertView, parent);
            }
            int footerStart = headerCells() + mAdapter.getCount() + gapCells();
            if (position >= headerCells() && position < footerStart) {
                // A hidden copy of the last item keeps the row as tall as the items in it.
                View gap = mAdapter.getView(mAdapter.getCount() - 1, null, parent);
                gap.setVisibility(INVISIBLE);
                return gap;
            }
            // The row is found from the cell: with 3 columns, cells 3 to 5 belong to the second
            // header.
            FullWidthLayout rowView = position < headerCells()
                    ? mHeaders.get(position / mNumColumns)
                    : mFooters.get((position - footerStart) / mNumColumns);
            int rowStart = position < headerCells() ? 0 : footerStart;
            if ((position - rowStart) % mNumColumns == 0) {
                return rowView;
            }
            // A recycled filler is pointed at this row's view, so its height follows that row.
            RowFiller filler = convertView instanceof RowFiller
                    ? (RowFiller) convertView : new RowFiller(parent.getContext());
            filler.mRowView = rowView;
            return filler;
        }
    }
}
