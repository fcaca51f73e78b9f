/*
 * Clips the drawn image to a circle centred in the view, rebuilding the circle's path on each size
 * change and clipping the canvas to it around the normal image drawing.
 */
package com.elberel.saylan.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose content is clipped to the largest circle that fits the view (used for
 * avatars).
 */
public class RoundImageView extends ImageView {

    private final Path mCirclePath = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // addCircle appends to the path, so without reset circles from earlier sizes would stay in
        // the clip.
        mCirclePath.reset();
        // For 200 by 100 the circle is centred at 100,50 with radius 50, so the wider side is cut
        // off.
        mCirclePath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(mCirclePath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
