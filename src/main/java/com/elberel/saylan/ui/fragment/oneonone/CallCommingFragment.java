package com.elberel.saylan.ui.fragment.oneonone;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.koushikdutta.async.http.WebSocket;
import com.elberel.saylan.BaseApp;
import com.elberel.saylan.R;
import com.elberel.saylan.common.animation.AnimUtil;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.common.utils.ScreenUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.oto.CallMessageEntitiy;
import com.elberel.saylan.netbusiness.NativieWsCallBack;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.RoundImageView;

import java.util.Date;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * 一对一呼入界面
 */
public class CallCommingFragment extends BaseFragment implements View.OnClickListener {

	@ViewInject(id = R.id.iv_backgroud)
	private ImageView iv_backgroud;
	@ViewInject(id = R.id.riv_profile)
	private RoundImageView riv_profile;
	@ViewInject(id = R.id.tv_username)
	private TextView tv_username;
	@ViewInject(id = R.id.iv_hangup)
	private ImageView iv_hangup;
	@ViewInject(id = R.id.iv_answer)
	private ImageView iv_answer;
	@ViewInject(id = R.id.tv_comming_hint)
	private TextView tv_comming_hint;

	private int mScreenWidth;
	private int mScreenHeight;
	private CallMessageEntitiy mCallMsgEntity;

	private MyHandler mHandler = new MyHandler();

	/** WEBSOCKET消息回调 */
	private WebSocket.StringCallback wsCallBack = new WebSocket.StringCallback() {
		@Override
		public void onStringAvailable(String s) {
			// Runs on the socket's own thread, so every UI change is posted to mHandler instead of
			// done here. A null or non-JSON frame is not guarded against in this callback.
			CallMessageEntitiy callMsgEntity = new Gson().fromJson(s, CallMessageEntitiy.class);
			// 30010 is the accept acknowledgement the caller sends back; 10210 is the caller
			// cancelling before an answer. Other types are ignored.
			if (callMsgEntity.type == 30010) {
				// 交换socket消息的sendid与receiveid的值，便于通话页面使用此类消息做其他操作
				int tempSendId = callMsgEntity.sendid;
				// After the swap, sendid holds the former receiveid and receiveid the former
				// sendid, so CallingFragment sees the ids from this side's point of view.
				callMsgEntity.sendid = callMsgEntity.receiveid;
				callMsgEntity.receiveid = tempSendId;

				Message message = Message.obtain();
				message.what = TYPE_ACCEPT_ACK;
				message.obj = callMsgEntity;
				mHandler.sendMessage(message);
			} else if (callMsgEntity.type == 10210) {
				Message msg = Message.obtain();
				msg.what = TYPE_CANCEL_REQUESE;
				mHandler.sendMessage(msg);
			}
		}

	};

	/**
	 * Handler "what" codes; they only need to differ from each other within this fragment.
	 */
	private static final int TYPE_CANCEL_REQUESE = 100;
	private static final int TYPE_ACCEPT_ACK = 200;

	@Override
	protected View initRootView(LayoutInflater inflater) {
		return View.inflate(mActivity, R.layout.fragment_call_comming, null);
	}

	@Override
	protected void afterView(View view, Bundle savedInstanceState) {
		super.afterView(view, savedInstanceState);
		// 获取填充好一对一通话呼入信息的对象
		mCallMsgEntity = getArguments().getParcelable("TYPE_CALL_MSG");
		initView();
		initAnimator();
		// 为Websocket添加消息回调对象
		BaseApp.mWebSocket.setStringCallback(wsCallBack);
	}

	private void initView() {
		// The avatar shown is the caller's, built from sendid converted to its 36-id form.
		ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + StringUtil.get36idFromId(mCallMsgEntity.sendid),
				riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());
		tv_username.setText(mCallMsgEntity.username);
		iv_hangup.setOnClickListener(this);
		iv_answer.setOnClickListener(this);
	}

	/**
	 * 初始化动画
	 */
	private void initAnimator() {
		// 设置标题文字颜色动画
		AnimUtil.chgTextColor(tv_username, 1442840575, Color.WHITE);
		// The same start colour as tv_username, so both texts fade in together; cancelAnimator
		// runs the reverse.
		AnimUtil.chgTextColor(tv_comming_hint, 1442840575, Color.WHITE);

		// Posted so the view has been laid out; before layout getTop and getBottom are still 0.
		// The start value is minus the view height, e.g. a 200 px tall avatar starts 200 px above.
		riv_profile.post(new Runnable() {

			@Override
			public void run() {
				// 设置头像移动动画
				AnimUtil.translationY(riv_profile,
						new float[] { -(riv_profile.getBottom() - riv_profile.getTop()),
								riv_profile.getTop() });
			}
		});

		// 获取屏幕宽高
		mScreenHeight = ScreenUtil.getScreenHeight(BaseApp.getGlobleContext());
		mScreenWidth = ScreenUtil.getScreenWidth(BaseApp.getGlobleContext());

		// 设置挂断按钮动画
		iv_hangup.post(new Runnable() {
			@Override
			public void run() {
				// Starts one button width to the left of the view's left edge and slides to its
				// left edge.
				AnimUtil.translationX(iv_hangup, new float[] { -(iv_hangup.getRight() - iv_hangup.getLeft()), iv_hangup.getLeft() });
			}
		});

		// 设置接听按钮动画
		iv_answer.post(new Runnable() {
			@Override
			public void run() {
				// Starts past the right screen edge (screen width plus button width) and slides in
				// from there. It reads mScreenWidth, which is set before this post runs.
				AnimUtil.translationX(iv_answer, new float[] { mScreenWidth + (iv_answer.getRight() - iv_answer.getLeft()), iv_answer.getLeft() });
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_hangup:// 挂断
				// 向服务器发送挂断呼叫请求，即拒绝服务器转发过来的呼叫请求
				cancelRequest();
				break;
			case R.id.iv_answer:// 接听
				// 改变呼入消息类型，发送给对方表示呼叫被接听
				mCallMsgEntity.type = 20010;
				mCallMsgEntity.sendtime = new Date().getTime();
				mCallMsgEntity.receiveid = mCallMsgEntity.sendid;// 设置目标UID
				// The sender is taken from the stored user id, not from the old receiveid.
				mCallMsgEntity.sendid = SPUtil.getInstance().getIntValueByKey("USERID");// 设置发送者UID

				// 发送接听消息
				String acceptCallMsg = new Gson().toJson(mCallMsgEntity);
				BaseApp.mWebSocket.send(acceptCallMsg);
				break;
		}
	}

	/**
	 * 拒绝呼叫请求，并返回主页
	 */
	private void cancelRequest() {
		CallMessageEntitiy refuseCallMsgEntity = new CallMessageEntitiy();
		refuseCallMsgEntity.type = 20210;
		// The refusal goes back to the caller: this user as sender, the caller as receiver, with
		// the same topicid.
		refuseCallMsgEntity.sendid = mCallMsgEntity.receiveid;
		refuseCallMsgEntity.receiveid = mCallMsgEntity.sendid;
		refuseCallMsgEntity.sendtime = new Date().getTime();
		refuseCallMsgEntity.username = SPUtil.getInstance().getStringValueByKey("USER_NAME");
		refuseCallMsgEntity.topicid = mCallMsgEntity.topicid;
		String refuseCallMsg = new Gson().toJson(refuseCallMsgEntity);
		BaseApp.mWebSocket.send(refuseCallMsg);

		cancelAnimator();
	}

	/**
	 * 退出动画，结束后关闭页面
	 */
	private void cancelAnimator() {
		AnimUtil.chgTextColor(tv_username, Color.WHITE, 1442840575);
		AnimUtil.chgTextColor(tv_comming_hint, Color.WHITE, 1442840575);
		// Each exit runs its enter animation backwards: the avatar slides up out of view and
		// hangup slides off to the left.
		AnimUtil.translationY(riv_profile, new float[] { riv_profile.getTop(),
				-(riv_profile.getBottom() - riv_profile.getTop()) });
		AnimUtil.translationX(iv_hangup, new float[] { iv_hangup.getLeft(),
				-(iv_hangup.getRight() - iv_hangup.getLeft()) });
		// Only the answer button's animation carries the listener, so the activity is finished
		// when this last slide ends.
		AnimUtil.translationX(iv_answer, new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Ends the whole activity, not just this fragment; fade_in and fade_out replace
				// the default window transition.
				mActivity.finish();
				//重写activity动画
				mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		}, new float[] { iv_answer.getLeft(), mScreenWidth });
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 设置原有的消息回调
		BaseApp.mWebSocket.setStringCallback(new NativieWsCallBack(mActivity));
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case TYPE_CANCEL_REQUESE:
					// Reached when the caller cancels: the exit plays and the activity closes.
					cancelAnimator();
					break;
				case TYPE_ACCEPT_ACK:
					CallMessageEntitiy callMsgEntity = (CallMessageEntitiy) msg.obj;
					Bundle bundle = new Bundle();
					bundle.putParcelable("TYPE_CALL_MSG", callMsgEntity);
					CallingFragment contentFragment = new CallingFragment();
					contentFragment.setArguments(bundle);
					// Moves to the in-call screen in the same container, passing the entity with
					// the ids swapped.
					mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, contentFragment)
							.commit();
					break;
			}
			super.handleMessage(msg);
		}
	}
}
