/*
 * A header for a course's buyer list. It shows the course poster, title, length, price and
 * introduction, plus the owner's avatar, which opens that user's personal page. Everything is
 * filled once in the constructor. A null course entity leaves the header blank with no avatar
 * click, and a null otoCourseInfo skips the course fields but still loads and wires the avatar.
 */
package com.elberel.saylan.ui.widget.oneonone;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.oto.OtoCourseEntity;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.ranking.PersonalPageNativeAcitivity;
import com.elberel.saylan.ui.inject.InjectUtility;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.RoundImageView;

import java.text.DecimalFormat;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class CourseBuyerListHeaderView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private OtoCourseEntity mOtoCourseEntity;

    @ViewInject(id = R.id.iv_poster)
    private ImageView iv_poster;
    @ViewInject(id = R.id.tv_course_title)
    private TextView tv_course_title;
    @ViewInject(id = R.id.tv_course_duration)
    private TextView tv_course_duration;
    @ViewInject(id = R.id.tv_course_price)
    private TextView tv_course_price;
    @ViewInject(id = R.id.riv_profile)
    private RoundImageView riv_profile;
    @ViewInject(id = R.id.tv_course_introduce)
    private TextView tv_course_introduce;

    /**
     * The entity is stored before initView, which reads it right away; the header does not change
     * after construction.
     */
    public CourseBuyerListHeaderView(Context context, OtoCourseEntity otoCourseEntity) {
        super(context);
        mContext = context;
        mOtoCourseEntity = otoCourseEntity;
        initView();
    }


    private void initView() {
        View rootview = View.inflate(mContext, R.layout.item_buyer_list_header_view, this);
        InjectUtility.initInjectedView(this, rootview);
        if (mOtoCourseEntity!=null) {
            if (mOtoCourseEntity.otoCourseInfo != null) {
                ImageLoaderUtil.displayImage(Url_Base + "/dir/poster/" + mOtoCourseEntity.otoCourseInfo.poster, iv_poster, ImageLoaderUtil.getMaterialDisplayOptions());
                tv_course_title.setText(mOtoCourseEntity.otoCourseInfo.enname);
                // The stored duration is divided by 60 to fill the minutes format string.
                tv_course_duration.setText(mContext.getString(R.string.tx_duration_minutes, mOtoCourseEntity.otoCourseInfo.duration / 60));
                // The price is divided by 100.00 and shown with two decimals after a yuan sign.
                // For example, 1999 shows as ￥19.99 and 500 as ￥5.00.
                tv_course_price.setText("￥" + new DecimalFormat("#0.00").format(mOtoCourseEntity.otoCourseInfo.price / 100.00));
                tv_course_introduce.setText(mOtoCourseEntity.otoCourseInfo.encontent);
            }
            ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + StringUtil.get36idFromId(mOtoCourseEntity.userid), riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());
            riv_profile.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.riv_profile:
                // This case can only fire when the entity was non-null, since the listener is
                // attached only then; the context is cast to BaseActivity at click time.
                PersonalPageNativeAcitivity.openThis((BaseActivity) mContext, mOtoCourseEntity.userid);
                break;
        }
    }
}
