/*
 * Holds one album picture's id and image url as a plain get/set pair, with no checks.
 */
package com.talrevo.mm.bean;

/**
 * A picture of the user's album.
 */
public class AlbumPicture {
    private long picId;
    private String url;

    public long getPicId() {
        return picId;
    }

    public void setPicId(long picId) {
        this.picId = picId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
