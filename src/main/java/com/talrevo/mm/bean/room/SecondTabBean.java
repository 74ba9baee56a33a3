/*
 * Describes one tab of the room list: a title, a layout style code, and two lists holding its
 * sub-tabs (whose rooms fill it) and its banners.
 */
package com.talrevo.mm.bean.room;

import java.util.ArrayList;
import java.util.List;

/**
 * A room-list tab: style 1 = list layout, else grid; its sub-tabs and banners.
 */
public class SecondTabBean extends AbsBean {
    private String title;
    private int style;
    /**
     * Both lists start empty rather than null, but their setters accept null and store whatever
     * list instance they are given.
     */
    private List<ThirdTabBean> subTabs = new ArrayList<>();
    private List<Banner> banners = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public List<ThirdTabBean> getSubTabs() {
        return subTabs;
    }

    public void setSubTabs(List<ThirdTabBean> subTabs) {
        this.subTabs = subTabs;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

}
