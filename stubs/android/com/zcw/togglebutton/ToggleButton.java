/*
 * Stand-in for ToggleButton of zcweng's ToggleButton library (com.zcw.togglebutton, which no
 * registry serves): a switch drawn as a rounded track with a round knob, green with the knob on
 * the right when on, grey with the knob on the left when off. A tap flips it and tells the
 * OnToggleChanged listener; toggleOnOff sets the state without telling it.
 */
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {
    private static final int COLOR_ON = 0xFF4EBB7F;
    private static final int COLOR_OFF = 0xFFDADBDA;
    private static final int COLOR_KNOB = 0xFFFFFFFF;
    /** Size of the switch in dp; a larger view keeps it at its right end, centred vertically. */
    private static final int SWITCH_WIDTH_DP = 50;
    private static final int SWITCH_HEIGHT_DP = 30;

    private boolean mToggleOn;
    private OnToggleChanged mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();

    public interface OnToggleChanged {
        void onToggle(ToggleButton toggleButton, boolean on);
    }

    public ToggleButton(Context context) {
        this(context, null);
    }

    /**
     * Attributes reach View only: the library reads its colours from them, while this stub keeps
     * fixed ones.
     */
    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mToggleOn = !mToggleOn;
                invalidate();
                if (mListener != null) {
                    mListener.onToggle(ToggleButton.this, mToggleOn);
                }
            }
        });
    }

    /** Shows the on (true) or off (false) state. */
    public void toggleOnOff(boolean on) {
        mToggleOn = on;
        invalidate();
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = (int) (SWITCH_WIDTH_DP * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) (SWITCH_HEIGHT_DP * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float w = Math.min(SWITCH_WIDTH_DP * density, availableWidth);
        float h = Math.min(SWITCH_HEIGHT_DP * density, availableHeight);
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop() + (availableHeight - h) / 2f;
        mTrack.set(right - w, top, right, top + h);

        float radius = h / 2f;
        mPaint.setColor(mToggleOn ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(mTrack, radius, radius, mPaint);

        float knobRadius = radius - 2 * density;
        // The knob jumps between the ends here, whereas the library's button slides it.
        float knobX = mToggleOn ? mTrack.right - radius : mTrack.left + radius;
        mPaint.setColor(COLOR_KNOB);
        canvas.drawCircle(knobX, mTrack.centerY(), knobRadius, mPaint);
    }
}
