package com.elberel.saylan.ui.fragment.oneonone;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.koushikdutta.async.http.WebSocket;
import com.elberel.saylan.BaseApp;
import com.elberel.saylan.R;
import com.elberel.saylan.common.manager.FloatWindowManager;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.oto.CallMessageEntitiy;
import com.elberel.saylan.model.oto.OtoTalkEntity;
import com.elberel.saylan.netbusiness.CallManager;
import com.elberel.saylan.netbusiness.GsonUtil;
import com.elberel.saylan.netbusiness.NativieWsCallBack;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.service.CallFloatWindowService;
import com.elberel.saylan.ui.dialog.CallComplitedDialog;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.RoundImageView;

import java.text.DecimalFormat;
import java.util.Date;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * 一对一通话中界面. Args: "TYPE_CALL_MSG" = the accepted call's CallMessageEntitiy, with this user in
 * sendid and the other person in receiveid (both call fragments pass it that way). Shows the other
 * person and the call time; hanging up (here or on the other side) ends the call, the student side
 * then gets the cost from the server, and the finished dialog closes the activity. The voice itself
 * is not carried by this screen.
 */
public class CallingFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Filled by BaseFragment.onCreateView before afterView.
	 */
	@ViewInject(id = R.id.riv_profile)
	private RoundImageView riv_profile;
	@ViewInject(id = R.id.tv_username)
	private TextView tv_username;
	@ViewInject(id = R.id.tv_calling_hint)
	private TextView tv_calling_hint;
	@ViewInject(id = R.id.tv_call_duration)
	private TextView tv_call_duration;
	@ViewInject(id = R.id.iv_hangup)
	private ImageView iv_hangup;

	/**
	 * Hang-up message type: 20210, the 挂断 that CallCommingFragment sends and CallWattingFragment
	 * closes on; either side sends it to end the running call.
	 */
	private static final int TYPE_HANGUP = 20210;

	/**
	 * Handler "what" codes.
	 */
	private static final int WHAT_HANGUP = 100;
	private static final int WHAT_TICK = 200;

	private CallMessageEntitiy mCallMsgEntity;
	/**
	 * elapsedRealtime when the call was connected, i.e. when this fragment was created.
	 */
	private long mStartTime;
	/**
	 * True from connect until either side hangs up.
	 */
	private boolean mCalling;
	/**
	 * Result that arrived while the screen was not resumed; shown in onResume.
	 */
	private Bundle mPendingResult;

	/**
	 * Built with no Looper argument, so its messages run on the looper of the thread that creates
	 * the fragment.
	 */
	private MyHandler mHandler = new MyHandler();

	/** WEBSOCKET消息回调: the other side hanging up */
	private WebSocket.StringCallback wsCallBack = new WebSocket.StringCallback() {
		@Override
		public void onStringAvailable(String s) {
			// Runs on the socket's thread; the UI work is posted to mHandler.
			CallMessageEntitiy callMsgEntity = new Gson().fromJson(s, CallMessageEntitiy.class);
			// Other message types are ignored while this callback is set.
			if (callMsgEntity.type == TYPE_HANGUP) {
				// Handed to mHandler because endCall touches views.
				mHandler.sendEmptyMessage(WHAT_HANGUP);
			}
		}
	};

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_HANGUP:
					// 对方挂断
					endCall();
					break;
				case WHAT_TICK:
					updateDuration();
					if (mCalling) {
						// the next whole second of the call, so that no second is skipped
						sendEmptyMessageDelayed(WHAT_TICK, 1000 - (SystemClock.elapsedRealtime() - mStartTime) % 1000);
					}
					break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must hold the call message, or everything below fails.
		mCallMsgEntity = getArguments().getParcelable("TYPE_CALL_MSG");
		// elapsedRealtime does not follow wall-clock changes. onCreate runs once per instance, so
		// a rebuilt view keeps this start.
		mStartTime = SystemClock.elapsedRealtime();
		mCalling = true;
	}

	@Override
	protected View initRootView(LayoutInflater inflater) {
		return View.inflate(mActivity, R.layout.fragment_calling, null);
	}

	@Override
	protected void afterView(View view, Bundle savedInstanceState) {
		super.afterView(view, savedInstanceState);
		initView();
		// Removed first, so a rebuilt view does not run two tick chains.
		mHandler.removeMessages(WHAT_TICK);
		mHandler.sendEmptyMessage(WHAT_TICK);
		// Posted: CallCommingFragment, replaced by this one, puts NativieWsCallBack back in its
		// onDetach, which runs after this view is created in the same transaction.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// If the call ended before this ran, the socket keeps its default callback.
				if (mCalling) {
					BaseApp.mWebSocket.setStringCallback(wsCallBack);
				}
			}
		});
	}

	private void initView() {
		// receiveid is the other person, so the avatar is theirs.
		ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + StringUtil.get36idFromId(mCallMsgEntity.receiveid),
				riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());
		// Students place the calls: the teacher's name was saved before calling, while username
		// carries the caller's name, which is what the teacher sees.
		if (mActivity.isStudent()) {
			tv_username.setText(SPUtil.getInstance().getStringValueByKey("CALL_NATIVE_NAME"));
		} else {
			tv_username.setText(mCallMsgEntity.username);
		}
		iv_hangup.setOnClickListener(this);
	}

	private int getCallSeconds() {
		// Truncated to whole seconds: 1999 ms counts as 1.
		return (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
	}

	private void updateDuration() {
		tv_call_duration.setText(formatSeconds(getCallSeconds()));
	}

	/**
	 * mm:ss, e.g. 125 gives "02:05", as in the floating call window.
	 */
	private static String formatSeconds(int second) {
		// Static so CallResultDialog can use it. Minutes are not capped: 3725 gives "62:05".
		return String.format("%02d:%02d", second / 60, second % 60);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_hangup:// 挂断
				hangUp();
				break;
		}
	}

	/**
	 * Tells the other side the call is over, in the same JSON form as the other call messages,
	 * then ends it here.
	 */
	private void hangUp() {
		// A second tap, or a tap after the other side hung up, sends nothing.
		if (!mCalling) {
			return;
		}
		CallMessageEntitiy hangupCallMsgEntity = new CallMessageEntitiy();
		hangupCallMsgEntity.type = TYPE_HANGUP;
		// Sender and receiver stay as in the arguments: this user, then the other person.
		hangupCallMsgEntity.sendid = mCallMsgEntity.sendid;
		hangupCallMsgEntity.receiveid = mCallMsgEntity.receiveid;
		// sendtime is in milliseconds since the epoch.
		hangupCallMsgEntity.sendtime = new Date().getTime();
		hangupCallMsgEntity.username = SPUtil.getInstance().getStringValueByKey("USER_NAME");
		hangupCallMsgEntity.channelname = mCallMsgEntity.channelname;
		hangupCallMsgEntity.topicid = mCallMsgEntity.topicid;
		hangupCallMsgEntity.purchaseid = mCallMsgEntity.purchaseid;
		String hangupCallMsg = new Gson().toJson(hangupCallMsgEntity);
		AppLogger.w("TAG_ONEONONE", "calling---hangup--->" + hangupCallMsg);
		BaseApp.mWebSocket.send(hangupCallMsg);

		// Ends locally at once, without waiting for any answer.
		endCall();
	}

	/**
	 * Stops the timer and the floating window; the student side then asks for the cost. Runs once,
	 * whichever side hung up.
	 */
	private void endCall() {
		if (!mCalling) {
			return;
		}
		// Cleared first, so the tick chain and the posted callback stop.
		mCalling = false;
		mHandler.removeMessages(WHAT_TICK);
		// Fixed here, so the duration text, the cost request and the dialog all use one number.
		int seconds = getCallSeconds();
		tv_call_duration.setText(formatSeconds(seconds));
		// Disabled so the button cannot be tapped again.
		iv_hangup.setEnabled(false);
		stopFloatWindow();

		// Only the student side asks for a cost. The teacher's dialog shows none.
		if (mActivity.isStudent()) {
			requestCost(seconds);
		} else {
			showResult(seconds, -1);
		}
	}

	/**
	 * 通话扣费: a course call (one with a purchase) goes to courseChatCost, any other call to
	 * chatCost; the teacher is the other person.
	 */
	private void requestCost(final int seconds) {
		// Every path ends in showResult, so the dialog always appears, with amount -1 when no cost
		// is known.
		ResponseHandler<String> costHandler = new ResponseHandler<String>() {
			@Override
			public void onSuccess(String data, HeaderException e) {
				mActivity.showLoading(false);
				if (e != null) {
					// The request arrived but the server returned an error in the header.
					mActivity.showToast(e.getErrorMsg());
					showResult(seconds, -1);
				} else if (data != null) {
					// The body is the talk record of this call; amount is in cents.
					OtoTalkEntity talkEntity = GsonUtil.getInstance().getGson().fromJson(data, OtoTalkEntity.class);
					showResult(seconds, talkEntity.amount);
				} else {
					showResult(seconds, -1);
				}
			}

			@Override
			public void onFailue() {
				mActivity.showLoading(false);
				mActivity.showToast(getString(R.string.tx_net_exception));
				showResult(seconds, -1);
			}
		};
		// The server finds the call by channelname and the teacher's 36 id.
		String teacherId = StringUtil.get36idFromId(mCallMsgEntity.receiveid);
		mActivity.showLoading(true);
		// A purchaseid above 0 marks a course call.
		if (mCallMsgEntity.purchaseid > 0) {
			CallManager.courseChatCost(mActivity, mCallMsgEntity.channelname, teacherId, costHandler);
		} else {
			CallManager.chatCost(mActivity, mCallMsgEntity.channelname, teacherId, costHandler);
		}
	}

	/**
	 * Shows the call finished dialog; amount -1 leaves the cost out.
	 */
	private void showResult(int seconds, int amount) {
		Bundle bundle = new Bundle();
		bundle.putInt(CallResultDialog.TAG_SECONDS, seconds);
		bundle.putInt(CallResultDialog.TAG_AMOUNT, amount);
		// A dialog cannot be shown after the state is saved: wait until the screen is back.
		if (!isResumed()) {
			mPendingResult = bundle;
			return;
		}
		CallResultDialog dialog = new CallResultDialog();
		dialog.setArguments(bundle);
		// CallComplitedDialog is a framework DialogFragment.
		dialog.show(mActivity.getFragmentManager(), "CallComplitedDialog");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Back in the app: the floating window is no longer needed.
		stopFloatWindow();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared before showing, so a later onResume does not show it twice.
		if (mPendingResult != null) {
			Bundle bundle = mPendingResult;
			mPendingResult = null;
			showResult(bundle.getInt(CallResultDialog.TAG_SECONDS), bundle.getInt(CallResultDialog.TAG_AMOUNT));
		}
	}

	/**
	 * The floating call window, started by HomeWatcherReceiver when the app is left during the
	 * call, goes away.
	 */
	private void stopFloatWindow() {
		// Stopping a service that is not running does nothing, so this may be called repeatedly.
		mActivity.stopService(new Intent(mActivity, CallFloatWindowService.class));
		// The service only stops its timer; the window is removed here.
		FloatWindowManager.removeCallWindow(BaseApp.getGlobleContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending ticks, hang-ups and the posted callback, so none of them run after
		// destroy.
		mHandler.removeCallbacksAndMessages(null);
		stopFloatWindow();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 设置原有的消息回调
		BaseApp.mWebSocket.setStringCallback(new NativieWsCallBack(mActivity));
	}

	/**
	 * CallComplitedDialog filled with the call's result; closing it closes the call screen. Args:
	 * TAG_SECONDS (int) and TAG_AMOUNT (int cents, -1 for none).
	 */
	public static class CallResultDialog extends CallComplitedDialog {

		public static final String TAG_SECONDS = "TAG_SECONDS";
		public static final String TAG_AMOUNT = "TAG_AMOUNT";

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// A missing key reads as 0.
			int seconds = getArguments().getInt(TAG_SECONDS);
			int amount = getArguments().getInt(TAG_AMOUNT);
			// The dialog shows the current user's avatar, so the name is this user's too.
			((TextView) view.findViewById(R.id.tv_username))
					.setText(SPUtil.getInstance().getStringValueByKey("USER_NAME"));
			((TextView) view.findViewById(R.id.tv_call_duration))
					.setText(getString(R.string.oneonone_call_duration, formatSeconds(seconds)));
			TextView tv_call_pay = (TextView) view.findViewById(R.id.tv_call_pay);
			// An amount of 0 still shows as 0.00. Only a negative amount hides the cost.
			if (amount >= 0) {
				tv_call_pay.setText(getString(R.string.oneonone_call_pay,
						new DecimalFormat("#0.00").format(amount / 100.0)));
			} else {
				tv_call_pay.setVisibility(View.GONE);
			}
			((TextView) view.findViewById(R.id.tv_call_complited)).setText(R.string.oneonone_call_completed);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			// getActivity is null if the dialog is dismissed after the activity is gone.
			if (getActivity() != null) {
				getActivity().finish();
				// overridePendingTransition right after finish sets this exit's animation.
				getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		}
	}
}
