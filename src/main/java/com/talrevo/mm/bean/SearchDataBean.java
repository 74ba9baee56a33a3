/*
 * Holds a search reply: the rooms and the users that matched, each list starting empty. The
 * errorCode and desc fields come from AbsBean.
 */
package com.talrevo.mm.bean;

import com.talrevo.mm.bean.room.AbsBean;
import com.talrevo.mm.bean.room.RoomBean;
import java.util.ArrayList;
import java.util.List;

/**
 * Search reply: matching rooms and users.
 */
public class SearchDataBean extends AbsBean {
    /**
     * Both lists stay non-null unless a setter is passed null.
     */
    private List<RoomBean> rooms = new ArrayList<>();
    private List<User> users = new ArrayList<>();

    public List<RoomBean> getRooms() {
        return rooms;
    }

    public void setRooms(List<RoomBean> rooms) {
        this.rooms = rooms;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

}
