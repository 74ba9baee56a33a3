package com.talrevo.mm.bean.room;

import java.io.Serializable;

/**
 * A banner: image and the link BannerUtil opens on tap.
 */
public class Banner implements Serializable {
    private String img;
    private String link;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

}
