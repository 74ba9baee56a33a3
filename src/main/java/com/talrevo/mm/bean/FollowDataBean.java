package com.talrevo.mm.bean;

import com.talrevo.mm.bean.room.AbsBean;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a user list reply (follows, friends, fans, ranks).
 */
public class FollowDataBean extends AbsBean {
    private List<FollowItemBean> records = new ArrayList<>();

    public List<FollowItemBean> getRecords() {
        return records;
    }

    public void setRecords(List<FollowItemBean> records) {
        this.records = records;
    }

}
