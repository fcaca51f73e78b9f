/*
 * Builds one row per OralCategoryEntity: a title, then for each theme a view inflated from
 * item_category_theme with a poster and a title, and inside it one small view per teacher. All
 * these nested views are inflated again on every bind, so the work for a row grows with its themes
 * times their teachers. A tap on a teacher's avatar opens PersonalPageNativeAcitivity with that
 * teacher's userid.
 */
package com.elberel.saylan.ui.adapter.oneonone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.model.oto.OralCategoryEntity;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.ranking.PersonalPageNativeAcitivity;
import com.elberel.saylan.ui.adapter.CommonAdapter;
import com.elberel.saylan.ui.adapter.ViewHolder;
import com.elberel.saylan.ui.widget.RoundImageView;

import java.util.List;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * One row per category of a top category (the header's tags scroll to these rows): the category
 * title, then each of its topics with poster, title and the native teachers who teach it. A
 * teacher's avatar opens that teacher's page.
 */
public class CategoryAdapter extends CommonAdapter<OralCategoryEntity> {

    public CategoryAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindData(int position, ViewHolder holder) {
        TextView tv_category_title = holder.getView(R.id.tv_category_title);
        LinearLayout ll_themes = holder.getView(R.id.ll_themes);
        OralCategoryEntity categoryEntity = mDatas.get(position);

        // zhtitle, as in the header's tags.
        tv_category_title.setText(categoryEntity.zhtitle);

        // The topic views are rebuilt on every bind, since a recycled row may hold another
        // category's topics.
        ll_themes.removeAllViews();
        // With no themes the row keeps only its title; the container was already emptied above.
        if (categoryEntity.themes == null) {
            return;
        }
        for (OralCategoryEntity.ThemesEntity theme : categoryEntity.themes) {
            // With attachToRoot false the view gets ll_themes' layout params but is added only at
            // the end, once it is filled.
            View themeView = LayoutInflater.from(mContext).inflate(R.layout.item_category_theme, ll_themes, false);
            ImageView iv_poster = (ImageView) themeView.findViewById(R.id.iv_poster);
            TextView tv_title = (TextView) themeView.findViewById(R.id.tv_title);
            LinearLayout ll_teachers = (LinearLayout) themeView.findViewById(R.id.ll_teachers);
            // Posters use the material display options and avatars the avatar options.
            ImageLoaderUtil.displayImage(Url_Base + "/dir/poster/" + theme.poster, iv_poster, ImageLoaderUtil.getMaterialDisplayOptions());
            tv_title.setText(theme.title);
            // A theme without teachers still shows its poster and title.
            if (theme.teachers != null) {
                // teacher is final so that each avatar's listener opens its own teacher's page.
                for (final OralCategoryEntity.ThemesEntity.TeachersEntity teacher : theme.teachers) {
                    View teacherView = LayoutInflater.from(mContext).inflate(R.layout.item_category_theme_teacher, ll_teachers, false);
                    RoundImageView riv_profile = (RoundImageView) teacherView.findViewById(R.id.riv_profile);
                    TextView tv_username = (TextView) teacherView.findViewById(R.id.tv_username);
                    ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + teacher.user36id, riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());
                    tv_username.setText(teacher.username);
                    riv_profile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Requires mContext to be a BaseActivity; the cast throws
                            // ClassCastException otherwise.
                            PersonalPageNativeAcitivity.openThis((BaseActivity) mContext, teacher.userid);
                        }
                    });
                    // ll_teachers belongs to a freshly inflated theme view, so it needs no
                    // clearing.
                    ll_teachers.addView(teacherView);
                }
            }
            ll_themes.addView(themeView);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_category;
    }
}
