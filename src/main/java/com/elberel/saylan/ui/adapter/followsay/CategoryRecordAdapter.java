/*
 * Binds a two-level list. The adapter's rows are lists of OralRecord, while the matching
 * categories sit in a separate list set through setOralCategories. Rows and categories are paired
 * only by index, and CommonAdapter's getView calls bindData for each visible row.
 */
package com.elberel.saylan.ui.adapter.followsay;

import android.content.Context;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.LanguageUtil;
import com.elberel.saylan.model.oral.OralCategory;
import com.elberel.saylan.model.oral.OralRecord;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;

import java.util.ArrayList;

/**
 * One row per category of the old student home: the category's title over the titles of its
 * readings. Row n holds the readings of category n.
 */
public class CategoryRecordAdapter extends CommonAdapter<ArrayList<OralRecord>> {

    private ArrayList<OralCategory> oralCategories = new ArrayList<>();

    public CategoryRecordAdapter(Context context) {
        super(context);
    }

    /**
     * Keeps the caller's list itself, not a copy, and does not call notifyDataSetChanged, so set
     * it before or together with the row data.
     */
    public void setOralCategories(ArrayList<OralCategory> oralCategories) {
        this.oralCategories = oralCategories;
    }

    @Override
    public void bindData(int position, ViewHolder holder) {
        TextView tv_category = holder.getView(R.id.tv_category);
        TextView tv_records = holder.getView(R.id.tv_records);
        // Without a category at this index the title is not set; for example, three rows with two
        // categories give row 2 no title.
        if (oralCategories != null && position < oralCategories.size()) {
            OralCategory category = oralCategories.get(position);
            tv_category.setText(LanguageUtil.isChinese() ? category.zhtitle : category.entitle);
        }
        StringBuilder titles = new StringBuilder();
        // Titles are joined with a newline between them but not after the last, so readings A and
        // B give "A\nB". An empty reading list gives an empty text.
        for (OralRecord record : mDatas.get(position)) {
            titles.append(titles.length() > 0 ? "\n" : "").append(record.title);
        }
        tv_records.setText(titles);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_category_record;
    }
}
