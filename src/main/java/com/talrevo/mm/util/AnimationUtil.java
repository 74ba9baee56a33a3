/*
 * Builds ObjectAnimators that drive a view's scale or translation properties by name; nothing is
 * started here. Scale takes any number of keyframe values, e.g. 1f, 1.2f, 1f to pulse, while
 * translation takes one start and one end offset in pixels.
 */
package com.talrevo.mm.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Property animators for a view; the callers put them together in an AnimatorSet.
 */
public class AnimationUtil {

    public static Animator getScaleXAnimation(View view, float... values) {
        return ObjectAnimator.ofFloat(view, "scaleX", values);
    }

    public static Animator getScaleYAnimation(View view, float... values) {
        return ObjectAnimator.ofFloat(view, "scaleY", values);
    }

    public static Animator getTranslateXAnimation(View view, float from, float to) {
        return ObjectAnimator.ofFloat(view, "translationX", from, to);
    }

    public static Animator getTranslateYAnimation(View view, float from, float to) {
        return ObjectAnimator.ofFloat(view, "translationY", from, to);
    }
}
