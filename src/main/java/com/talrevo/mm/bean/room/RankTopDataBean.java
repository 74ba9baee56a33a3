/*
 * Holds a ranking list of RankUserBean entries beside the userRank and changed values, all plain
 * fields with getters and setters; the two ints default to 0 when never set.
 */
package com.talrevo.mm.bean.room;

import java.util.ArrayList;
import java.util.List;

/**
 * 榜单和自己的名次
 */
public class RankTopDataBean extends AbsBean{
    /**
     * Starts empty so callers can iterate without a null check, unless setRank passes null.
     */
    private List<RankUserBean> rank = new ArrayList<>();
    private int  userRank;
    private int changed;


    public int getChanged() {
        return changed;
    }

    public void setChanged(int changed) {
        this.changed = changed;
    }

    public int getUserRank() {
        return userRank;
    }

    public void setUserRank(int userRank) {
        this.userRank = userRank;
    }

    public List<RankUserBean> getRank() {
        return rank;
    }

    public void setRank(List<RankUserBean> rank) {
        this.rank = rank;
    }
}
