/*
 * Wraps the blocked users. The list starts empty, so getBlackList returns non-null unless
 * setBlackList was given null.
 */
package com.talrevo.mm.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the blacklist query.
 */
public class BlackListDataBean {
    private List<User> blackList = new ArrayList<>();

    public List<User> getBlackList() {
        return blackList;
    }

    public void setBlackList(List<User> blackList) {
        this.blackList = blackList;
    }

}
