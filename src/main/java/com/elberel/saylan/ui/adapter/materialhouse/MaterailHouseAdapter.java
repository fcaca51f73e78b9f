/*
 * Shows the category list handed in by the caller. CommonAdapter inflates item_material_house per
 * row, and bindData fills it from the OralCategory at that position. The title language follows
 * the stored user role read from SPUtil at bind time, not the device language.
 */
package com.elberel.saylan.ui.adapter.materialhouse;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.model.oral.OralCategory;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;

import java.util.List;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * Material categories: poster, title (Chinese for students, English otherwise, as on the channel
 * page), introduction and how often the category was used.
 */
public class MaterailHouseAdapter extends CommonAdapter<OralCategory> {

    public MaterailHouseAdapter(Context context, List<OralCategory> datas) {
        super(context, datas);
    }

    @Override
    public void bindData(int position, ViewHolder holder) {
        ImageView iv_poster = holder.getView(R.id.iv_poster);
        TextView tv_title = holder.getView(R.id.tv_title);
        TextView tv_intro = holder.getView(R.id.tv_intro);
        TextView tv_use_num = holder.getView(R.id.tv_use_num);
        OralCategory oralCategory = mDatas.get(position);

        ImageLoaderUtil.displayImage(Url_Base + "/dir/poster/" + oralCategory.poster, iv_poster, ImageLoaderUtil.getMaterialDisplayOptions());
        // SPUtil is read on each bind, so a change of role shows once the list redraws.
        tv_title.setText(SPUtil.getInstance().isStudent() ? oralCategory.zhtitle : oralCategory.entitle);
        tv_intro.setText(oralCategory.intro);
        // uses fills the placeholder of using_person_num; for example, 12 puts 12 into the string.
        tv_use_num.setText(mContext.getString(R.string.using_person_num, oralCategory.uses));
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_material_house;
    }
}
