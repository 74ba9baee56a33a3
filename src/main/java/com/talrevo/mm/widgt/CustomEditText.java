/*
 * Wraps the compat edit text so that certain runtime exceptions raised by the framework during
 * long press, measuring, drawing, gravity changes and text setting do not escape. A null pointer
 * error on long press is only logged. For index errors the other overrides replace the content
 * with a plain String copy, dropping any spans, and then retry once.
 */
package com.talrevo.mm.widgt;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class CustomEditText extends AppCompatEditText {
    public CustomEditText(Context context) {
        super(context);
    }
    
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    /**
     * 长按时系统可能抛出 NullPointerException，捕获后仅记录日志
     */
    @Override
    public boolean performLongClick() {
        boolean result = false;
        try {
            result = super.performLongClick();
        } catch (NullPointerException e) {
            // Because result stays false, the long press is reported as not handled.
            String text = (getText() != null) ? getText().toString() : "";
            String error = String.format("text: %s ,  exception Message: %s", text, e.getMessage());
            Log.e(toString(), error);
        }
        return result;
    }
    
    /**
     * 绘制时出现越界异常则重新设置文本后再绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
            // Rebuilds the text as a plain String before the second draw; an exception from that
            // draw is not caught.
            setText(getText().toString());
            super.onDraw(canvas);
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IndexOutOfBoundsException e) {
            setText(getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    
    @Override
    public void setGravity(int gravity) {
        try {
            super.setGravity(gravity);
        } catch (IndexOutOfBoundsException e) {
            setText(getText().toString());
            super.setGravity(gravity);
        }
    }
    
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        try {
            super.setText(text, type);
        } catch (IndexOutOfBoundsException e) {
            // Retries through the single-argument setText, which uses the view's current buffer
            // type instead of type and drops any spans of text.
            setText(text.toString());
        }
    }
}
