/*
 * Binds CourseRecordEntity records into item_record_minicourse rows showing a poster image, a
 * reply count and a title, each read from the entry at position in the inherited mDatas.
 */
package com.elberel.saylan.ui.adapter.oneonone;

import android.content.Context;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.model.minicourse.CourseRecordEntity;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class NativePageMiniCourseAdapter extends CommonAdapter<CourseRecordEntity> {

    public NativePageMiniCourseAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindData(int position, ViewHolder holder) {
        SelectableRoundedImageView sriv_poster = holder.getView(R.id.sriv_poster);
        TextView tv_num = holder.getView(R.id.tv_num);
        TextView tv_title = holder.getView(R.id.tv_title);
        // The poster value is appended as it stands to Url_Base plus /dir/poster/. It is loaded
        // with the material display options instead of the avatar options used for profile
        // pictures.
        final String posterId = Url_Base + "/dir/poster/" + mDatas.get(position).poster;
        ImageLoaderUtil.displayImage(posterId, sriv_poster, ImageLoaderUtil.getMaterialDisplayOptions());
        // Concatenating with an empty string hands setText text; TextView.setText(int) would
        // instead treat an int as a string resource id.
        tv_num.setText("" + mDatas.get(position).replys);
        tv_title.setText(mDatas.get(position).title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_record_minicourse;
    }
}
