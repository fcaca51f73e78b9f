/*
 * Binds CourseRecord rows from a list the caller supplies. Because CommonAdapter keeps that list
 * itself, the activity's edits through getmDatas() appear after notifyDataSetChanged(). Each bind
 * loads two images from the server base URL, the course poster and the teacher's avatar, and reads
 * the remaining fields through the record's getters.
 */
package com.elberel.saylan.ui.adapter.minicourse;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.minicourse.CourseRecord;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;
import com.elberel.saylan.ui.widget.RoundImageView;

import java.util.List;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * Mini courses: poster, title, the teacher who made it and the number of shares (replies). The
 * activity reads rows back through getmDatas() for taps and removals.
 */
public class MiniCourseAdapter extends CommonAdapter<CourseRecord> {

    public MiniCourseAdapter(Context context, List<CourseRecord> datas) {
        super(context, datas);
    }

    @Override
    public void bindData(int position, ViewHolder holder) {
        ImageView iv_poster = holder.getView(R.id.iv_poster);
        TextView tv_title = holder.getView(R.id.tv_title);
        RoundImageView riv_profile = holder.getView(R.id.riv_profile);
        TextView tv_username = holder.getView(R.id.tv_username);
        TextView tv_reply_num = holder.getView(R.id.tv_reply_num);
        CourseRecord courseRecord = mDatas.get(position);

        // The poster is a name under the server's poster directory, while the avatar URL uses the
        // teacher's numeric user id converted by get36idFromId.
        ImageLoaderUtil.displayImage(Url_Base + "/dir/poster/" + courseRecord.getPoster(), iv_poster, ImageLoaderUtil.getMaterialDisplayOptions());
        tv_title.setText(courseRecord.getTitle());
        ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + StringUtil.get36idFromId(courseRecord.getUserid()), riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());
        // A course without a nested user shows an empty name instead of failing.
        tv_username.setText(courseRecord.getUser() != null ? courseRecord.getUser().username : "");
        // Appending an empty string turns the reply count into text; setText with a bare int would
        // be taken as a string resource id.
        tv_reply_num.setText(courseRecord.getReplys() + "");
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_mini_course;
    }
}
