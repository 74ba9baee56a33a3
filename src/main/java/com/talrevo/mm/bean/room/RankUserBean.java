/*
 * One ranking entry made of a uid, a coinSum total and an attached User, exposed through plain
 * getters and setters.
 */
package com.talrevo.mm.bean.room;

import com.talrevo.mm.bean.User;

public class RankUserBean extends AbsBean{

    private long uid;
    private long coinSum;
    /**
     * Has no default instance, so getUser returns null unless setUser was called.
     */
    private User user;


    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCoinSum() {
        return coinSum;
    }

    public void setCoinSum(long coinSum) {
        this.coinSum = coinSum;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
