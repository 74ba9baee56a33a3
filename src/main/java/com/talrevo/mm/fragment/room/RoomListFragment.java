/*
 * Shows a SecondTabBean as a flat pull-to-refresh list of rooms for RoomListAdapter. The list
 * holds an optional banner row, then every room of every sub-tab in order, then a trailing null. A
 * RoomListFragmentPresenter created in onCreate loads pages, and results arrive through setData,
 * updateData and appendData. Becoming visible can trigger the first request, swipe refresh reloads
 * page 1, and the adapter's load-more callback fetches more from a start position.
 */
package com.talrevo.mm.fragment.room;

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
import com.talrevo.mm.adapter.RoomListAdapter;
import com.talrevo.mm.bean.room.RoomBannerItemBean;
import com.talrevo.mm.bean.room.RoomBean;
import com.talrevo.mm.bean.room.SecondTabBean;
import com.talrevo.mm.bean.room.ThirdTabBean;

import java.util.ArrayList;
import java.util.List;

public class RoomListFragment extends BaseFragment implements IRoomListView,
        AbstractListAdapter.OnLoadMoreListener {

    RecyclerView roomListView;
    SwipeRefreshLayout swipeRefreshLayout;

    private static String TAG = "RoomListFragment";

    private static String PARAM = "room/listLatestWithBanner?catgory=0&pageNo=%d";

    private View contentView;

    private RoomListFragmentPresenter presenter;
    private RoomListAdapter adapter;

    @Nullable
    private SecondTabBean data;

    private boolean isFirstVisible = true;

    public static RoomListFragment newInstance() {
        return new RoomListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new RoomListFragmentPresenter(getContext(), this);
        presenter.onCreate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.fragment_room_list, container, false);
        roomListView = contentView.findViewById(R.id.rv);
        swipeRefreshLayout = contentView.findViewById(R.id.srl);
        initRefreshView();
        initRecycleView();
        updateView();
        return contentView;
    }

    /**
     * Returns an empty string until data is set.
     */
    @Override
    public String getTitle() {
        if (data != null) {
            return data.getTitle();
        }
        return "";
    }

    @Override
    public void onVisible() {
        super.onVisible();
        Log.i(TAG,"onVisible");
        requestDataIfNeed();

        isFirstVisible = false;
    }


    @Override
    public void onInvisible() {
        super.onInvisible();
        Log.i(TAG,"onInvisible");
    }


    private void updateView() {
        if (data == null || data.getSubTabs().isEmpty()) {
            return;
        }
        List<RoomBean> list = new ArrayList<>();
        // The banner row is added only when banners exist. For example, with banners and two
        // sub-tabs holding 3 and 2 rooms, the list is the banner, five rooms and null, size 7.
        if (!data.getBanners().isEmpty()) {
            list.add(createBannerItemBean());
        }
        for (ThirdTabBean bean : data.getSubTabs()) {
            Log.i(TAG, "type size=" + bean.getRooms().size());
            list.addAll(bean.getRooms());
        }
        list.add(null);
        Log.i(TAG, "updateList size=" + list.size());
        // The adapter is created once and reused; later passes only replace its list.
        if (adapter == null) {
            adapter = new RoomListAdapter(getContext(), list);
            adapter.setLoadMoreListener(this);
        }
        if (roomListView.getAdapter() != adapter) {
            roomListView.setAdapter(adapter);
        }
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }


    /**
     * The banner bean goes into the list as a RoomBean so it can sit beside the rooms. Its
     * bannerInfo carries the banner list from data.
     */
    private RoomBean createBannerItemBean() {
        RoomBannerItemBean bannerBean = new RoomBannerItemBean();
        if (data != null) {
            bannerBean.bannerInfo = data.getBanners();
        }
        return bannerBean;
    }

    private void requestDataIfNeed() {
        // && binds tighter than ||, so this requests on any visible call while data is null, and
        // only on the first visible call when the sub-tabs are empty.
        if (data == null || data.getSubTabs().isEmpty() && isFirstVisible) {
            setRefreshing(true);
            presenter.request(1, PARAM);
        }
    }


    public void setData(@Nullable SecondTabBean data) {
        this.data = data;
    }

    @Override
    public void appendData(SecondTabBean data) {
        // Null input, input without sub-tabs, and input that arrives before the adapter exists are
        // ignored.
        if (data == null || data.getSubTabs().isEmpty() || adapter == null) {
            return;
        }
        List<RoomBean> sublist = new ArrayList<>();
        for (ThirdTabBean item : data.getSubTabs()) {
            // Rooms are flattened across sub-tabs, so a sub-tab without rooms adds nothing.
            sublist.addAll(item.getRooms());
        }
        sublist.add(null);
        // Size 1 means no new rooms came in, for example two sub-tabs with empty room lists, so
        // the adapter switches to its no-more state.
        if (sublist.size() == 1) {
            showNoMoreView();
            Log.i(TAG, "appendData size=" + 0);
            return;
        }
        Log.i(TAG, "appendData size=" + sublist.size());
        adapter.addData(sublist);
        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike setData, this also rebuilds the adapter list, so it needs the view to exist when the
     * data has sub-tabs.
     */
    public void updateData(SecondTabBean data) {
        this.data = data;
        updateView();
    }


    public void setRefreshing(boolean active) {
        // The layout is set only in onCreateView, so calls from the presenter before the view
        // exists are ignored.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(active);
        }
    }

    public void showNoMoreView() {
        adapter.showNoMore();
    }


    private void initRefreshView() {
        swipeRefreshLayout.setNestedScrollingEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setRefreshing(true);
                presenter.request(1, PARAM);
            }
        });
        swipeRefreshLayout.setProgressViewOffset(true, -90, 100);
        swipeRefreshLayout.setColorSchemeResources(R.color.select_color);
    }


    private void initRecycleView() {
        roomListView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        roomListView.setLayoutManager(manager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onLoadNextPage(int startPos, LoadMoreLayout view) {
        Log.i(TAG, "onLoadNextPage startPos=" + startPos);
        presenter.loadNextPage(startPos,PARAM);
    }


    @Override
    public Fragment asFragment() {
        return this;
    }
}
