/*
 * Carries a list of FriendApplayItemBean entries; the list starts empty, so getList returns a
 * non-null list until setList replaces it.
 */
package com.talrevo.mm.bean.room;

import java.util.ArrayList;
import java.util.List;

public class FriendApplayData extends AbsBean {

    private List<FriendApplayItemBean> list = new ArrayList<>();

    public List<FriendApplayItemBean> getList() {
        return list;
    }

    public void setList(List<FriendApplayItemBean> list) {
        this.list = list;
    }
}
