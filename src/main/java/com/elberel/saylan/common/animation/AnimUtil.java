package com.elberel.saylan.common.animation;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * 动画工具类
 */
public class AnimUtil {

    private static final long DURATION = 500;

    /**
     * Shakes the view left and right, used to point at an input that failed validation.
     */
    public static void startShake(Context context, View view) {
        // The swing is 10 dp in pixels, so on a density 3 screen it is 30 px.
        float offset = 10 * context.getResources().getDisplayMetrics().density;
        // The steps swing both ways, then at half width, and end at 0 so the view settles back
        // where it started.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X,
                0, offset, -offset, offset, -offset, offset / 2, -offset / 2, 0);
        animator.setDuration(DURATION);
        animator.start();
    }

    /**
     * Moves the view vertically through the given y positions (relative to its parent).
     */
    public static void translationY(View view, float[] values) {
        translationY(view, null, values);
    }

    public static void translationY(View view, Animator.AnimatorListener listener, float[] values) {
        // View.Y is the absolute top inside the parent, not an offset, so values are positions and
        // the first one is where the motion starts.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.Y, values);
        animator.setDuration(DURATION);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /**
     * Moves the view horizontally through the given x positions (relative to its parent).
     */
    public static void translationX(View view, float[] values) {
        translationX(view, null, values);
    }

    public static void translationX(View view, Animator.AnimatorListener listener, float[] values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.X, values);
        animator.setDuration(DURATION);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /**
     * Fades the text colour from one ARGB colour to another.
     */
    public static void chgTextColor(TextView textView, int fromColor, int toColor) {
        // "textColor" is reached as setTextColor(int). ArgbEvaluator blends each channel
        // separately; a plain int animation would step through unrelated colours.
        ObjectAnimator animator = ObjectAnimator.ofInt(textView, "textColor", fromColor, toColor);
        animator.setEvaluator(new ArgbEvaluator());
        animator.setDuration(DURATION);
        animator.start();
    }

    /**
     * Turns the refresh icon one full circle.
     */
    public static void startRefresh(Context context, View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 360f);
        // Linear keeps the spin at an even speed for the whole 500 ms.
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(DURATION);
        animator.start();
    }
}
