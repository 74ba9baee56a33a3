/*
 * Public-field province record, kept by @Keep, with an int pid, a string provinceid, the full
 * province name and a shortName; toString prints all four.
 */
package com.talrevo.mm.bean;

import android.support.annotation.Keep;

import com.talrevo.mm.bean.room.AbsBean;

@Keep
public class ProvinceInfo extends AbsBean {
    public int pid;
    public String province;
    public String provinceid;
    public String shortName;

    public String toString() {
        return "ProvinceInfo{pid=" + this.pid + ", province='" + this.province + '\'' + ", provinceid='" + this.provinceid + '\'' + ", shortName='" + this.shortName + '\'' + '}';
    }
}
