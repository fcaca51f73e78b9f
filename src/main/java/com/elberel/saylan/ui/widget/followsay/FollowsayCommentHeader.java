/*
 * Builds the header for one challenger's attempt at a speaking material, above its comment list.
 * setData shows the material's poster, title, duration and difficulty, and the challenger's name.
 * It puts a FollowSayPlayFragment playing the challenger's recording into record_play_parent. It
 * can also show an entry leading to the material's ranking, and the expert's remark with its date,
 * audio clip, composite score and three sub-score icons. The remark audio comes from a cache file;
 * if that file is missing, the player is disabled until FollowSayNetManager finishes the download.
 * The host must be a BaseActivity, and setData also casts it to ChallagerCommentActivity.
 * setCommentNum updates the reply counter on its own.
 */
package com.elberel.saylan.ui.widget.followsay;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elberel.saylan.BaseApp;
import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.FileCacheUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.oral.OralRecord;
import com.elberel.saylan.model.oral.OralThing;
import com.elberel.saylan.netbusiness.FollowSayNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.followsay.ChallagerCommentActivity;
import com.elberel.saylan.ui.activity.followsay.RankingDetailActivity;
import com.elberel.saylan.ui.activity.ranking.PersonalPageActivity;
import com.elberel.saylan.ui.fragment.followsay.FollowSayPlayFragment;
import com.elberel.saylan.ui.widget.RecordPlayView;
import com.elberel.saylan.ui.widget.RoundImageView;
import com.elberel.saylan.ui.widget.VerticalCenterImageSpan;

import java.io.File;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * description: 评价评论组件
 */
public class FollowsayCommentHeader extends RelativeLayout {

	private Context mContext;
	ImageView record_image;
	TextView record_name, record_time;
	RatingBar difficulty_degree;
	TextView record_challenger,expert_desc,expert_remark,author_name,author_remark_time,pronounce,tone,express,latest_reply_count;
	RoundImageView profile_image,expert_profile,profile_image_comment;
	RelativeLayout  record_play_parent;
	/**
	 * This is the player for the expert's audio remark. It is enabled or disabled depending on
	 * whether its cache file exists.
	 */
	RecordPlayView expert_remark_seconds;//专家评论音频组件
	LinearLayout expert_enter,score_remark_parent,expert_remark_parent;
	TextView  composite_score;

	OralThing oralThing;
	OralRecord oralRecord;

	public FollowsayCommentHeader(Context context) {
		super(context);
		mContext = context;
		initView();
		initEvent();
	}

	public FollowsayCommentHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
		initEvent();
	}

	public FollowsayCommentHeader(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		initView();
		initEvent();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		View.inflate(mContext, R.layout.item_followsay_challeger_comment, this);
		record_image = (ImageView) findViewById(R.id.record_image);
		record_name = (TextView) findViewById(R.id.record_name);
		record_time = (TextView) findViewById(R.id.record_time);
		difficulty_degree = (RatingBar) findViewById(R.id.material_difficulty_degree);
		record_challenger = (TextView) findViewById(R.id.record_challenger);

		profile_image = (RoundImageView) findViewById(R.id.profile_image);
		record_play_parent = (RelativeLayout) findViewById(R.id.record_play_parent);

		expert_enter = (LinearLayout) findViewById(R.id.expert_enter);
		expert_profile = (RoundImageView) findViewById(R.id.expert_profile);
		expert_desc = (TextView) findViewById(R.id.expert_desc);
		expert_remark = (TextView) findViewById(R.id.expert_remark);

		expert_remark_parent = (LinearLayout) findViewById(R.id.expert_remark_parent);
		profile_image_comment = (RoundImageView) findViewById(R.id.profile_image_comment);
		author_name = (TextView) findViewById(R.id.author_name);
		author_remark_time = (TextView) findViewById(R.id.author_remark_time);

		composite_score = (TextView) findViewById(R.id.composite_score);
		expert_remark_seconds = (RecordPlayView) findViewById(R.id.expert_remark_seconds);
		// The fragment manager is handed over at inflate time, so the Context must already be a
		// BaseActivity when the constructor runs, not just by the time setData is called.
		expert_remark_seconds.setFragmentManager(((BaseActivity)mContext).getSupportFragmentManager());
		score_remark_parent = (LinearLayout) findViewById(R.id.score_remark_parent);
		pronounce = (TextView) findViewById(R.id.pronounce);
		tone = (TextView) findViewById(R.id.tone);
		express = (TextView) findViewById(R.id.express);
		latest_reply_count = (TextView) findViewById(R.id.latest_reply_count);

	}

	/**
	 * 初始化事件
	 */
	public void initEvent() {
		// All three views share one listener, which tells them apart by view id.
		profile_image.setOnClickListener(MyOnClickListener);
		expert_enter.setOnClickListener(MyOnClickListener);  
		profile_image_comment.setOnClickListener(MyOnClickListener);
	}

	/**
	 * 设置数据
	 * 
	 * @param grade
	 * @param fromExpertDetail
	 * @param oralThing
	 * @param oralRecord
	 */
	public void setData(int grade, boolean fromExpertDetail, OralThing oralThing, OralRecord oralRecord) {
		// Both objects are kept for the click handlers and the download callback, which read them
		// later.
		this.oralThing = oralThing;
		this.oralRecord = oralRecord;

		// Nothing is null-checked: both arguments, oralThing.user and oralRecord.user (when used
		// below) must be non-null.
		ImageLoader.getInstance().displayImage(Url_Base + "/dir/poster/" + oralRecord.poster, record_image);
		ImageLoader.getInstance().displayImage(Url_Base + "/dir/face/" + StringUtil.get36idFromId(oralThing.userid), profile_image);
		record_name.setText(oralRecord.title);
		record_time.setText(BaseApp.getGlobleContext().getString(R.string.record_time_colon, oralRecord.seconds / 60, oralRecord.seconds % 60));
		difficulty_degree.setMax(5);
		// grade goes onto a 5-star scale with integer division, so 60 gives 3 and 99 gives 4.
		difficulty_degree.setProgress(grade / 20);
		record_challenger.setText(oralThing.user.username);
		Bundle bundle = new Bundle();
		// The embedded player gets the challenger's own recording length and file, together with
		// the material's intro.
		bundle.putInt("rec_reconds", oralThing.seconds);
		bundle.putString("rec_fileid", oralThing.fileid);
		bundle.putString("rec_intro", oralRecord.intro);
		((ChallagerCommentActivity)mContext).getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.record_play_parent,
				Fragment.instantiate(mContext, FollowSayPlayFragment.class.getName(), bundle),FollowSayPlayFragment.TAG).commitAllowingStateLoss();

		// show or hide Expert enter 
		if (fromExpertDetail) {
			expert_enter.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(Url_Base + "/dir/face/" + StringUtil.get36idFromId(oralRecord.userid), expert_profile);
			// The username is placed into the format string and then found again with indexOf.
			// Only its first occurrence is colored, and the resource must contain it for the span
			// range to be valid.
			String text = BaseApp.getGlobleContext().getString(R.string.follow_from_expert, oralRecord.user.username);
			SpannableString msp = new SpannableString(text);
			int index = text.indexOf(oralRecord.user.username);
			msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_385895)), index, index + oralRecord.user.username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			expert_desc.setText(msp);
		} else {
			expert_enter.setVisibility(View.GONE);
		}

		// A marktime of 0 means there is no expert remark, so the whole remark block is hidden.
		if (oralThing.marktime == 0) {
			expert_remark.setText(R.string.no_expert_remark);
			expert_remark_parent.setVisibility(View.GONE);
		} else {
			expert_remark.setText(R.string.expert_evaluation);
			expert_remark_parent.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(Url_Base + "/dir/face/" + StringUtil.get36idFromId(oralRecord.userid), profile_image_comment);
			author_name.setText(oralRecord.user.username);
			author_remark_time.setText(DateFormat.format(BaseApp.getGlobleContext().getString(R.string.common_date_format), oralThing.marktime));
			AppLogger.i("----- oralThing.seconds--"+oralThing.markseconds);

			// The audio player is shown only when there is both a file id and a nonzero length.
			// Otherwise it becomes INVISIBLE, so its space in the layout is kept.
			if(oralThing.markfileid!=null && oralThing.markseconds != 0){
				expert_remark_seconds.setVisibility(View.VISIBLE);
				expert_remark_seconds.setPlaySeconds(oralThing.markseconds);
				File file = FileCacheUtil.getTalkCacheFile(mContext, oralThing.markfileid);
				// A cache file that is missing triggers a download with the player disabled. A
				// file that exists, or a null file, goes straight to setAudioSrc.
				if(file != null  && !file.exists()){
					expert_remark_seconds.setEnabled(false);
					downloadRecordFile(file);
				}else{
					expert_remark_seconds.setAudioSrc(file);
				}
			}else{
				 AppLogger.d("----- oralThing.seconds == 0--");
				 expert_remark_seconds.setVisibility(View.INVISIBLE);
			}

			// A markscore of 0 hides both the composite score and the sub-score row.
			if(oralThing.markscore == 0){
				composite_score.setVisibility(View.GONE);
				score_remark_parent.setVisibility(View.GONE);
			}else{
				composite_score.setVisibility(View.VISIBLE);
				score_remark_parent.setVisibility(View.VISIBLE);
				// The composite score is markscore / 20 in float, so 70 shows 3.5.
				composite_score.setText(BaseApp.getGlobleContext().getString(R.string.composite_score, (((float) oralThing.markscore / 20))));
				// These append icons to the labels' existing text, so each further setData adds
				// one more icon to each label.
				setScoreDrawable(pronounce, oralThing.markvoice);
				setScoreDrawable(tone, oralThing.marktone);
				setScoreDrawable(express, oralThing.marklink);
			}
		}
	}

	private void downloadRecordFile(final File file) {
		// The callback sets the same file object that was passed in, not the data it receives. The
		// failure callback is empty, so after a failure the player stays disabled.
		FollowSayNetManager.downloadTalkFile(mContext,oralThing.markfileid,file,new ResponseHandler<File>() {

			@Override
			public void onFailue() {

			}

			@Override
			public void onSuccess(File data, HeaderException e) {
				// The player is re-enabled only when the download reports no header exception.
				if(e == null){
					expert_remark_seconds.setEnabled(true);
					expert_remark_seconds.setAudioSrc(file);
				}
			}
		});
	}
  OnClickListener MyOnClickListener = new OnClickListener() { 
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.profile_image:
				FollowSayPlayFragment.pauseMediaPlayer(((BaseActivity) mContext).getSupportFragmentManager());  //暂停播放
				PersonalPageActivity.openThis(mContext,oralThing.userid);
				break;
			case R.id.expert_enter:
				FollowSayPlayFragment.pauseMediaPlayer(((BaseActivity) mContext).getSupportFragmentManager());
				go2RankingDetaiActivity();
				break;

			// profile_image_comment is registered with this listener but has no case of its own,
			// so its clicks end here.
			default:
				break;
			}
		}
	};



	/**
	 * 设置分数备注
	 * 
	 * @param score
	 * @param remark
	 */
	private void setScoreDrawable(TextView score, int remark) {
		// A single space is used as a placeholder character, which the image span below covers.
		SpannableString spannableString = new SpannableString(" ");
		Drawable d = getResources().getDrawable(getRemarkDrawable(remark));
		// An image span draws a drawable at its set bounds, so the intrinsic size is applied here.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		spannableString.setSpan(new VerticalCenterImageSpan(d), spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		score.append(spannableString);
	}

	/**
	 * 获取备注图片
	 * 
	 * @param mark
	 * @return
	 */
	private int getRemarkDrawable(int mark) {
		// The mark is bucketed by integer division by 20: 100 gives a, 85 gives b, 60 gives c, 45
		// gives d, and anything below 40 falls to e.
		switch (mark / 20) {
		case 5:
			return R.mipmap.follow_say_ic_composite_score_a;
		case 4:
			return R.mipmap.follow_say_ic_composite_score_b;
		case 3:
			return R.mipmap.follow_say_ic_composite_score_c;
		case 2:
			return R.mipmap.follow_say_ic_composite_score_d;
		default:
			return R.mipmap.follow_say_ic_composite_score_e;
		}
	}

	/**
	 * 跳转到排行页面
	 */
	private void go2RankingDetaiActivity() {
		// The ranking page opens for the material of the oralRecord from the last setData.
		RankingDetailActivity.openThis((BaseActivity) mContext, oralRecord.oralid, oralRecord.title);
	}

	/**
	 * The count is put into the latest_reply_count format string.
	 */
	public void setCommentNum(int num) {
		latest_reply_count.setText(BaseApp.getGlobleContext().getString(R.string.latest_reply_count, num));
	}

}
