package com.talrevo.mm.widgt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * "Someone is speaking" ripple around an avatar: while started, a new ring leaves the avatar edge
 * every WAVE_INTERVAL ms and grows to the view edge over WAVE_DURATION ms, fading out as it goes.
 * Stopping clears the rings at once.
 */
public class WaveView extends View {

    private static final long WAVE_DURATION = 1500;
    private static final long WAVE_INTERVAL = 500;
    /** The rings start at this share of the view radius, i.e. at the avatar's edge. */
    private static final float INNER_RADIUS_RATE = 0.7f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Long> mWaveStartTimes = new ArrayList<>();
    private boolean mStarted = false;
    private long mLastWaveTime = 0;
    private int mCenterColor = Color.parseColor("#e60012");

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setCenterColor(int color) {
        mCenterColor = color;
        invalidate();
    }

    public void setWaveStart(boolean start) {
        if (start == mStarted) {
            return;
        }
        mStarted = start;
        mWaveStartTimes.clear();
        mLastWaveTime = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mStarted) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (now - mLastWaveTime >= WAVE_INTERVAL) {
            mWaveStartTimes.add(now);
            mLastWaveTime = now;
        }

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        float minRadius = maxRadius * INNER_RADIUS_RATE;

        Iterator<Long> it = mWaveStartTimes.iterator();
        while (it.hasNext()) {
            float progress = (now - it.next()) / (float) WAVE_DURATION;
            if (progress >= 1f) {
                it.remove();
                continue;
            }
            float radius = minRadius + (maxRadius - minRadius) * progress;
            int alpha = (int) (Color.alpha(mCenterColor) * (1f - progress));
            mPaint.setColor(mCenterColor);
            mPaint.setAlpha(alpha);
            canvas.drawCircle(cx, cy, radius, mPaint);
        }
        postInvalidateOnAnimation();
    }
}
