package com.talrevo.mm.bean;

/**
 * Vactor (host) profile data of the logged-in user: the cover image of the profile header.
 */
public class Vactor {
    private String cover;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

}
