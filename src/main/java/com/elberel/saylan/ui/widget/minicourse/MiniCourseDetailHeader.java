/*
 * A detail header for one mini course. It is inflated empty, and setData later fills the title,
 * length, avatar, poster, author and counts and embeds a FollowSayPlayFragment in
 * record_play_parent. Tapping the avatar pauses that player and opens the author's personal page.
 * Tapping the agree count sends an agree request and bumps the shown number. The click listeners
 * and setData cast mContext to BaseActivity, so the host must be one, and setListener must come
 * before setData for the player to receive the listener.
 */
package com.elberel.saylan.ui.widget.minicourse;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberel.saylan.BaseApp;
import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.minicourse.CourseRecord;
import com.elberel.saylan.netbusiness.MiniCourseNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.ranking.PersonalPageActivity;
import com.elberel.saylan.ui.fragment.followsay.FollowSayPlayFragment;
import com.elberel.saylan.ui.widget.RoundImageView;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class MiniCourseDetailHeader extends RelativeLayout {
    private RoundImageView profile_image;
    private TextView record_name, record_time, record_auther, involve_num, medal_num, total_challengers_num;
    private RatingBar difficulty_degree;
    private TextView difficulty_degree_colon;
    private ImageView  record_image, record_play;
    private RelativeLayout record_play_parent;
    private Context mContext;
    private LinearLayout top3_callengers;
    private LinearLayout top3_container;
    /**
     * Set only by setData, so it holds null until the first non-null record arrives; both click
     * listeners read it.
     */
    private CourseRecord mCourseRecord;
    private View line;
    private TextView empty;
    private LinearLayout all_container;

    /**
     * The listener is read only when setData creates the player fragment, so a call after setData
     * does not reach the fragment already shown.
     */
    public void setListener(FollowSayPlayFragment.OnPlayAudioStartListener listener) {
        this.listener = listener;
    }

    private FollowSayPlayFragment.OnPlayAudioStartListener listener;

    public MiniCourseDetailHeader(Context context) {
        super(context);
        mContext = context;
        intiView();
        initEvent();
    }

    public MiniCourseDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        intiView();
        initEvent();
    }

    /**
     * The inflated layout contains a play button, a rating bar with its label, and top-three
     * sections that this header never fills, so they are hidden here.
     */
    private void intiView() {
        View.inflate(mContext, R.layout.item_follow_say_ranking_header, this);
        line=findViewById(R.id.line);
        record_image = (ImageView) findViewById(R.id.record_image);
        record_name = (TextView) findViewById(R.id.record_name);
        record_time = (TextView) findViewById(R.id.record_time);
        record_auther = (TextView) findViewById(R.id.record_auther);
        involve_num = (TextView) findViewById(R.id.involve_num);
        // Left-hand icons are attached to the reply and agree counts so that the two numbers are
        // told apart by icon.
        involve_num.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.minicourse_comment2,0,0,0);
        medal_num = (TextView) findViewById(R.id.medal_num);
        medal_num.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.minicourse_agree,0,0,0);
        profile_image = (RoundImageView) findViewById(R.id.profile_image);
        record_play = (ImageView) findViewById(R.id.record_play);
        record_play.setVisibility(View.GONE);
        difficulty_degree = (RatingBar) findViewById(R.id.material_difficulty_degree);
        difficulty_degree.setVisibility(View.GONE);
        difficulty_degree_colon = (TextView) findViewById(R.id.difficulty_degree_colon);
        difficulty_degree_colon.setVisibility(View.GONE);
        record_play_parent = (RelativeLayout) findViewById(R.id.record_play_parent);
        top3_container = (LinearLayout) findViewById(R.id.top3_container);
        top3_container.setVisibility(View.GONE);
        top3_callengers = (LinearLayout) findViewById(R.id.top3_callengers);
        top3_callengers.setVisibility(View.GONE);
        all_container = (LinearLayout) findViewById(R.id.all_container);

        total_challengers_num = (TextView) findViewById(R.id.total_challengers_num);

    }

    /**
     * Must run after intiView, because both target views are looked up there; medal_num doubles as
     * the agree button.
     */
    private void initEvent() {
        profile_image.setOnClickListener(profileListener);
        medal_num.setOnClickListener(agreeListener);
    }

    View.OnClickListener profileListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The player is paused before the null check, so a tap pauses audio even when no
            // record is set yet.
            FollowSayPlayFragment.pauseMediaPlayer(((BaseActivity) mContext).getSupportFragmentManager());
            if (mCourseRecord != null) {
                PersonalPageActivity.openThis(mContext, mCourseRecord.getUserid());
            }
        }

    };

    View.OnClickListener agreeListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // mCourseRecord must have been set by setData first; a tap before that is ignored.
            if (mCourseRecord == null) {
                return;
            }
            // The course id goes through StringUtil.get36idFromId before being sent, the same
            // conversion used for the avatar URL in setData.
            MiniCourseNetManager.agreeMiniCourse(mContext, StringUtil.get36idFromId(mCourseRecord.getCourseid()), new ResponseHandler<String>() {

                @Override
                public void onSuccess(String data, HeaderException e) {
                    // A non-null HeaderException is taken to mean the user already agreed, so only
                    // a toast is shown and the count stays as it is.
                    if (e != null) {
                        ((BaseActivity) mContext).showToast(BaseApp.getGlobleContext().getString(R.string.you_has_agreed));
                    } else {
                        // The stored record's lauds value is not changed, so every success shows
                        // the same lauds+1. For example, 5 is shown as 6 no matter how many times
                        // this runs.
                        medal_num.setText("" + (mCourseRecord.getLauds()+1));
                    }

                }

                @Override
                public void onFailue() {

                }
            });
        }

    };

    /**
     * A null record is ignored and the previous record and display stay as they were.
     */
    public void setData(CourseRecord courseRecord) {
        if (courseRecord != null) {
            mCourseRecord = courseRecord;
            record_name.setText(mCourseRecord.getTitle());
            // The length in seconds is split into whole minutes and leftover seconds. For example,
            // 125 seconds gives 2 and 5 for the format string.
            record_time.setText(BaseApp.getGlobleContext().getString(R.string.record_time_colon, mCourseRecord.getSeconds() / 60, mCourseRecord.getSeconds() % 60));
            // The avatar URL is built from the user id converted to its 36-id form, while the
            // poster URL uses the poster field as it is.
            ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + StringUtil.get36idFromId(mCourseRecord.getUserid()), profile_image, ImageLoaderUtil.getAvatarDisplayOptions());
            ImageLoaderUtil.displayImage(Url_Base + "/dir/poster/" + mCourseRecord.getPoster(), record_image, ImageLoaderUtil.getMaterialDisplayOptions());
            // When the record has no user, the author text keeps its previous value.
            if(mCourseRecord.getUser()!=null) {
                record_auther.setText(mCourseRecord.getUser().username);
            }
            involve_num.setText("" + mCourseRecord.getReplys());
            medal_num.setText("" + mCourseRecord.getLauds());
            // The player fragment gets the length, file id and intro under these keys; whatever
            // reads them must use the same key strings.
            Bundle bundle = new Bundle();
            bundle.putInt("rec_reconds", mCourseRecord.getSeconds());
            bundle.putString("rec_fileid", mCourseRecord.getFileid());
            bundle.putString("rec_intro", mCourseRecord.getIntro());
            FollowSayPlayFragment followSayPlayFragment= (FollowSayPlayFragment) Fragment.instantiate(mContext, FollowSayPlayFragment.class.getName(), bundle);
            followSayPlayFragment.setOnPlayStartListener(listener);
            ((BaseActivity) mContext).getSupportFragmentManager().beginTransaction().replace(R.id.record_play_parent, followSayPlayFragment, FollowSayPlayFragment.TAG).commitAllowingStateLoss();
        }
    }

    /**
     * Shows the reply total through the latest_reply_count format string; it is independent of
     * setData and can be called at any time.
     */
    public void setCommentNum(int num) {
        total_challengers_num.setText(BaseApp.getGlobleContext().getString(R.string.latest_reply_count, num));
    }
}
