/*
 * Lets a layout be dragged around its parent with the finger and act as a button when tapped. On
 * press it caches the start point, the current right and bottom margins and the allowed margin
 * ranges. Each move sets the margins to the start values minus the finger's travel, limited to
 * those ranges. On release, a touch that barely moved becomes a throttled onButtonClicked call.
 * Position is kept only in the right and bottom margins of the RelativeLayout params.
 */
package com.talrevo.mm.widgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrevo.mm.util.PixelUtil;
import com.talrevo.mm.util.ResolutionUtils;

public abstract class FloatingButtonBase extends RelativeLayout {
    
    /**
     * Largest bottom margin, recomputed on each press by onMarginBottomUpdate; subclasses can read
     * it.
     */
    protected int maxMarginBottom;
    /**
     * Lower bound of 50 dp set in the constructor, which keeps the button at least that far above
     * the parent's bottom edge.
     */
    private int minMarginBottom = 0;
    private int maxMarginRight;
    
    // 上一次的坐标
    private float preY;
    private float preX;
    
    // 中间的坐标
    private float toY;
    private float toX;
    
    // 相差各值
    private float disY, disX;
    
    /**
     * Wall-clock time of the last accepted click, used to ignore taps within 2000 ms of it.
     */
    private long preClick = 0;
    
    protected LayoutParams params;
    protected int height;
    
    private int preRightMargin;
    private int preBottomMargin;
    private int newRightMargin;
    private int newBottomMargin;
    protected Context context;
    
    
    public FloatingButtonBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.minMarginBottom = PixelUtil.dp2Px(context, 50f);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The cast requires the parent to supply RelativeLayout.LayoutParams.
        params = (LayoutParams) getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                preX = event.getRawX();
                preY = event.getRawY();
                preRightMargin = params.rightMargin;
                preBottomMargin = params.bottomMargin;
                int width = ((View) this.getParent()).getWidth();
                this.height = ((View) this.getParent()).getHeight();
                // Limits come from the parent's size at each press, so a resized parent takes
                // effect on the next drag.
                this.maxMarginRight = width - this.getWidth();
                onMarginBottomUpdate();
                break;
            case MotionEvent.ACTION_MOVE:
                // 移动轨迹标记
                toX = event.getRawX();
                toY = event.getRawY();
                
                // 相对按下位置的偏移
                disX = toX - preX;
                disY = toY - preY;
                
                // 根据偏移计算新的边距
                newRightMargin = preRightMargin - (int) (disX);
                newBottomMargin = preBottomMargin - (int) (disY);
                // 首先判断x轴范围
                if (newRightMargin > 0) {
                    if (newRightMargin > maxMarginRight) {
                        newRightMargin = maxMarginRight;
                    }
                    
                    params.rightMargin = newRightMargin;
                }
                
                if (newBottomMargin > 0) {
                    if (newBottomMargin > maxMarginBottom) {
                        newBottomMargin = maxMarginBottom;
                    } else if (newBottomMargin < minMarginBottom) {
                        newBottomMargin = minMarginBottom;
                    }
                    
                    params.bottomMargin = newBottomMargin;
                }
                
                setLayoutParams(params);
                
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                toX = event.getRawX();
                toY = event.getRawY();
                // 安全范围内
                // 点击事件
                boolean isClickX = false, isClickY = false;
                float ax = Math.abs(toX - preX);
                // A tap needs under 10 px of travel on each axis between press and release;
                // anything larger counts as a drag and fires nothing.
                if (ax < 10) {
                    isClickX = true;
                }
                
                float ay = Math.abs(toY - preY);
                if (ay < 10) {
                    isClickY = true;
                }
                
                if (isClickX && isClickY) {
                    long time = System.currentTimeMillis();
                    // A second tap within 2000 ms returns early without updating preClick.
                    if (time - preClick > 2000) {
                        preClick = time;
                    } else {
                        return true;
                    }
                    
                    onButtonClicked();
                    break;
                }
                // 安全范围外
                break;
        }
        // Every event is consumed and super is never called, so the standard View click handling
        // does not run for these touches.
        return true;
    }
    
    protected abstract void onButtonClicked();
    
    public void onMarginBottomUpdate() {
        // Uses the parent height cached at the last press; if this runs before any press, height
        // is still 0 and the result is negative.
        this.maxMarginBottom = this.height - this.getHeight() - ResolutionUtils.getStatusBarHeight(getContext());
    }
}
