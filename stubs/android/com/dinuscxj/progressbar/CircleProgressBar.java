/*
 * Small stand-in for CircleProgressBar (com.dinuscxj.progressbar), not the library itself.
 * Written from the project's calls (MusicOpButton: progress = 0 / event.progress).
 *
 * Draws a faint full ring and, over it, an arc from the top, clockwise, covering
 * progress / max of the circle (max is 100).
 */
package com.dinuscxj.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {
    private static final int COLOR_BACKGROUND = 0x33FFFFFF;
    private static final int COLOR_PROGRESS = 0xFFFFFFFF;

    private int progress = 0;
    private int max = 100;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    /**
     * The colours, the 2dp stroke and the ring style are fixed in this stub and attrs is not read.
     * The library takes its colours, stroke width and drawing style from layout attributes.
     */
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 2 * getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(stroke);
        backgroundPaint.setColor(COLOR_BACKGROUND);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(COLOR_PROGRESS);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = progressPaint.getStrokeWidth() / 2f;
        bounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        float size = Math.min(bounds.width(), bounds.height());
        bounds.inset((bounds.width() - size) / 2f, (bounds.height() - size) / 2f);
        canvas.drawArc(bounds, 0, 360, false, backgroundPaint);
        if (max > 0) {
            float sweep = 360f * Math.max(0, Math.min(progress, max)) / max;
            canvas.drawArc(bounds, -90, sweep, false, progressPaint);
        }
    }
}
