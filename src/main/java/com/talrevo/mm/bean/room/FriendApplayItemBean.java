/*
 * Holds one incoming friend request: its id, the sender as both a uid and a nested User, the
 * sender's remark, and the answer state.
 */
package com.talrevo.mm.bean.room;

import com.talrevo.mm.bean.User;
import java.io.Serializable;

/**
 * A friend request to the user: result 1 accepted, 2 refused, otherwise pending.
 */
public class FriendApplayItemBean implements Serializable {
    private String id;
    private long fromUid;
    private User fromUser;
    private String remark;
    /**
     * This defaults to 0, which counts as pending. RongImInit reads the same codes from
     * ApplayFriendMessage: it posts AcceptEvent for 1, nothing for 2, and ApplayEvent for anything
     * else.
     */
    private int result;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public User getFromUser() {
        return fromUser;
    }

    public void setFromUser(User fromUser) {
        this.fromUser = fromUser;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

}
