/*
 * Centres a button's left drawable, text and right drawable as one block. Gravity is forced to
 * left so the content starts at the left edge, and onDraw then moves the canvas right by half of
 * the width the block leaves free.
 */
package com.elberel.saylan.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

public class CenterDrawableButton extends Button {
   
    public CenterDrawableButton(Context context) {
        super(context);
        init();
    }

    public CenterDrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CenterDrawableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
   
    private void init(){
        setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawableArr = getCompoundDrawables();
        if(drawableArr.length>0){
            Drawable leftDrawable = drawableArr[0];
            // The array is ordered left, top, right, bottom, so index 2 is the right drawable; top
            // and bottom drawables do not count toward the width.
            Drawable rightDrawable = drawableArr[2];
            CharSequence text = getText();
            String textStr = text.toString();
            float textWidth = getPaint().measureText(textStr);
            int drawablePadding = getCompoundDrawablePadding();
            float drawableWidth = 0;
            if(leftDrawable!=null) {
                drawableWidth += leftDrawable.getIntrinsicWidth()+drawablePadding;
            }
            if(rightDrawable!=null){
                drawableWidth+=rightDrawable.getIntrinsicWidth()+drawablePadding;
            }
            float bodyWidth =drawableWidth + textWidth ;
            int measuredWidth = getMeasuredWidth();
            // Button width 300, text 100 and a 24 px left icon with padding 8 give a body of 132
            // and a shift of 84; the view's own padding is not part of this sum.
            canvas.translate((measuredWidth - bodyWidth)/2, 0);
        }
        super.onDraw(canvas);
    }
}
