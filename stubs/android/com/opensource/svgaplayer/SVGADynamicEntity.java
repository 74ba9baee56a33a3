/*
 * Small stand-in for SVGAPlayer-Android (com.opensource.svgaplayer), not the library itself.
 * Written from the project's calls (SvgaPlayerUtil.getDynamicEntity): holds the images and texts
 * that replace placeholders of the animation, by placeholder key. The stand-in renderer draws
 * nothing, so they are only kept.
 */
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.text.TextPaint;

import java.util.HashMap;

public class SVGADynamicEntity {
    private final HashMap<String, Bitmap> dynamicImage = new HashMap<>();
    private final HashMap<String, String> dynamicText = new HashMap<>();
    private final HashMap<String, TextPaint> dynamicTextPaint = new HashMap<>();

    public void setDynamicImage(Bitmap bitmap, String forKey) {
        dynamicImage.put(forKey, bitmap);
    }

    public void setDynamicText(String text, TextPaint textPaint, String forKey) {
        dynamicText.put(forKey, text);
        dynamicTextPaint.put(forKey, textPaint);
    }
}
