/*
 * Small stand-in for SVGAPlayer-Android (com.opensource.svgaplayer), not the library itself.
 * Written from the project's calls: the project only carries the entity from SVGAParser to
 * SVGADrawable. This stand-in keeps the movie parameters that SVGAParser reads from the file
 * (view box, frame rate, frame count), which is what SVGAImageView needs to time a run.
 */
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    private final double videoWidth;
    private final double videoHeight;
    private final int fps;
    private final int frames;

    SVGAVideoEntity(double videoWidth, double videoHeight, int fps, int frames) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.fps = fps;
        this.frames = frames;
    }

    public double getVideoWidth() {
        return videoWidth;
    }

    public double getVideoHeight() {
        return videoHeight;
    }

    public int getFPS() {
        return fps;
    }

    public int getFrames() {
        return frames;
    }
}
