/*
 * Shows the user's blacklist in a vertical RecyclerView. Each time the view is created, it sends
 * one request through RoomService with a fixed path. The callbacks choose between filling the list
 * and showing the empty placeholder: only a response with code 200 and a non-empty blacklist
 * reaches update. The SwipeRefreshLayout serves only as a loading spinner: it is switched on
 * before the request and off in both callbacks, because its pull gesture is disabled.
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

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.R;
import com.talrevo.mm.adapter.AbstractListAdapter;
import com.talrevo.mm.adapter.BlackListAdapter;
import com.talrevo.mm.bean.BlackListDataBean;
import com.talrevo.mm.fragment.room.BaseFragment;
import com.talrevo.mm.fragment.room.LoadMoreLayout;
import com.talrevo.mm.remote.RestRequestCallback;
import com.talrevo.mm.remote.RoomService;

import java.io.IOException;

public class BlackListFragment extends BaseFragment implements AbstractListAdapter.OnLoadMoreListener {

    private View contentView;

    RecyclerView roomListView;

    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Null until the first non-empty response creates it; reused after that.
     */
    private BlackListAdapter adapter;
    private String PARAM = "user/getBlacklist";

    public static BlackListFragment newInstance() {
        return new BlackListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.fragment_follow_list, container, false);
        roomListView = (RecyclerView) contentView.findViewById(R.id.room_list);
        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipeRefreshLayout);

        initRefreshView();
        initRecycleView();

        // Issued after the views are set up, because the callbacks use swipeRefreshLayout and,
        // through update, roomListView.
        requestDataIfNeed();
        return contentView;
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView(R.drawable.icon_friend_empty);
    }

    private void requestDataIfNeed() {
        setRefreshing(true);
        RoomService.request(PARAM, new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                Log.i("BlackListFragment", e.toString());
                setRefreshing(false);
                showEmptyView();
            }

            @Override
            public void onSuccess(JSONObject result) {
                Log.i("BlackListFragment", result.toJSONString());
                setRefreshing(false);
                // Any code other than 200 leads to the empty view, and the server's desc field is
                // logged.
                if (result.getInteger("code") == 200) {
                    BlackListDataBean dataBean = result.getJSONObject("data").toJavaObject(BlackListDataBean.class);
                    // An empty blacklist is handled like an error response: the empty view is
                    // shown instead of the list.
                    if (dataBean.getBlackList().size() > 0) {
                        update(dataBean);
                    } else {
                        showEmptyView();
                    }
                } else {
                    showEmptyView();
                    Log.i("BlackListFragment", result.getString("desc"));
                }
            }
        });
    }

    /**
     * The first call builds the adapter with the list and attaches it. Later calls clear the
     * existing adapter and load the new list into it, so the view keeps a single adapter.
     * notifyDataSetChanged then redraws every row.
     */
    public void update(BlackListDataBean dataBean) {
        if (adapter == null) {
            adapter = new BlackListAdapter(getContext(), dataBean.getBlackList(), this);
            roomListView.setAdapter(adapter);
        } else {
            adapter.clear();
        }
        adapter.setData(dataBean.getBlackList());
        adapter.notifyDataSetChanged();
    }

    /**
     * The null check covers calls made before onCreateView has found the layout.
     */
    public void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    private void initRefreshView() {
        // With the pull gesture disabled, the spinner appears only when setRefreshing is called,
        // and a swipe never reaches the empty listener below.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setNestedScrollingEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
        // The spinner scales in and travels from 90 pixels above the top to a resting point 100
        // pixels below it.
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
    }

    @Override
    public Fragment asFragment() {
        return this;
    }

    public String getTitle() {
        return "黑名单";
    }
}
