/*
 * Builds the header shown above a speaking material's challenger ranking. The constructors inflate
 * one layout and cache its child views. setData fills in the material's title, duration, poster,
 * author and counters, and puts a FollowSayPlayFragment into record_play_parent through the host's
 * fragment manager. It then adds up to three top-challenger rows. The host Context must be a
 * BaseActivity, because every click handler and setData cast it. The other public setters only
 * switch the visibility of the "all challengers" row and the empty-state views. Each click pauses
 * or stops playback before it opens another activity.
 */
package com.elberel.saylan.ui.widget.followsay;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elberel.saylan.BaseApp;
import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.oral.OralRecord;
import com.elberel.saylan.model.oral.OralThing;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.followsay.ChallagerCommentActivity;
import com.elberel.saylan.ui.activity.ranking.PersonalPageActivity;
import com.elberel.saylan.ui.fragment.followsay.FollowSayPlayFragment;
import com.elberel.saylan.ui.widget.RoundImageView;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * 跟我说排行Header
 */
public class FollowSayRankingHeader extends RelativeLayout {
	private Context mContext;
	private ImageView record_image,record_play;
	private TextView record_name, record_time;
	private RatingBar difficulty_degree;
	private TextView record_auther, involve_num, medal_num, empty;
	private View line;
	private TextView total_challengers_num;
	private RoundImageView profile_image;
	private LinearLayout top3_container, top3_callengers, all_container;

	private OralRecord mOralRecord;
	private RelativeLayout record_play_parent;
	public FollowSayRankingHeader(Context context) {
		super(context);
		mContext = context;
		intiView();
		initEvent();
	}

	public FollowSayRankingHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		intiView();
		initEvent();
	}

	/**
	 * 初始化组件
	 */
	private void intiView() {
		View.inflate(mContext, R.layout.item_follow_say_ranking_header, this);
		line =  findViewById(R.id.line);
		record_image = (ImageView) findViewById(R.id.record_image);
		record_name = (TextView) findViewById(R.id.record_name);
		record_time = (TextView) findViewById(R.id.record_time);
		difficulty_degree = (RatingBar) findViewById(R.id.material_difficulty_degree);
		record_auther = (TextView) findViewById(R.id.record_auther);
		involve_num = (TextView) findViewById(R.id.involve_num);
		medal_num = (TextView) findViewById(R.id.medal_num);
		profile_image = (RoundImageView) findViewById(R.id.profile_image);
		record_play = (ImageView) findViewById(R.id.record_play);
		// The inline play icon stays hidden; setData puts a fragment into record_play_parent in
		// its place.
		record_play.setVisibility(View.GONE);
		record_play_parent = (RelativeLayout) findViewById(R.id.record_play_parent);
		empty = (TextView) findViewById(R.id.empty);
		
		top3_container = (LinearLayout) findViewById(R.id.top3_container);
		top3_callengers = (LinearLayout) findViewById(R.id.top3_callengers);
		all_container = (LinearLayout) findViewById(R.id.all_container);
		total_challengers_num = (TextView) findViewById(R.id.total_challengers_num);
	}

	private void initEvent() {
		// profileListener is a field initializer, so it has already been assigned when the
		// constructor body calls this.
		profile_image.setOnClickListener(profileListener);
	}

	/**
	 * 设置数据
	 */
	public void setData(OralRecord oralRecord) {
		// A null record is ignored, and the views keep whatever they showed before.
		if (oralRecord != null) {
			mOralRecord = oralRecord;
			record_name.setText(mOralRecord.title);
			// The total seconds are split into minutes and remainder, so 125 seconds gives the
			// arguments 2 and 5 to the record_time_colon format.
			record_time.setText(BaseApp.getGlobleContext().getString(R.string.record_time_colon, mOralRecord.seconds / 60, mOralRecord.seconds % 60));
			// The avatar URL uses the uploader's id after StringUtil.get36idFromId converts it;
			// the poster URL uses the poster field directly.
			ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + StringUtil.get36idFromId(mOralRecord.userid), profile_image, ImageLoaderUtil.getAvatarDisplayOptions());
			ImageLoaderUtil.displayImage(Url_Base + "/dir/poster/" + mOralRecord.poster, record_image, ImageLoaderUtil.getMaterialDisplayOptions());
			// With no user object, the author view keeps its earlier text instead of being
			// cleared.
			if(mOralRecord.user!=null){
			  record_auther.setText(mOralRecord.user.username);
			} 
			involve_num.setText(BaseApp.getGlobleContext().getString(R.string.participation) + " " + mOralRecord.replys);
			medal_num.setText(BaseApp.getGlobleContext().getString(R.string.medal) + " " + mOralRecord.lauds);

			// These are the arguments of the player fragment created below: the material's length,
			// audio file id and intro.
			Bundle bundle = new Bundle();
			bundle.putInt("rec_reconds", mOralRecord.seconds);
			bundle.putString("rec_fileid", mOralRecord.fileid);
			bundle.putString("rec_intro", mOralRecord.intro);
			((BaseActivity) mContext).getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.record_play_parent,
						 Fragment.instantiate(mContext, FollowSayPlayFragment.class.getName(), bundle), FollowSayPlayFragment.TAG)
				.commitAllowingStateLoss();
			involve_num.setText(BaseApp.getGlobleContext().getString(R.string.participation) + " " + mOralRecord.replys);
			medal_num.setText(BaseApp.getGlobleContext().getString(R.string.medal) + " " + mOralRecord.lauds);

			// The top three are built last because initTop3Challengers reads mOralRecord, which
			// was assigned above.
			initTop3Challengers();
		}
	}

	/**
	 * 设置难度系数
	 * 
	 * @param grade
	 */
	public void setGrade(Integer grade) {
		// grade is divided down to a 0-5 scale with integer division, so 80 gives progress 4 and
		// 59 gives 2.
		difficulty_degree.setMax(5);
		difficulty_degree.setProgress(grade / 20);
	}

	/**
	 * 设置“全部参赛者”文本
	 * 
	 * @param text
	 */
	public void setAllContainerText(String text, boolean visible) {
		// When visible is false, the text is left unchanged and only the row is hidden.
		if (visible) {
			all_container.setVisibility(View.VISIBLE);
			total_challengers_num.setText(text);
		} else {
			all_container.setVisibility(View.GONE);
		}
	}

	/**
	 * The empty case hides the whole top-three block. The non-empty case shows the inner row list
	 * and leaves top3_container's visibility to initTop3Challengers.
	 */
	public void setChallegerEmpty(boolean isEmpty) {
		if (isEmpty) {
			top3_container.setVisibility(View.GONE);
			all_container.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
			line.setVisibility(View.GONE);
		} else {
			top3_callengers.setVisibility(View.VISIBLE);
			all_container.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
			line.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化前三名挑战者
	 */
	private void initTop3Challengers() {
		// With no ranked entries the block is hidden and the method returns without changing the
		// empty label. Otherwise the label is hidden.
		if ((mOralRecord.thing1 == null) && (mOralRecord.thing2 == null) && (mOralRecord.thing3 == null)) {
			top3_container.setVisibility(View.GONE);
			return;
		} else {
			empty.setVisibility(View.GONE);
			top3_container.setVisibility(View.VISIBLE);
		}

		// Entries are added in rank order and missing ones are skipped. If only thing2 and thing3
		// exist, they become the first two rows, still with their 2 and 3 medals.
		if (mOralRecord.thing1 != null)
			initTopOralThing(1, mOralRecord.thing1);
		if (mOralRecord.thing2 != null)
			initTopOralThing(2, mOralRecord.thing2);
		if (mOralRecord.thing3 != null)
			initTopOralThing(3, mOralRecord.thing3);
	}

	/**
	 * 初始化Top3数据对象
	 * 
	 * @param top
	 *            次序
	 */
	private void initTopOralThing(int top, final OralThing oralThing) {
		// This is the same container as the top3_callengers field, looked up again.
		ViewGroup top3Challenger = (ViewGroup) findViewById(R.id.top3_callengers);
		// Old rows are removed only when a rank-1 entry is added, so a fresh list is built only
		// when thing1 is present.
		if (1 == top) {
			top3Challenger.removeAllViews();
		}
		View view = null;
		// Only the third row drops its bottom divider.
		if (3 != top) {
			view = initOralThing(top3Challenger, oralThing, false);//初始化排行榜容器
		} else {
			view = initOralThing(top3Challenger, oralThing, true);
		}
		// The medal icon is set from the rank argument, not from the row's position in the
		// container.
		ImageView topLogo = (ImageView) view.findViewById(R.id.top_logo);//设置排行榜样列表中的奖牌
		topLogo.setVisibility(View.VISIBLE);
		if (1 == top) {
			topLogo.setImageResource(R.mipmap.common_ic_top1_logo);
		} else if (2 == top) {
			topLogo.setImageResource(R.mipmap.common_ic_top2_logo);
		} else if (3 == top) {
			topLogo.setImageResource(R.mipmap.common_ic_top3_logo);
		}
	}

	/**
	 * 初始化评分列表组件
	 * 
	 * @param challengerContainer
	 *            挑战容器
	 * @param oralThing
	 *            跟我说记录
	 * @param noBottomLine
	 *            是否隐藏底线
	 * @return
	 */
	private View initOralThing(ViewGroup challengerContainer, final OralThing oralThing, boolean noBottomLine) {
		// The view is inflated with attachToRoot false and then added, so it gets the container's
		// layout params and is appended in call order.
		ViewGroup challengerItem = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.follow_say_evaluate_item, challengerContainer, false);
		challengerContainer.addView(challengerItem);
		if (noBottomLine) {
			challengerItem.findViewById(R.id.bottom_line).setVisibility(View.GONE);
		}
		ImageView profile = (ImageView) challengerItem.findViewById(R.id.profile_image);
		// The loader here uses its default display options, unlike the header's avatar, which goes
		// through ImageLoaderUtil's avatar options.
		ImageLoader.getInstance().displayImage(Url_Base + "/dir/face/" + StringUtil.get36idFromId(oralThing.userid), profile);
		// Tapping the avatar only pauses playback before opening the profile; tapping the row
		// stops it.
		profile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FollowSayPlayFragment.pauseMediaPlayer(((BaseActivity) mContext).getSupportFragmentManager());
				PersonalPageActivity.openThis(mContext,oralThing.userid);
			}
		});
		TextView challengerName = (TextView) challengerItem.findViewById(R.id.challenger_name);
		if(oralThing.user!=null){
			challengerName.setText(oralThing.user.username);
		}
		View audioRemark = challengerItem.findViewById(R.id.expert_audio_evaluate);
		TextView remarkScore = (TextView) challengerItem.findViewById(R.id.expert_remark);
		// A positive marktime means the entry has an expert remark. The score is shown as
		// markscore / 20 in float, so 90 shows 4.5. The audio remark view stays only when a
		// markfileid exists.
		if (oralThing.marktime > 0) {
			challengerItem.findViewById(R.id.expert_remark_colon).setVisibility(View.VISIBLE);
			challengerItem.findViewById(R.id.no_comments).setVisibility(View.GONE);
			remarkScore.setText(BaseApp.getGlobleContext().getString(R.string.remark_score, ((float) oralThing.markscore / 20)));
			if (oralThing.markfileid == null) {
				audioRemark.setVisibility(View.GONE);
			}
		} else {
			challengerItem.findViewById(R.id.expert_remark_colon).setVisibility(View.GONE);
			challengerItem.findViewById(R.id.no_comments).setVisibility(View.VISIBLE);
			audioRemark.setVisibility(View.GONE);
		}
		TextView createTime = (TextView) challengerItem.findViewById(R.id.record_createtime);
		// createtime is formatted with the pattern from the common_date_format resource.
		createTime.setText(DateFormat.format(BaseApp.getGlobleContext().getString(R.string.common_date_format), oralThing.createtime));
		challengerItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FollowSayPlayFragment.stopMediaPlayer(((BaseActivity) mContext).getSupportFragmentManager());
				ChallagerCommentActivity.openThis((BaseActivity) mContext,oralThing.thingid, false, true);
			}
		});
		return challengerItem;
	}
	
	
	/**
	 * The listener reads mOralRecord when clicked, so it sees the latest record passed to setData.
	 */
	OnClickListener profileListener =  new  OnClickListener() {  
		
		 @Override
		 public void onClick(View v) {
			 FollowSayPlayFragment.pauseMediaPlayer(((BaseActivity) mContext).getSupportFragmentManager());  //暂停播放
			 // The avatar can be tapped before setData has run. In that case playback is still
			 // paused but nothing opens.
			 if (mOralRecord != null) {
				 PersonalPageActivity.openThis(mContext,mOralRecord.userid);
			 }
		 }
	};
	
}
