/*
 * Callbacks a list presenter uses to drive a message tab: pager visibility, title, data updates,
 * the spinner, and the empty and no-more states.
 */
package com.talrevo.mm.fragment.message;

import android.support.v4.app.Fragment;

import com.talrevo.mm.bean.FollowDataBean;
import com.talrevo.mm.fragment.IViewpagerVisibleFragment;

public interface IMessageView extends IViewpagerVisibleFragment {

    @Override
    Fragment asFragment();
    String getTitle();
    void update(FollowDataBean dataBean);
    void setRefreshing(boolean refreshing);
    void showEmptyView();
    void showNoMoreView();
}
