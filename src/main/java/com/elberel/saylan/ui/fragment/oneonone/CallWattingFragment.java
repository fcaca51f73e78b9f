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
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.CommonUtil;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.common.utils.ScreenUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.oto.CallMessageEntitiy;
import com.elberel.saylan.ui.activity.oneonone.CallActivity;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.RoundImageView;

import java.util.Date;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * 一对一呼叫等待界面
 */
public class CallWattingFragment extends BaseFragment implements View.OnClickListener {

	@ViewInject(id = R.id.iv_backgroud)
	private ImageView iv_backgroud;
	@ViewInject(id = R.id.riv_profile)
	private RoundImageView riv_profile;
	@ViewInject(id = R.id.tv_username)
	private TextView tv_username;
	@ViewInject(id = R.id.tv_hint)
	private TextView tv_hint;
	@ViewInject(id = R.id.iv_cacel)
	private ImageView iv_cacel;

	private CallMessageEntitiy mCallMsgEntity;
	private MyHandler mHandler = new MyHandler();
	/**
	 * Hides BaseFragment's mActivity with a CallActivity-typed field, assigned in afterView.
	 */
	private CallActivity mActivity;

	private static final int TYPE_REFUSE = 100;
	private static final int TYPE_SERVER_REFUSE = 200;
	private static final int TYPE_ACCEPT = 300;
	private static final int TYPE_TIMEOUT = 400;
	/** 呼叫超时: no answer within a minute shows CallFailFragment */
	private static final int CALL_TIMEOUT = 60 * 1000;

	/** 自定义websocket消息回调 */
	private WebSocket.StringCallback wsCallBack = new WebSocket.StringCallback() {
		@Override
		public void onStringAvailable(String data) {
			if (data != null) {
				CallMessageEntitiy callMsgEntity = new Gson().fromJson(data, CallMessageEntitiy.class);
				// 20210 is the callee refusing, 20240 a refusal from the server, and 20010 the
				// callee answering. Other types are ignored.
				if (callMsgEntity.type == 20210) {// 关闭页面
					Message msg = Message.obtain();
					msg.what = TYPE_REFUSE;
					mHandler.sendMessage(msg);
				} else if (callMsgEntity.type == 20240) {// 服务器拒绝
					Message msg = Message.obtain();
					msg.what = TYPE_SERVER_REFUSE;
					mHandler.sendMessage(msg);
				} else if (callMsgEntity.type == 20010) {// 被叫接听

					Message msg = Message.obtain();
					msg.what = TYPE_ACCEPT;
					msg.obj = callMsgEntity;
					mHandler.sendMessage(msg);
				}
			}
		}
	};

	/**
	 * Moves socket events onto the main thread, where views and fragment transactions can be
	 * touched.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case TYPE_REFUSE:
					// 退出页面动画
					exitAnimator();
					break;
				case TYPE_SERVER_REFUSE:
					// 服务器拒绝，关闭页面
					exitAnimator();
					break;
				case TYPE_ACCEPT:
					CallMessageEntitiy callMsgEntity = (CallMessageEntitiy) msg.obj;
					callAccept(callMsgEntity);
					break;
				case TYPE_TIMEOUT:
					callTimeout();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 处理被叫接听返回消息
	 * @param callMsg
	 */
	private void callAccept(CallMessageEntitiy callMsg) {
		AppLogger.w("TAG_ONEONONE", "callWatting---AcceptCallMsg--->" + callMsg);
		mHandler.removeMessages(TYPE_TIMEOUT);
		// 改变消息类型发送给被叫方
		callMsg.type = 30010;
		int tempSendId = callMsg.sendid;
		callMsg.sendid = callMsg.receiveid;
		callMsg.receiveid = tempSendId;
		callMsg.sendtime = new Date().getTime();
		// 向服务器发送ACCEPT_ACK
		String ackCallMsg = new Gson().toJson(callMsg);
		BaseApp.mWebSocket.send(ackCallMsg);
		// 清除消息回调
		BaseApp.mWebSocket.setStringCallback(null);

		// 通话页面控制————添加 CallingFragment
		Bundle bundle = new Bundle();
		// CallingFragment gets the entity with the callee in receiveid and this user in sendid.
		bundle.putParcelable("TYPE_CALL_MSG", callMsg);
		CallingFragment contentFragment = new CallingFragment();
		contentFragment.setArguments(bundle);
		mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, contentFragment)
				.commit();
	}

	@Override
	protected View initRootView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_call_watting, null);
	}

	@Override
	protected void afterView(View view, Bundle savedInstanceState) {
		super.afterView(view, savedInstanceState);
		mActivity = (CallActivity) getActivity();
		// 接收并初始化bundle数据，获取呼出发起页所传递过来的CallMessageEntitiy实例
		mCallMsgEntity = getArguments().getParcelable("TYPE_CALL_MSG");
		initView();
		initAnimator();

		startWSCall();
	}

	private void initView() {
		ImageLoaderUtil.displayImage(Url_Base + "/dir/face/"
				+ StringUtil.get36idFromId(mCallMsgEntity.receiveid), riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());

		tv_username.setText(SPUtil.getInstance().getStringValueByKey("CALL_NATIVE_NAME"));
		iv_cacel.setOnClickListener(this);
	}

	/**
	 * 初始化动画
	 */
	private void initAnimator() {
		// The avatar moves from 127 dp above to 70 dp down; exitAnimator plays the same values in
		// reverse.
		AnimUtil.translationY(riv_profile, new float[] { -CommonUtil.dp2px(BaseApp.getGlobleContext(), 127),
				CommonUtil.dp2px(mActivity, 70) });
		//imageview距离底部的距离==屏幕高度-statusBar高度+imageview高度
		int cacelHeight = ScreenUtil.getScreenHeight(BaseApp.getGlobleContext())
				- ScreenUtil.getStatusHeight(BaseApp.getGlobleContext())
				+ CommonUtil.dp2px(BaseApp.getGlobleContext(), iv_cacel.getMeasuredHeight());

		// The cancel button starts below the visible area and rises 100 dp plus its own height.
		// Before layout getMeasuredHeight may be 0, and here it is passed through dp2px as if it
		// were dp.
		AnimUtil.translationY(iv_cacel,
				new float[] { cacelHeight,
						cacelHeight
						- CommonUtil.dp2px(BaseApp.getGlobleContext(), 100)
						- CommonUtil.dp2px(BaseApp.getGlobleContext(), iv_cacel.getMeasuredHeight()) });

		// 设置标题文字颜色动画
		AnimUtil.chgTextColor(tv_username, 1442840575, Color.WHITE);
		AnimUtil.chgTextColor(tv_hint, 1442840575, Color.WHITE);
	}

	/**
	 * 开始呼叫
	 */
	private void startWSCall() {
		// If the socket is null, no request is sent and no callback is set; the page still shows.
		if (BaseApp.mWebSocket != null) {
			BaseApp.mWebSocket.setStringCallback(wsCallBack);
			String requestCallMsg = new Gson().toJson(mCallMsgEntity);
			BaseApp.mWebSocket.send(requestCallMsg); // 发送呼叫请求
			mHandler.sendEmptyMessageDelayed(TYPE_TIMEOUT, CALL_TIMEOUT);
		}
	}

	/**
	 * 呼叫超时: the call is withdrawn (10210, as a cancel) and CallFailFragment takes the screen.
	 */
	private void callTimeout() {
		mCallMsgEntity.type = 10210;
		BaseApp.mWebSocket.send(new Gson().toJson(mCallMsgEntity));
		BaseApp.mWebSocket.setStringCallback(null);
		// the fail page gets the call, to place it again
		CallFailFragment failFragment = new CallFailFragment();
		failFragment.setArguments(getArguments());
		mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, failFragment)
				.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_cacel: // 取消呼叫
				cancel();
				break;
		}
	}

	/**
	 * 提交取消呼叫请求
	 */
	private void cancel() {
		// The cancel reuses the outgoing request and changes only the type to 10210, so ids and
		// topicid stay the same as the original request.
		mCallMsgEntity.type = 10210;
		String cancelCallMsg = new Gson().toJson(mCallMsgEntity);
		BaseApp.mWebSocket.send(cancelCallMsg);

		// 页面退出动画
		exitAnimator();
	}

	/**
	 * 退出页面动画
	 */
	private void exitAnimator() {
		// 清除消息回调
		BaseApp.mWebSocket.setStringCallback(null);
		mHandler.removeMessages(TYPE_TIMEOUT);
		// The callback is cleared first so a late reply cannot start the exit twice. The button's
		// slide starts when the avatar's slide starts.
		AnimUtil.translationY(riv_profile, new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				animator();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		}, new float[] { CommonUtil.dp2px(mActivity, 70), -CommonUtil.dp2px(BaseApp.getGlobleContext(), 127) });
	}

	/**
	 * Plays the cancel button's entry path in reverse; when it ends the activity is finished.
	 */
	private void animator() {
		//imageview距离底部的距离==屏幕高度-statusBar高度+imageview高度
		int cacelHeight = ScreenUtil.getScreenHeight(BaseApp.getGlobleContext())
				- ScreenUtil.getStatusHeight(BaseApp.getGlobleContext())
				+ CommonUtil.dp2px(BaseApp.getGlobleContext(), iv_cacel.getMeasuredHeight());

		AnimUtil.translationY(iv_cacel, new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// 动画结束后，关闭页面
				mActivity.finish();
				//重写activity动画
				mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		}, new float[] {
				cacelHeight
				- CommonUtil.dp2px(BaseApp.getGlobleContext(), 100)
				- CommonUtil.dp2px(BaseApp.getGlobleContext(), iv_cacel.getMeasuredHeight()),
				cacelHeight
		});
	}
}
