/*
 * Public-field city record kept through code shrinking by @Keep, holding int cid and pid beside
 * string cityid and provinceid, the same pid and provinceid names ProvinceInfo uses.
 */
package com.talrevo.mm.bean;

import android.support.annotation.Keep;

import com.talrevo.mm.bean.room.AbsBean;

@Keep
public class CityInfo extends AbsBean {
    public int cid;
    public String city;
    public String cityid;
    public int pid;
    public String provinceid;

    public String toString() {
        return "CityInfo{cid=" + this.cid + ", cityid='" + this.cityid + '\'' + ", city='" + this.city + '\'' + ", provinceid='" + this.provinceid + '\'' + ", pid=" + this.pid + '}';
    }
}
