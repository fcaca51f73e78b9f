package com.elberel.saylan.ui.adapter.followsay;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.DateUtil;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.Stuthing;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;
import com.elberel.saylan.ui.widget.RoundImageView;

import java.util.Date;
import java.util.List;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * Grid cell of a student's follow-say attempt on the teacher home page: reading poster and title,
 * the student, when it was made and the teacher's score once evaluated.
 */
public class TeacherFollowTalkChildAdapter extends CommonAdapter<Stuthing> {

    public TeacherFollowTalkChildAdapter(Context context) {
        super(context);
    }

    public TeacherFollowTalkChildAdapter(Context context, List<Stuthing> datas) {
        super(context, datas);
    }

    @Override
    public void bindData(int position, ViewHolder holder) {
        ImageView iv_poster = holder.getView(R.id.iv_poster);
        TextView tv_title = holder.getView(R.id.tv_title);
        RoundImageView riv_profile = holder.getView(R.id.riv_profile);
        TextView tv_username = holder.getView(R.id.tv_username);
        TextView tv_time = holder.getView(R.id.tv_time);
        TextView tv_score = holder.getView(R.id.tv_score);
        Stuthing stuthing = mDatas.get(position);

        // Poster and title belong to the reading the student followed.
        if (stuthing.record != null) {
            ImageLoaderUtil.displayImage(Url_Base + "/dir/poster/" + stuthing.record.poster, iv_poster, ImageLoaderUtil.getMaterialDisplayOptions());
            tv_title.setText(stuthing.record.title);
        } else {
            // Clears the title so a recycled cell does not keep the title of another reading.
            tv_title.setText("");
        }
        ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + StringUtil.get36idFromId(stuthing.userid), riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());
        tv_username.setText(stuthing.user != null ? stuthing.user.username : "");
        // createtime is taken as milliseconds since the epoch.
        tv_time.setText(DateUtil.getTimestampString(new Date(stuthing.createtime)));

        // Same rule as the student's record page: the score is shown out of 5 (markscore / 20),
        // with the audio mark when the teacher also left a spoken remark.
        if (stuthing.markscore > 0) {
            tv_score.setVisibility(View.VISIBLE);
            // Float division keeps the half: markscore 90 gives 4.5, where 90 / 20 would give 4.
            tv_score.setText(stuthing.markscore / 20f + "");
            if (stuthing.marktime > 0) {
                tv_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.follow_say_ic_audio, 0);
            } else {
                // The icon is cleared explicitly because a recycled cell may still carry it.
                tv_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            // A markscore of 0 or less means not evaluated yet; GONE also frees the space.
            tv_score.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_teacher_follow_talk_child;
    }
}
