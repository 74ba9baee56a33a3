/*
 * Shows the accounts the user follows as a paged vertical list. A FollowPresenter does the network
 * work and calls back into this fragment through IMessageView. Page 1 is requested each time the
 * fragment becomes visible in its pager and on every pull-to-refresh. Further pages come through
 * onLoadNextPage.
 */
package com.talrevo.mm.fragment.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrevo.mm.R;
import com.talrevo.mm.adapter.AbstractListAdapter;
import com.talrevo.mm.adapter.FollowAdapter;
import com.talrevo.mm.bean.FollowDataBean;
import com.talrevo.mm.bean.FollowItemBean;
import com.talrevo.mm.fragment.room.BaseFragment;
import com.talrevo.mm.fragment.room.FollowPresenter;
import com.talrevo.mm.fragment.room.LoadMoreLayout;

import java.util.ArrayList;
import java.util.List;

//关注
public class FollowListFragment extends BaseFragment implements IMessageView, AbstractListAdapter.OnLoadMoreListener {

    private View contentView;
    /**
     * Created in onCreate. requestDataIfNeed checks it for null, but the refresh and next-page
     * handlers do not.
     */
    private FollowPresenter presenter;

    RecyclerView roomListView;

    SwipeRefreshLayout swipeRefreshLayout;

    private FollowAdapter adapter;
    /**
     * Template with a %d slot. It goes to the presenter unformatted, together with the page
     * number.
     */
    private String PARAM = "/follow/follows?pageNo=%d";

    public static FollowListFragment newInstance() {
        return new FollowListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new FollowPresenter(getContext(), this);
        presenter.onCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.fragment_follow_list, container, false);
        roomListView = (RecyclerView) contentView.findViewById(R.id.room_list);
        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipeRefreshLayout);

        initRefreshView();
        initRecycleView();

        return contentView;
    }

    @Override
    public void showNoMoreView() {
        // Depends on update having already created the adapter; before that, adapter is null.
        adapter.showNoMore("已无更多~");
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView(R.drawable.icon_friend_empty);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        Log.i(TAG, "onVisible");
        // Runs every time the fragment becomes visible, so switching back to this tab reloads page
        // 1.
        requestDataIfNeed();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        Log.i(TAG, "onInvisible");
    }

    private void requestDataIfNeed() {
        if (presenter != null) {
            presenter.request(1, PARAM);
        }
    }

    @Override
    public void update(FollowDataBean dataBean) {
        hideEmptyView();
        List<FollowItemBean> dataList = new ArrayList<>();
        dataList.addAll(dataBean.getRecords());
        dataList.add(null);//防止数据为空
        if (adapter == null) {
            adapter = new FollowAdapter(getContext(), dataList);
            adapter.setLoadMoreListener(this);
        }
        if (roomListView.getAdapter() != adapter) {
            roomListView.setAdapter(adapter);
        }
        adapter.setData(dataList);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    private void initRefreshView() {
        swipeRefreshLayout.setNestedScrollingEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts from page 1 instead of reloading the pages already shown.
                presenter.request(1, PARAM);
            }
        });
        swipeRefreshLayout.setProgressViewOffset(true, -90, 100);
        swipeRefreshLayout.setColorSchemeResources(R.color.select_color);
    }

    private void initRecycleView() {
        roomListView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        roomListView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //开始加载下一页
    private String TAG = "FollowListFragment";
    @Override
    public void onLoadNextPage(int nextPage, LoadMoreLayout adapter) {
        Log.i(TAG, "onLoadNextPage startPos=" + nextPage);
        // Forwards the adapter's page number to the presenter with the same template.
        presenter.loadNextPage(nextPage, PARAM);
    }

    @Override
    public Fragment asFragment() {
        return this;
    }

    @Override
    public String getTitle() {
        return "关注";
    }
}
