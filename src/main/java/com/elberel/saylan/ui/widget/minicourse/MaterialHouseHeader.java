/*
 * Inflates a header layout whose entry row opens MiniCourseActivity when tapped. Both constructors
 * inflate first and then attach the click listener.
 */
package com.elberel.saylan.ui.widget.minicourse;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elberel.saylan.R;
import com.elberel.saylan.ui.activity.minicourse.MiniCourseActivity;

public class MaterialHouseHeader extends RelativeLayout {
    private Context mContext;
    private LinearLayout linear_entry;

    public MaterialHouseHeader(Context context) {
        super(context);
        mContext = context;
        initview();
        initEvent();
    }

    public MaterialHouseHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initview();
        initEvent();
    }

    private void initview() {
        View.inflate(mContext, R.layout.item_materital_top, this);
        linear_entry = (LinearLayout) findViewById(R.id.linear_entry_minicourse);
    }

    /**
     * Must follow initview, which is where linear_entry is found; before that the field is null.
     */
    private void initEvent() {
        linear_entry.setOnClickListener(myclikListener);
    }

    /**
     * As an instance field initializer, this runs after super() but before either constructor body
     * calls initEvent, so the listener is already set when attached.
     */
    View.OnClickListener myclikListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, MiniCourseActivity.class);
            mContext.startActivity(intent);
        }
    };
}
