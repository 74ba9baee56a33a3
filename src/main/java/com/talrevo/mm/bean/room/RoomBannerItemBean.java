/*
 * A RoomBean subtype adding a public list of Banner entries, null until assigned.
 */
package com.talrevo.mm.bean.room;

import java.util.List;

public class RoomBannerItemBean extends RoomBean{
    public List<Banner> bannerInfo;
}
