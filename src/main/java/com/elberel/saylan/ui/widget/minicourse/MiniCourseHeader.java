/*
 * A header holding an add area that, when tapped, starts MiniCoursePostActivity from the view's
 * context. Both constructors inflate the layout first and then attach the listener, because the
 * listener needs the view that initview looks up.
 */
package com.elberel.saylan.ui.widget.minicourse;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elberel.saylan.R;
import com.elberel.saylan.ui.activity.minicourse.MiniCoursePostActivity;

public class MiniCourseHeader extends RelativeLayout {
    private Context mContext;
    private LinearLayout image_add;

    public MiniCourseHeader(Context context) {
        super(context);
        mContext = context;
        initview();
        initEvent();
    }

    public MiniCourseHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initview();
        initEvent();
    }

    private void initview() {
        View.inflate(mContext, R.layout.item_minicourse_top, this);
        image_add = (LinearLayout) findViewById(R.id.image_add);



    }
    private void initEvent() {
        image_add.setOnClickListener(myclikListener);

    }
    /**
     * Each tap starts a new MiniCoursePostActivity with a plain explicit intent and no extras.
     */
    View.OnClickListener myclikListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, MiniCoursePostActivity.class);
            mContext.startActivity(intent);
        }
    };

}
