/*
 * Wraps one public int balance, printed by toString; extends AbsBean.
 */
package com.talrevo.mm.bean;

import android.support.annotation.Keep;

import com.talrevo.mm.bean.room.AbsBean;

@Keep
public class UserFreeBalance extends AbsBean {
    public int balance;

    public String toString() {
        return "UserFreeBalance{balance=" + this.balance + '}';
    }
}
