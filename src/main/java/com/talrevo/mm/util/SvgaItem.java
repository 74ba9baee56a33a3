/*
 * Holds one queued SVGA animation: the decoded video, an optional dynamic entity with replacement
 * images and texts, and a caller-supplied ext object that is passed back in player callbacks. The
 * fields are public and are also exposed through getters.
 */
package com.talrevo.mm.util;

import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAVideoEntity;

public class SvgaItem {
    public SvgaItem(SVGAVideoEntity videoEntity, SVGADynamicEntity dynamicEntity, Object ext) {
        this.videoEntity = videoEntity;
        this.dynamicEntity = dynamicEntity;
        this.ext = ext;
    }

    public SVGAVideoEntity videoEntity;
    public SVGADynamicEntity dynamicEntity;
    public Object ext;

    public SVGAVideoEntity getVideoEntity() {
        return videoEntity;
    }

    public Object getExt(){
        return ext;
    }

    public SVGADynamicEntity getDynamicEntity() {
        return dynamicEntity;
    }
}
