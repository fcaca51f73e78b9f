/*
 * The same centring as CenterDrawableButton, applied to a TextView. init runs in every constructor
 * and forces left gravity, so the shift applied in onDraw starts from the left edge. onDraw adds
 * the text width to the width and padding of each side drawable that is present.
 */
package com.elberel.saylan.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 限定左右drawable和文本总共占用的空间宽度作为一个整体,左右两端距离全部相同,将这个整体居中
 */
public class CenterDrawableTextView extends TextView {
    

    public CenterDrawableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    /**
     * 配合xml使用的时候执行这个构造方法
     * @param context
     * @param attrs
     */
    public CenterDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public CenterDrawableTextView(Context context) {
        super(context);
        init();
    }
    private void init(){
        setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
    }

    /**
     * 自定义文本，左右两端对其居中
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawableArr = getCompoundDrawables();
        // The array holds left, top, right and bottom in that order, which is why index 2 is the
        // right drawable.
        if(drawableArr!=null){
            Drawable leftDrawable = drawableArr[0];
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
            // The whole text is measured as one line; a view 200 wide with text 120 and no
            // drawables is shifted 40 to the right.
            canvas.translate((measuredWidth - bodyWidth)/2, 0);
        }
        super.onDraw(canvas);
    }
}
