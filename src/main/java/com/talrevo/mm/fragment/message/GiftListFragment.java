/*
 * Shows a paged list of gift records; newInstance chooses the request path, tab title and
 * send/receive mode. A GiftInfoPresenter loads page 1 as soon as the view is created, with the
 * spinner turned on first, and onLoadNextPage requests further pages. Records arrive through
 * update(GiftListDataBean) for a fresh list and through appendData for later pages, and both add a
 * trailing null entry. The pull gesture is disabled, so no user-started refresh happens.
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
import com.talrevo.mm.adapter.GiftInfoAdapter;
import com.talrevo.mm.bean.FollowDataBean;
import com.talrevo.mm.bean.GiftListDataBean;
import com.talrevo.mm.core.room.bean.VoiceRoomGiftRecordInfo;
import com.talrevo.mm.fragment.room.BaseFragment;
import com.talrevo.mm.fragment.room.GiftInfoPresenter;
import com.talrevo.mm.fragment.room.LoadMoreLayout;

import java.util.ArrayList;
import java.util.List;

public class GiftListFragment extends BaseFragment implements IMessageView, AbstractListAdapter.OnLoadMoreListener {

    private View contentView;
    private GiftInfoPresenter presenter;

    RecyclerView roomListView;

    SwipeRefreshLayout swipeRefreshLayout;

    private GiftInfoAdapter adapter;
    String param;
    String title;
    /**
     * Handed to the adapter when it is created; later changes do not reach an existing adapter.
     */
    boolean isSendMode;
    /**
     * Sets the fields directly and also stores them in the arguments Bundle. Android recreates
     * fragments through the no-argument constructor and only the arguments survive, so onCreate
     * reads the values back from there.
     */
    public static GiftListFragment newInstance(String param,String title, boolean isSendMode) {
        GiftListFragment fragment = new GiftListFragment();
        fragment.param = param;
        fragment.title = title;
        fragment.isSendMode = isSendMode;
        Bundle args = new Bundle();
        args.putString("param", param);
        args.putString("title", title);
        args.putBoolean("isSendMode", isSendMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, the fields keep whatever was set before, which is null and false for
        // a fragment created without newInstance.
        if (args != null) {
            param = args.getString("param");
            title = args.getString("title");
            isSendMode = args.getBoolean("isSendMode");
        }
        presenter = new GiftInfoPresenter(getContext(), this);
        presenter.onCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.fragment_follow_list, container, false);
        roomListView = (RecyclerView) contentView.findViewById(R.id.room_list);
        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipeRefreshLayout);

        initRefreshView();
        initRecycleView();

        requestDataIfNeed();
        return contentView;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void showNoMoreView() {
        adapter.showNoMore();
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        Log.i(TAG, "onVisible");
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        Log.i(TAG, "onInvisible");
    }

    private void requestDataIfNeed() {
        // Page 1 is requested with param exactly as given, so param must be set before
        // onCreateView.
        setRefreshing(true);
        presenter.request(1, param);
    }

    /**
     * Required by IMessageView but does nothing; gift data reaches the list through the overload
     * below.
     */
    @Override
    public void update(FollowDataBean dataBean) {

    }

    /**
     * Replaces the list: five gifts become six entries, with the null at the end. The adapter is
     * built once, with isSendMode and the load-more listener, and is attached only when the
     * RecyclerView is not already showing it.
     */
    public void update(GiftListDataBean dataBean) {
        List<VoiceRoomGiftRecordInfo> dataList = new ArrayList<>();
        dataList.addAll(dataBean.getGiftList());
        dataList.add(null);//防止数据为空
        if (adapter == null) {
            adapter = new GiftInfoAdapter(getContext(),isSendMode, dataList);
            adapter.setLoadMoreListener(this);
        }
        if (roomListView.getAdapter() != adapter) {
            roomListView.setAdapter(adapter);
        }
        adapter.setData(dataList);

        adapter.notifyDataSetChanged();
    }

    public void appendData(GiftListDataBean dataBean) {
        // Does nothing for a null page, or before the first update has built the adapter.
        if (dataBean != null && adapter != null){
            List<VoiceRoomGiftRecordInfo> dataList = new ArrayList<>();
            dataList.addAll(dataBean.getGiftList());
            dataList.add(null);//防止数据为空
            // A size of 1 means the page held no gifts, only the added null. The list is then
            // marked as having no more items, and nothing is appended.
            if (dataList.size() == 1){
                showNoMoreView();
                Log.i(TAG, "appendData size=0");
                return;
            }
            Log.i(TAG, "appendData size=" + dataList.size());
            adapter.addData(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    private void initRefreshView() {
        // The refresh listener below is set, but a swipe never reaches it while the gesture is
        // disabled.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setNestedScrollingEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.request(1, param);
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
    private String TAG = "GiftListFragment";
    @Override
    public void onLoadNextPage(int nextPage, LoadMoreLayout adapter) {
        Log.i(TAG, "onLoadNextPage startPos=" + nextPage);
        // Uses the same param as the first page, with the adapter's page number.
        presenter.loadNextPage(nextPage, param);
    }

    @Override
    public Fragment asFragment() {
        return this;
    }

}
