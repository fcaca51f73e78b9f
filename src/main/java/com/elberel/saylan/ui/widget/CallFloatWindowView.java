/*
 * Shows a small floating call window with a status line and a call timer, and lets the user drag
 * it around or tap it. On touch down it records the finger's offset inside the view and its screen
 * position below the status bar; each move turns these into a new window origin through
 * WindowManager; an up with no change in position counts as a tap and calls the click listener.
 * setParams must be called before the first drag, since updateViewPosition writes into that
 * object. viewWidth and viewHeight are static, so every instance shares them.
 */
package com.elberel.saylan.ui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elberel.saylan.BaseApp;
import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ScreenUtil;

public class CallFloatWindowView extends LinearLayout {
	/*
	 * 记录系统状态栏的高度
	 */
	private static int statusBarHeight;
	/*
	 * 用于更新小悬浮窗的位置
	 */
	public WindowManager mWindowManager;
	/*
	 * 定义上下文
	 */
	private Context mContext;
	private TextView tv_calling_status;
	private TextView tv_calling_duration;
	/*
	 * 小悬浮窗的参数
	 */
	private WindowManager.LayoutParams mParams;
	/*
	 * 记录当前手指位置在屏幕上的横坐标值
	 */
	private float xInScreen;

	/*
	 * 记录当前手指位置在屏幕上的纵坐标值
	 */
	private float yInScreen;

	/*
	 * 记录手指按下时在屏幕上的横坐标的值
	 */
	private float xDownInScreen;

	/*
	 * 记录手指按下时在屏幕上的纵坐标的值
	 */
	private float yDownInScreen;

	/*
	 * 记录手指按下时在小悬浮窗的View上的横坐标的值
	 */
	private float xInView;

	/*
	 * 记录手指按下时在小悬浮窗的View上的纵坐标的值
	 */
	private float yInView;
	
	public CallFloatWindowView(Context context) {
		super(context);
		this.mContext = context;
		mWindowManager = (WindowManager) context.getApplicationContext()
				.getSystemService(context.WINDOW_SERVICE);
		final View view = View.inflate(context, R.layout.float_window_calling,
				this);
		tv_calling_status = (TextView) this
				.findViewById(R.id.tv_calling_status);
		tv_calling_duration = (TextView) this
				.findViewById(R.id.tv_calling_duration);
		tv_calling_duration.setText("00:00");
		// Posting defers the size read until after the first layout pass; reading the edges in the
		// constructor would give 0 for both.
		view.post(new Runnable() {

			@Override
			public void run() {
				viewWidth = view.getRight() - view.getLeft();
				viewHeight = view.getBottom() - view.getTop();
			}
		});
		statusBarHeight = ScreenUtil.getStatusHeight(BaseApp
				.getGlobleContext());
	}

	
	/*
	 * 小悬浮窗的宽度
	 */
	public static int viewWidth;
	/*
	 * 小悬浮窗的高度
	 */
	public static int viewHeight;
	private ClickListener mClickListener;

	/**
	 * 点击事件
	 */
	public void setClickListener(ClickListener onClickListener) {
		this.mClickListener = onClickListener;
	}
	public interface ClickListener {
		void onClick(CallFloatWindowView floatWindowView);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			// Taking off the status bar height puts the y values in the same frame as mParams.y,
			// which is measured below the status bar.
			yDownInScreen = event.getRawY() - statusBarHeight;
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - statusBarHeight;
			break;
		case MotionEvent.ACTION_MOVE:
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - statusBarHeight;
			// 手指移动的时候更新小悬浮窗的位置
			updateViewPosition();
			break;
		case MotionEvent.ACTION_UP:
			// Only an exact match with the down position counts as a tap, so any move event that
			// changed the coordinates suppresses the click.
			if ((xDownInScreen == xInScreen) && (yDownInScreen == yInScreen)) {
				if (mClickListener != null) {
					mClickListener.onClick(this);
				}
			}

			break;
		}
		return true;
	}

	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	/*
	 * 更新小悬浮窗在屏幕中的位置
	 */
	public void updateViewPosition() {
		// The window origin is the finger's screen position minus the touch offset inside the
		// view; a finger at x 300 that first touched at x 40 gives x 260, so the grabbed point
		// stays under the finger.
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);
		mWindowManager.updateViewLayout(this, mParams);
	}

	/*
	 * 更新拨打状态提示语
	 */
	public void updateCallStatus(String status) {
		tv_calling_status.setText(status);
	}

	/*
	 * 更新拨打耗时提示
	 */
	public void updataCallDuration(int second) {
		// Minutes are not capped at 59: 125 shows as "02:05" and 3600 as "60:00".
		tv_calling_duration.setText(String.format("%02d:%02d", second / 60,
				second % 60));
	}
}
