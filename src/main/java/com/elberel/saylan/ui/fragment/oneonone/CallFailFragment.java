package com.elberel.saylan.ui.fragment.oneonone;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberel.saylan.BaseApp;
import com.elberel.saylan.R;
import com.elberel.saylan.common.animation.AnimUtil;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.common.utils.ScreenUtil;
import com.elberel.saylan.model.oto.CallMessageEntitiy;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.RoundImageView;

import java.util.Date;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * 一对一呼叫超时界面
 */
public class CallFailFragment extends BaseFragment implements View.OnClickListener {
	@ViewInject(id = R.id.iv_backgroud)
	private ImageView iv_backgroud;
	@ViewInject(id = R.id.tv_username)
	private TextView tv_username;
	@ViewInject(id = R.id.riv_profile)
	private RoundImageView riv_profile;
	@ViewInject(id = R.id.tv_noanswer_hint)
	private TextView tv_noanswer_hint;

	@ViewInject(id = R.id.iv_close)
	private ImageView iv_close;
	@ViewInject(id = R.id.iv_recall)
	private ImageView iv_recall;

	private int mScreenWidth;
	private int mScreenHeight;

	@Override
	protected View initRootView(LayoutInflater inflater) {
		return View.inflate(mActivity, R.layout.fragment_call_fail, null);
	}

	@Override
	protected void afterView(View view, Bundle savedInstanceState) {
		super.afterView(view, savedInstanceState);
		initView();
		initAnimator();
	}

	/**
	 * Mirrors the entry animation of the incoming-call screen: avatar from above, close from the
	 * left, redial from the right.
	 */
	private void initAnimator() {
		AnimUtil.chgTextColor(tv_username, 1442840575, Color.WHITE);
		AnimUtil.chgTextColor(tv_noanswer_hint, 1442840575, Color.WHITE);

		riv_profile.post(new Runnable() {

			@Override
			public void run() {
				// Runs in a post for the same reason: the layout bounds are only valid after
				// layout.
				AnimUtil.translationY(riv_profile,
						new float[] { -(riv_profile.getBottom() - riv_profile.getTop()),
								riv_profile.getTop() });
			}
		});

		// 获取屏幕宽高
		mScreenHeight = ScreenUtil.getScreenHeight(BaseApp.getGlobleContext());
		mScreenWidth = ScreenUtil.getScreenWidth(BaseApp.getGlobleContext());

		// 设置关闭按钮动画
		iv_close.post(new Runnable() {
			@Override
			public void run() {
				AnimUtil.translationX(iv_close, new float[] { -(iv_close.getRight() - iv_close.getLeft()), iv_close.getLeft() });
			}
		});

		// 设置重拨按钮动画
		iv_recall.post(new Runnable() {
			@Override
			public void run() {
				// Starts off the right screen edge by screen width plus button width.
				AnimUtil.translationX(iv_recall, new float[] { mScreenWidth + (iv_recall.getRight() - iv_recall.getLeft()), iv_recall.getLeft() });
			}
		});

	}

	private void initView() {

		// Shows the avatar stored under USER36ID in preferences, not one taken from a call
		// message.
		ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + SPUtil.getInstance().getStringValueByKey("USER36ID"), riv_profile,
				ImageLoaderUtil.getAvatarDisplayOptions());

		iv_close.setOnClickListener(this);
		iv_recall.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_close:
				close();
				break;
			case R.id.iv_recall:
				recall();
				break;
		}
	}

	/**
	 * Places the same call again, as the call was placed first: a new request on the waiting page.
	 */
	private void recall() {
		CallMessageEntitiy callMsgEntity = getArguments().getParcelable("TYPE_CALL_MSG");
		callMsgEntity.type = 10010;
		callMsgEntity.sendtime = new Date().getTime();
		CallWattingFragment contentFragment = new CallWattingFragment();
		contentFragment.setArguments(getArguments());
		mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, contentFragment).commit();
	}

	private void close() {
		AnimUtil.chgTextColor(tv_username, Color.WHITE, 1442840575);
		AnimUtil.chgTextColor(tv_noanswer_hint, Color.WHITE, 1442840575);

		AnimUtil.translationY(riv_profile, new float[] { riv_profile.getTop(),
				-(riv_profile.getBottom() - riv_profile.getTop()) });

		AnimUtil.translationX(iv_close, new float[] { iv_close.getLeft(),
				-(iv_close.getRight() - iv_close.getLeft()) });

		// The listener sits on the last slide, so the activity finishes when the redial button has
		// left the screen.
		AnimUtil.translationX(iv_recall, new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mActivity.finish();
				//重写activity动画
				mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		}, new float[] { iv_recall.getLeft(), mScreenWidth });
	}
}
