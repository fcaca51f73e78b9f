/*
 * Draws circular progress: an optional full circle, and over it an arc that starts at the top and
 * grows clockwise in proportion to progress over max. XML attributes set the stroke width and
 * colour of the circle and the arc; onSizeChanged works out the square drawing area and the arc
 * bounds, and onDraw uses them. Each setter updates its field and paint and then calls
 * postInvalidate, so the setters can be called from a background thread.
 */
package com.elberel.saylan.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elberel.saylan.R;

public class ProgressWheel extends View {
	private int mCircleColor;
	private int mWheelWidth;
	private int mCircleThick;
	private Paint mCirclePaint;
	private Paint mRingPaint;
	private RectF mRingRect;
	/**
	 * With the default of 360, one unit of progress is one degree.
	 */
	private int mMax = 360;
	private int mProgress = 0;
	private int mRingThick;
	private int mRingColor;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ProgressWheel);
		mCircleThick = (int) a.getDimension(R.styleable.ProgressWheel_rimWidth, 0);
		mCircleColor = a.getColor(R.styleable.ProgressWheel_rimColor, 0xFF000000);
		mRingThick = (int) a.getDimension(R.styleable.ProgressWheel_barWidth, 2);
		mRingColor = a.getColor(R.styleable.ProgressWheel_barColor, 0xFF00FF00);
		a.recycle();

		mCirclePaint = new Paint();
		mCirclePaint.setColor(mCircleColor);
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(mCircleThick);

		mRingPaint = new Paint();
		mRingPaint.setColor(mRingColor);
		mRingPaint.setAntiAlias(true);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mRingThick);

		mRingRect = new RectF();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The side of the largest square inside the padding: a 200x150 view with 10 px padding on
		// every side gives 130.
		mWheelWidth = Math.min(w - getPaddingLeft() - getPaddingRight(), h
				- getPaddingTop() - getPaddingBottom());
		// Integer division runs before the widening to float: w 200 and a side of 130 give 35.
		// This centres the square in the whole view and does not account for uneven padding.
		float xc = (w - mWheelWidth) / 2;
		float yc = (h - mWheelWidth) / 2;
		// The arc bounds are inset by half the stroke so the stroke stays inside the square; only
		// this method sets the inset, so setRingThick does not change it until the next size
		// change.
		int offset = mRingThick / 2;
		mRingRect.set(xc + offset, yc + offset, xc + mWheelWidth - offset, yc
				+ mWheelWidth - offset);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is centred on radius mWheelWidth/2, so half of its width falls outside the
		// square.
		if (mCircleThick > 0)
			canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2,
					mWheelWidth / 2, mCirclePaint);
		// mMax is the divisor, so it must not be 0. With max 100: progress 25 gives 90 degrees,
		// 100 gives a full 360, 0 gives 0 (Java's % keeps the sign of -1), and 150 wraps to 180.
		// The integer division truncates, so progress 1 gives 3 rather than 3.6.
		float sweepAngle = (float) (((mProgress - 1) % mMax + 1) * 360 / mMax);
		// -90 starts the arc at the top, and useCenter false draws the stroke only, with no wedge
		// to the centre.
		canvas.drawArc(mRingRect, -90, sweepAngle, false, mRingPaint);
	}

	public int getMax() {
		return mMax;
	}

	/**
	 * The value is stored as given, with no check against the current progress.
	 */
	public void setMax(int progressMax) {
		mMax = progressMax;
		postInvalidate();//刷新
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		mProgress = progress;
		postInvalidate();
	}
	public int getCircleThick() {
		return mCircleThick;
	}

	public void setCircleThick(int circleThick) {
		mCircleThick = circleThick;
		mCirclePaint.setStrokeWidth(circleThick);
		postInvalidate();
	}

	public int getRingThick() {
		return mRingThick;
	}

	public void setRingThick(int ringThick) {
		mRingThick = ringThick;
		mRingPaint.setStrokeWidth(ringThick);
		postInvalidate();
	}

	public int getCircleColor() {
		return mCircleColor;
	}

	public void setCircleColor(int circleColor) {
		mCircleColor = circleColor;
		mCirclePaint.setColor(circleColor);
		postInvalidate();
	}

	public int getRingColor() {
		return mRingColor;
	}

	public void setRingColor(int ringColor) {
		mRingColor = ringColor;
		mRingPaint.setColor(ringColor);
		postInvalidate();
	}
}
