/*
 * Contract for a fragment that redraws its tab view from a RoomTabBean.
 */
package com.talrevo.mm.fragment.room;

import com.talrevo.mm.bean.room.RoomTabBean;

public interface IRoomFragment {

    void updateTabView(RoomTabBean data);

}
