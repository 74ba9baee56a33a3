/*
 * Small stand-in for PictureSelector (com.luck.picture.lib), not the library itself.
 * Written from the project's calls (ProfilePresenter reads `path` of each selected item).
 */
package com.luck.picture.lib.entity;

/** One picked picture: path is a file path on this device. */
public class LocalMedia {
    private String path;

    public LocalMedia() {
    }

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
