/*
 * Small stand-in for WheelPicker (com.aigestudio.wheelpicker), not the library itself.
 * Written from the project's calls (CommonPickerDialog, RoomPkTimeSelectDialog: data / setData,
 * setSelectedItemPosition(position[, animated]), setOnItemSelectedListener).
 *
 * A vertical wheel over a list: items are drawn with toString(), the one in the middle is the
 * selection. Dragging and flinging scroll the list, which always comes to rest on an item; a
 * tap on an item above or below the middle scrolls to it. When the wheel comes to rest on
 * another item than before, OnItemSelectedListener.onItemSelected is called with that item.
 * Setting the position from code does not call the listener.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    /**
     * Fixed at seven in this stub; the library's WheelPicker lets the visible item count be
     * changed through setVisibleItemCount or an XML attribute.
     */
    private static final int VISIBLE_ITEM_COUNT = 7;
    private static final int COLOR_ITEM = 0xFF888888;
    private static final int COLOR_SELECTED_ITEM = 0xFF333333;

    private List<?> data = new ArrayList<>();
    private int selectedItemPosition = 0;
    private OnItemSelectedListener onItemSelectedListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int itemHeight;
    /** Distance scrolled from the first item, in px: item i is centred at i * itemHeight. */
    private int scrollOffset = 0;

    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private float downY;
    private float lastY;
    private boolean dragging;

    public WheelPicker(Context context) {
        this(context, null);
    }

    /**
     * attrs only reaches View here, so wheel attributes set in XML (data, text size, colours,
     * visible count and the like) are ignored, whereas the library's WheelPicker reads them from
     * its own styleable.
     */
    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        Paint.FontMetrics fm = paint.getFontMetrics();
        itemHeight = (int) Math.ceil(fm.descent - fm.ascent) + dp(16);
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    // ------------------------------------------------------------------ API used by the project

    public List<?> getData() {
        return data;
    }

    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        scroller.forceFinished(true);
        if (selectedItemPosition > maxPosition()) selectedItemPosition = maxPosition();
        scrollOffset = selectedItemPosition * itemHeight;
        requestLayout();
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        setSelectedItemPosition(position, true);
    }

    public void setSelectedItemPosition(int position, boolean animated) {
        position = Math.max(0, Math.min(position, maxPosition()));
        selectedItemPosition = position;
        scroller.forceFinished(true);
        if (animated && getWindowToken() != null) {
            scroller.startScroll(0, scrollOffset, 0, position * itemHeight - scrollOffset, 250);
            postInvalidateOnAnimation();
        } else {
            scrollOffset = position * itemHeight;
            invalidate();
        }
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    /** The item in the middle right now (while scrolling it can differ from the selection). */
    public int getCurrentItemPosition() {
        return clampPosition(Math.round(scrollOffset / (float) itemHeight));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    // ------------------------------------------------------------------ drawing

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (Object item : data) {
            widest = Math.max(widest, paint.measureText(String.valueOf(item)));
        }
        int width = (int) Math.ceil(widest) + dp(32) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEM_COUNT + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) return;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        int current = getCurrentItemPosition();
        int first = Math.max(0, current - VISIBLE_ITEM_COUNT / 2 - 1);
        int last = Math.min(maxPosition(), current + VISIBLE_ITEM_COUNT / 2 + 1);
        float halfSpan = itemHeight * (VISIBLE_ITEM_COUNT / 2f + 0.5f);
        for (int i = first; i <= last; i++) {
            float y = centerY + i * itemHeight - scrollOffset;
            float distance = Math.abs(y - centerY);
            if (distance > halfSpan) continue;
            paint.setColor(i == current ? COLOR_SELECTED_ITEM : COLOR_ITEM);
            paint.setAlpha((int) (255 * (1f - 0.7f * distance / halfSpan)));
            canvas.drawText(String.valueOf(data.get(i)), centerX, y + baselineShift, paint);
        }
        // lines above and below the selection band
        paint.setColor(COLOR_ITEM);
        paint.setAlpha(120);
        canvas.drawLine(getPaddingLeft(), centerY - itemHeight / 2f, getWidth() - getPaddingRight(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(getPaddingLeft(), centerY + itemHeight / 2f, getWidth() - getPaddingRight(), centerY + itemHeight / 2f, paint);
    }

    // ------------------------------------------------------------------ scrolling

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                scroller.forceFinished(true);
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) dragging = true;
                if (dragging) {
                    scrollOffset = clampOffset(scrollOffset - Math.round(event.getY() - lastY));
                    invalidate();
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, maxPosition() * itemHeight);
                        int end = clampPosition(Math.round(scroller.getFinalY() / (float) itemHeight)) * itemHeight;
                        scroller.setFinalY(end);
                    } else {
                        snapTo(getCurrentItemPosition());
                    }
                } else {
                    // a tap: bring the tapped item to the middle
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    int steps = Math.round((event.getY() - centerY) / itemHeight);
                    snapTo(clampPosition(getCurrentItemPosition() + steps));
                    performClick();
                }
                releaseVelocityTracker();
                postInvalidateOnAnimation();
                return true;
            case MotionEvent.ACTION_CANCEL:
                snapTo(getCurrentItemPosition());
                releaseVelocityTracker();
                postInvalidateOnAnimation();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void snapTo(int position) {
        scroller.startScroll(0, scrollOffset, 0, position * itemHeight - scrollOffset, 250);
        if (scroller.isFinished()) settle();
    }

    @Override
    public void computeScroll() {
        if (scroller.isFinished()) return;
        if (scroller.computeScrollOffset()) {
            scrollOffset = clampOffset(scroller.getCurrY());
            postInvalidateOnAnimation();
        }
        if (scroller.isFinished()) {
            settle();
        }
    }

    /** The wheel has come to rest: report the item in the middle if it is a new selection. */
    private void settle() {
        if (data.isEmpty()) return;
        int position = getCurrentItemPosition();
        scrollOffset = position * itemHeight;
        invalidate();
        if (position != selectedItemPosition) {
            selectedItemPosition = position;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(this, data.get(position), position);
            }
        }
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private int maxPosition() {
        return Math.max(0, data.size() - 1);
    }

    private int clampPosition(int position) {
        return Math.max(0, Math.min(position, maxPosition()));
    }

    private int clampOffset(int offset) {
        return Math.max(0, Math.min(offset, maxPosition() * itemHeight));
    }
}
