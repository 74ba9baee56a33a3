/*
 * Contract the room list fragments meet so a presenter can feed them SecondTabBean pages and
 * toggle refreshing and the no-more state, and so pagers can host them through asFragment and
 * getTitle.
 */
package com.talrevo.mm.fragment.room;

import android.support.v4.app.Fragment;

import com.talrevo.mm.bean.room.SecondTabBean;
import com.talrevo.mm.fragment.IViewpagerVisibleFragment;

public interface IRoomListView extends IViewpagerVisibleFragment {

    void appendData(SecondTabBean data);

    Fragment asFragment();

    String getTitle();

    void setData(SecondTabBean data);

    void setRefreshing(boolean active);

    void showNoMoreView();

    void updateData(SecondTabBean data);
}
