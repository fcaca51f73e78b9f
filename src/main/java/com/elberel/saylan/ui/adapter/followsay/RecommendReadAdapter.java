package com.elberel.saylan.ui.adapter.followsay;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.oral.OralRecord;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;
import com.elberel.saylan.ui.widget.RoundImageView;

import java.util.List;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * Recommended readings on the student home page: poster, title, reader and challenge count.
 * A tap is handled by the fragment (opens the ranking detail).
 */
public class RecommendReadAdapter extends CommonAdapter<OralRecord> {

    public RecommendReadAdapter(Context context) {
        super(context);
    }

    public RecommendReadAdapter(Context context, List<OralRecord> datas) {
        super(context, datas);
    }

    /**
     * Every view is set on every bind because the row may have shown another reading before.
     */
    @Override
    public void bindData(int position, ViewHolder holder) {
        ImageView iv_poster = holder.getView(R.id.iv_poster);
        TextView tv_title = holder.getView(R.id.tv_title);
        RoundImageView riv_profile = holder.getView(R.id.riv_profile);
        TextView tv_username = holder.getView(R.id.tv_username);
        TextView tv_reply_num = holder.getView(R.id.tv_reply_num);
        OralRecord oralRecord = mDatas.get(position);

        // poster is appended as given, while the avatar path is built from the reader's id.
        ImageLoaderUtil.displayImage(Url_Base + "/dir/poster/" + oralRecord.poster, iv_poster, ImageLoaderUtil.getMaterialDisplayOptions());
        tv_title.setText(oralRecord.title);
        ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + StringUtil.get36idFromId(oralRecord.userid), riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());
        // The reader may come without a nested user; the name is then left empty.
        tv_username.setText(oralRecord.user != null ? oralRecord.user.username : "");
        // replys counts the challenges made on this reading.
        tv_reply_num.setText("" + oralRecord.replys);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_recommend_read;
    }
}
