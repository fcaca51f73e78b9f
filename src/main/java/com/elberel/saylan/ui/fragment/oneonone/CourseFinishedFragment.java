/*
 * Shows course details with no network call: it reads the course entity from the arguments and
 * fills the poster, title, duration, price, introduction and teacher avatar, and the toolbar back
 * button finishes the host activity. If the entity is missing, every view keeps its layout
 * default. If only the course info is missing, the avatar is still loaded.
 */
package com.elberel.saylan.ui.fragment.oneonone;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.oto.OtoCourseEntity;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.RoundImageView;

import java.text.DecimalFormat;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/***
 *@class com.elberel.saylan.ui.fragment.oneonone.CourseFinishedFragment
 *@description 课程跨时段或课程已结束的提示页面
 */
public class CourseFinishedFragment extends BaseFragment {


    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id = R.id.tv_course_title)
    private TextView tv_course_title;
    @ViewInject(id = R.id.riv_profile)
    private RoundImageView riv_profile;
    @ViewInject(id = R.id.tv_course_duration)
    private TextView tv_course_duration;
    @ViewInject(id = R.id.tv_course_price)
    private TextView tv_course_price;
    @ViewInject(id = R.id.iv_poster)
    private ImageView iv_poster;
    @ViewInject(id = R.id.tv_course_introduce)
    private TextView tv_course_introduce;

    private OtoCourseEntity mOtoCourseEntity;


    @Override
    protected View initRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_course_finished, null);
    }

    @Override
    protected void afterView(View target, Bundle savedInstanceState) {
        initToolbar(toolbar, tv_title, getString(R.string.tx_course_detail), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        // getArguments must be non-null here, so the fragment has to be created with a Bundle.
        Bundle bundle = this.getArguments();
         mOtoCourseEntity= bundle.getParcelable("TAG_COURSE_ENTITY");
        if(mOtoCourseEntity!=null) {
            if(mOtoCourseEntity.otoCourseInfo!=null) {
                // The poster path is the server base URL plus "/dir/poster/" plus the stored file
                // name.
                ImageLoaderUtil.displayImage(Url_Base + "/dir/poster/"+mOtoCourseEntity.otoCourseInfo.poster, iv_poster, ImageLoaderUtil.getMaterialDisplayOptions());
                tv_course_title.setText(mOtoCourseEntity.otoCourseInfo.name);
                // Integer division by 60 feeds the minutes string and drops any remainder: 5430
                // gives 90, and 59 gives 0.
                tv_course_duration.setText(getString(R.string.tx_duration_minutes,(mOtoCourseEntity.otoCourseInfo.duration/60L)));
                // The price is held in hundredths and formatted to two decimals: 1999 gives
                // ¥19.99, 5 gives ¥0.05 and 100 gives ¥1.00.
                tv_course_price.setText("￥" + new DecimalFormat("#0.00").format(mOtoCourseEntity.otoCourseInfo.price / 100.0));
                tv_course_introduce.setText(mOtoCourseEntity.otoCourseInfo.content);
            }
            // The avatar path uses the course's userid converted by StringUtil.get36idFromId, not
            // the raw integer.
            ImageLoaderUtil.displayImage(Url_Base + "/dir/face/"+ StringUtil.get36idFromId(mOtoCourseEntity.userid), riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());
        }
    }

}
