/*
 * Groups the rooms shown under one sub-tab title; the rooms list starts empty and the setter
 * stores whatever list it is given.
 */
package com.talrevo.mm.bean.room;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A sub-tab of the room grid and its rooms.
 */
public class ThirdTabBean implements Serializable {
    private String title;
    private List<RoomBean> rooms = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<RoomBean> getRooms() {
        return rooms;
    }

    public void setRooms(List<RoomBean> rooms) {
        this.rooms = rooms;
    }

}
