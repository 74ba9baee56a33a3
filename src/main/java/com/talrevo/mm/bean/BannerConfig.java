package com.talrevo.mm.bean;

/**
 * Pop-up ad: the image url; forceGoto = the dialog cannot be dismissed without following it.
 */
public class BannerConfig {
    private String url;
    private boolean forceGoto;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isForceGoto() {
        return forceGoto;
    }

    public void setForceGoto(boolean forceGoto) {
        this.forceGoto = forceGoto;
    }

}
