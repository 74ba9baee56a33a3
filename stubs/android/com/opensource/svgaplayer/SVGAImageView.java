/*
 * Small stand-in for SVGAPlayer-Android (com.opensource.svgaplayer), not the library itself.
 * Written from the project's calls (SvgaPlayerUtil: setCallback, setImageDrawable(SVGADrawable),
 * startAnimation(); layouts and findViewById). The view shows nothing special, but it plays the
 * movie's timeline: frame by frame at the movie's fps, for `loops` loops (0 = endless), reporting
 * onStep / onRepeat and, after the run, onFinished to its SVGACallback.
 *
 * XML: app:loopCount (integer, declared in res/values/stubs.xml) sets the loops; it is looked up
 * by name so the stand-in needs no R class.
 */
package com.opensource.svgaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private SVGACallback callback;
    private int loops = 0;
    private ValueAnimator animator;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttrs(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttrs(context, attrs);
    }

    private void readAttrs(Context context, AttributeSet attrs) {
        if (attrs == null) return;
        int loopCountAttr = context.getResources().getIdentifier("loopCount", "attr", context.getPackageName());
        if (loopCountAttr == 0) return;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{loopCountAttr});
        loops = a.getInt(0, 0);
        a.recycle();
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public SVGACallback getCallback() {
        return callback;
    }

    /** Number of loops of one run; 0 plays until stopped. */
    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    /** Plays the SVGADrawable set on this view from its first frame. */
    public void startAnimation() {
        stopAnimation(false);
        Drawable d = getDrawable();
        if (!(d instanceof SVGADrawable)) return;
        final SVGADrawable drawable = (SVGADrawable) d;
        SVGAVideoEntity video = drawable.getVideoItem();
        final int frames = Math.max(video.getFrames(), 1);
        long duration = video.getFPS() > 0 ? frames * 1000L / video.getFPS() : 0L;

        final ValueAnimator run = ValueAnimator.ofInt(0, frames - 1);
        run.setInterpolator(new LinearInterpolator());
        run.setDuration(duration);
        run.setRepeatCount(loops <= 0 ? ValueAnimator.INFINITE : loops - 1);
        run.setRepeatMode(ValueAnimator.RESTART);
        run.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int lastFrame = -1;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int frame = (Integer) animation.getAnimatedValue();
                if (frame == lastFrame) return;
                lastFrame = frame;
                drawable.setCurrentFrame(frame);
                if (callback != null) {
                    callback.onStep(frame, (frame + 1) / (double) frames);
                }
            }
        });
        run.addListener(new AnimatorListenerAdapter() {
            private boolean stopped;

            @Override
            public void onAnimationCancel(Animator animation) {
                stopped = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (callback != null) callback.onRepeat();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == run) animator = null;
                if (!stopped && callback != null) callback.onFinished();
            }
        });
        animator = run;
        run.start();
    }

    /** Stops the run without reporting onFinished. */
    public void stopAnimation() {
        stopAnimation(false);
    }

    /** Stops the run; with clear the drawable is removed, so the view shows nothing. */
    public void stopAnimation(boolean clear) {
        ValueAnimator running = animator;
        animator = null;
        if (running != null) running.cancel();
        if (clear) setImageDrawable(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation(false);
    }
}
