/*
 * Fills one row per OralTheme from the list passed in; CommonAdapter holds that list and calls
 * bindData for each visible position. Null grade and use counts fall back to 0, so a theme missing
 * them shows no stars and a zero count.
 */
package com.elberel.saylan.ui.adapter.materialhouse;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.model.oral.OralTheme;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;

import java.util.List;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * Materials (themes) of one category: poster, title, difficulty out of 5 and use count, the same
 * values the material detail page shows.
 */
public class MaterialChannelApdater extends CommonAdapter<OralTheme> {

    public MaterialChannelApdater(Context context, List<OralTheme> datas) {
        super(context, datas);
    }

    @Override
    public void bindData(int position, ViewHolder holder) {
        ImageView iv_poster = holder.getView(R.id.iv_poster);
        TextView tv_title = holder.getView(R.id.tv_title);
        RatingBar rb_difficulty = holder.getView(R.id.rb_difficulty);
        TextView tv_use_num = holder.getView(R.id.tv_use_num);
        OralTheme oralTheme = mDatas.get(position);

        // The poster value is appended to the server's poster directory and loaded with the
        // material display options.
        ImageLoaderUtil.displayImage(Url_Base + "/dir/poster/" + oralTheme.poster, iv_poster, ImageLoaderUtil.getMaterialDisplayOptions());
        tv_title.setText(oralTheme.title);
        // grade runs 0..100 and is shown as stars out of 5, e.g. 60 gives 3.
        rb_difficulty.setMax(5);
        // Integer division rounds down, so 59 gives 2 stars and 100 gives 5; a null grade gives 0
        // stars.
        rb_difficulty.setProgress(oralTheme.grade != null ? oralTheme.grade / 20 : 0);
        // A null uses count is passed to the format as 0.
        tv_use_num.setText(mContext.getString(R.string.using_person_num, oralTheme.uses != null ? oralTheme.uses : 0));
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_material_channel;
    }
}
