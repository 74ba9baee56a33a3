/*
 * Holds the SecondTabBean list carried inside a RoomTabBean and exposes emptiness, size and an
 * iterator over it.
 */
package com.talrevo.mm.bean.room;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RoomData extends AbsBean {

    private List<SecondTabBean> list = new ArrayList<>();

    public List<SecondTabBean> getList() {
        return list;
    }

    public void setList(List<SecondTabBean> list) {
        this.list = list;
    }

    public boolean isNotEmpty(){
        return ! list.isEmpty();
    }

    public int getSize(){
        return list.size();
    }

    /**
     * Returns a raw Iterator taken straight from the stored list, so calling remove on it, where
     * the list supports that, changes this bean's list.
     */
    public Iterator getIterator(){
        return list.iterator();
    }
}
