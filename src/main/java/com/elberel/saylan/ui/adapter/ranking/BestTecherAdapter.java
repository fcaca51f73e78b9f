/*
 * Binds one row of the best-teacher ranking list from the UserDetail at that position: a rank
 * marker, an avatar built from the user id, the user name, the getHonor text and the teachlauds
 * count. CommonAdapter holds the data list and the ViewHolder and takes the row layout from
 * getLayoutId. bindData fills each view by id and uses getTopLogo for the first three rows.
 */
package com.elberel.saylan.ui.adapter.ranking;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.user.UserDetail;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;
import com.elberel.saylan.ui.widget.RoundImageView;

import java.util.List;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * 最佳老师
 */
public class BestTecherAdapter extends CommonAdapter<UserDetail> {


    /**
     * Hands an initial list of rows to CommonAdapter. The one-argument constructor below leaves
     * the list to the superclass.
     */
    public BestTecherAdapter(Context context, List<UserDetail> datas) {
        super(context, datas);
    }

    public BestTecherAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindData(int position, ViewHolder holder) {

        ImageView top_logo = holder.getView(R.id.top_logo);
        TextView rank_number = holder.getView(R.id.rank_number);
        RoundImageView profile_image = holder.getView(R.id.profile_image);
        TextView user_name = holder.getView(R.id.user_name);
        TextView identity = holder.getView(R.id.identity);
        TextView medal_num = holder.getView(R.id.medal_num);

        // Positions 0 to 2 show an icon and blank the rank text. Later rows hide the icon and show
        // position + 1, e.g. position 7 shows "8". Both branches set the icon and the text, so a
        // previous binding of these views cannot leak through.
        if(position<3){
            top_logo.setVisibility(View.VISIBLE);
            top_logo.setImageResource(getTopLogo(position));
            rank_number.setText("");
        }else{
            top_logo.setVisibility(View.GONE);
            rank_number.setText(position+1 + "");
        }

        //头像
        ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + StringUtil.get36idFromId(mDatas.get(position).userid.intValue()), profile_image, ImageLoaderUtil.getAvatarDisplayOptions());

        //用户名
        user_name.setText(mDatas.get(position).username);

        //身份
        identity.setText(mDatas.get(position).getHonor());

        //奖牌
        medal_num.setText(mDatas.get(position).teachlauds + "");


    }



    @Override
    public int getLayoutId() {
        return R.layout.rank_list_best_teacher_item_layout;
    }

    /**
     * Returns the icon for positions 0, 1 and 2, and 0 for anything else. That fallback is never
     * used, because the only caller checks position < 3 first.
     */
    private int getTopLogo(int position){
        int modelResId=0;
        switch(position){
            case 0:
                modelResId = R.mipmap.common_ic_top1_logo;
                break;
            case 1:
                modelResId = R.mipmap.common_ic_top2_logo;
                break;
            case 2:
                modelResId = R.mipmap.common_ic_top3_logo;
                break;
        }
        return modelResId;
    }

}
