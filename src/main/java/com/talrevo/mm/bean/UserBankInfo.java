/*
 * Public-field bank account record, kept by @Keep: owner uid and userName, account text, bank and
 * branch names, province and city, an int id and a long createTime.
 */
package com.talrevo.mm.bean;

import android.support.annotation.Keep;

import com.talrevo.mm.bean.room.AbsBean;

@Keep
public class UserBankInfo extends AbsBean {
    public String account;
    public String bankName;
    public String city;
    public long createTime;
    public int id;
    public String province;
    public String subBankName;
    public long uid;
    public String userName;

    /**
     * Prints all nine fields, strings in quotes.
     */
    public String toString() {
        return "UserBankInfo{account='" + this.account + '\'' + ", bankName='" + this.bankName + '\'' + ", city='" + this.city + '\'' + ", createTime=" + this.createTime + ", id=" + this.id + ", province='" + this.province + '\'' + ", subBankName='" + this.subBankName + '\'' + ", uid=" + this.uid + ", userName='" + this.userName + '\'' + '}';
    }
}
