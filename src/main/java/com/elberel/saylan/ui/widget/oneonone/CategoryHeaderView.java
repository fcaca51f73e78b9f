/*
 * The header of a topic category page. It shows a flow of category tags whose tap scrolls the
 * content list to that category's row, a background picked from tagCategory, and a row of
 * native-teacher avatars that each open that teacher's page. The view is created only through
 * Builder, whose build call also supplies the ListView to scroll. The category and teacher lists
 * are iterated in init, so both must be set before build. The more icon opens
 * NativeOneononeActivity.
 */
package com.elberel.saylan.ui.widget.oneonone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.SystemUtility;
import com.elberel.saylan.model.oto.OralCategoryEntity;
import com.elberel.saylan.model.oto.OtoTopic;
import com.elberel.saylan.model.user.UserDetailEntity;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.oneonone.CategoryAcitivity;
import com.elberel.saylan.ui.activity.oneonone.NativeOneononeActivity;
import com.elberel.saylan.ui.activity.ranking.PersonalPageNativeAcitivity;
import com.elberel.saylan.ui.inject.InjectUtility;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.RoundImageView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class CategoryHeaderView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private BaseActivity mActivity;
    private int tagCategory;//1,儿童教育，2，职业口语，3，出国旅行，4，文化交流，5，如何面试。
    private List<OtoTopic> otoTopics;
    private List<OralCategoryEntity> categoryEntities;
    private List<UserDetailEntity> userDetailEntities;
    private List<String> topicNames = new ArrayList<>();
    @ViewInject(id = R.id.iv_teacher_more)
    private ImageView iv_teacher_more;//跳转到母语老师列表页
    @ViewInject(id = R.id.flowlayout_tag)
    private TagFlowLayout flowlayout_tag;//分类标签
    @ViewInject(id = R.id.ll_teacher)
    private LinearLayout ll_teacher;  // 动态添加的母语老师
    @ViewInject(id = R.id.rl_teacher)
    private RelativeLayout rl_teacher;
    private ListView lv_content;

    /**
     * Only Builder can call this. mActivity is assigned only when the context is a BaseActivity,
     * and later inflation and navigation go through mActivity.
     */
    private CategoryHeaderView(Context context, Builder builder) {
        super(context);
        mContext = context;
        if (context instanceof BaseActivity) {
            mActivity = (BaseActivity) context;
        }
        this.otoTopics = builder.otoTopics;
        this.userDetailEntities = builder.userDetailEntities;
        this.categoryEntities = builder.categoryEntities;
        this.lv_content = builder.lv_content;
        tagCategory = builder.tagCategory;
        init();
    }

    private void init() {
        View rootView = View.inflate(mContext, R.layout.item_topic_category_header_view, this);
        InjectUtility.initInjectedView(this, rootView);
        //初始化顶部分类标签
        topicNames.clear();
        // One tag is made per category in list order, so tag position i matches category i, which
        // is what the scroll mapping below depends on.
        for (OralCategoryEntity oralCategoryEntity : categoryEntities) {
            topicNames.add(oralCategoryEntity.zhtitle);
        }
        setFlowLayoutBg();
        flowlayout_tag.setAdapter(new TagAdapter<String>(topicNames) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // Passing the flow layout as parent with attachToRoot false gives the tag its
                // layout params without adding it; the flow layout adds the returned view itself.
                TextView textview = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.item_topic_category_textview, flowlayout_tag, false);
                textview.setText(s);
                return textview;
            }
        });
        flowlayout_tag.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // An empty set, as when the only selected tag is cleared, skips the loop and
                // leaves the list where it is.
                Iterator<Integer> iterator = selectPosSet.iterator();
                while (iterator.hasNext()) {
                    int position = iterator.next();
                    lv_content.setSelection(position + 1);//lv_content有个headView，所以点击后要加1
                    break; //只取第一个position
                }
            }
        });
        //初始化母语老师
        if (userDetailEntities.isEmpty()) {
            rl_teacher.setVisibility(View.GONE);
        } else {
            for (final UserDetailEntity userDetailEntity : userDetailEntities) {
                // Each teacher row is inflated with no parent, given a 10dp left padding converted
                // to pixels, and appended to ll_teacher in list order.
                View nativeView = View.inflate(mActivity, R.layout.item_category_native, null);
                RoundImageView riv_profile = (RoundImageView) nativeView.findViewById(R.id.riv_profile);
                // This avatar URL uses the entity's user36id directly, with no id conversion.
                ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + userDetailEntity.user36id, riv_profile,
                        ImageLoaderUtil.getAvatarDisplayOptions());
                TextView tv_username = (TextView) nativeView.findViewById(R.id.tv_username);
                tv_username.setText(userDetailEntity.username);
                nativeView.setPadding(SystemUtility.dip2px(mActivity, 10), 0, 0, 0);
                ll_teacher.addView(nativeView);
                // The final loop variable is captured, so each avatar opens the page of its own
                // teacher's userid.
                riv_profile.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PersonalPageNativeAcitivity.openThis(mActivity, userDetailEntity.userid);
                    }
                });
            }
        }
        iv_teacher_more.setOnClickListener(this);
    }

    /**
     * A tagCategory that matches none of the five constants leaves the flow layout's default
     * background.
     */
    private void setFlowLayoutBg() {
        switch (tagCategory) {
            case CategoryAcitivity.TAG_CHILDREN:
                flowlayout_tag.setBackgroundResource(R.mipmap.bg_topic_children);
                break;
            case CategoryAcitivity.TAG_CARRER:
                flowlayout_tag.setBackgroundResource(R.mipmap.bg_topic_carrer);
                break;
            case CategoryAcitivity.TAG_OBOARD:
                flowlayout_tag.setBackgroundResource(R.mipmap.bg_topic_abord);
                break;
            case CategoryAcitivity.TAG_CALTURE:
                flowlayout_tag.setBackgroundResource(R.mipmap.bg_topic_calture);
                break;
            case CategoryAcitivity.TAG_INTERVIEW:
                flowlayout_tag.setBackgroundResource(R.mipmap.bg_topic_interview);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_teacher_more:
                NativeOneononeActivity.openThis(mActivity);
                break;
        }
    }

    /**
     * Collects the constructor inputs. Each setter stores the list reference as given and returns
     * this for chaining, and build must be last because it both takes the ListView and constructs
     * the view.
     */
    public static class Builder {
        private List<OtoTopic> otoTopics;
        private List<UserDetailEntity> userDetailEntities;
        private List<OralCategoryEntity> categoryEntities;
        private int tagCategory;
        private Context mContext;
        private ListView lv_content;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setOtoTopic(List<OtoTopic> otoTopics) {
            this.otoTopics = otoTopics;
            return this;
        }

        public Builder serUserDetails(List<UserDetailEntity> userDetailEntities) {
            this.userDetailEntities = userDetailEntities;
            return this;
        }

        public Builder setCategories(List<OralCategoryEntity> categoryEntities) {
            this.categoryEntities = categoryEntities;
            return this;
        }

        public Builder setCategoryTag(int categoryTag) {
            tagCategory = categoryTag;
            return this;
        }

        /**
         * The ListView is kept for the tag scroll, which selects row position+1 in it.
         */
        public CategoryHeaderView build(ListView lv_content) {
            this.lv_content = lv_content;
            return new CategoryHeaderView(mContext, this);
        }

    }
}
