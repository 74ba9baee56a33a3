/*
 * Small stand-in for PictureSelector (com.luck.picture.lib), not the library itself.
 * Written for the project's picker call (PictureSelector.create(activity).openGallery(...)).
 */
package com.luck.picture.lib;

/** Kinds of media the gallery can show. */
public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }
}
