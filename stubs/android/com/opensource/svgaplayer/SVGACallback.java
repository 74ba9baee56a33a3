/*
 * Small stand-in for SVGAPlayer-Android (com.opensource.svgaplayer), not the library itself.
 * Written from the project's calls (SvgaPlayerUtil implements this callback).
 */
package com.opensource.svgaplayer;

/** Playback events of an {@link SVGAImageView}. */
public interface SVGACallback {
    void onPause();

    /** The run (all loops) is over. */
    void onFinished();

    /** One loop ended and the next begins. */
    void onRepeat();

    /** The frame shown changed; percentage is the part of one loop played so far (0..1]. */
    void onStep(int frame, double percentage);
}
