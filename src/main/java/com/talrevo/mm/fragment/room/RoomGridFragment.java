/*
 * Shows a SecondTabBean as a pull-to-refresh list whose rows are its ThirdTabBean sub-tabs, each
 * passed whole to RoomGridAdapter. A RoomListFragmentPresenter created in onCreate fetches pages,
 * and results come back through setData, updateData and appendData. The first visible call
 * requests page 1 if there are no sub-tabs, swipe refresh also reloads page 1, and the adapter's
 * load-more callback asks for later pages.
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
import com.talrevo.mm.adapter.RoomGridAdapter;
import com.talrevo.mm.bean.room.SecondTabBean;
import com.talrevo.mm.bean.room.ThirdTabBean;

import java.util.ArrayList;
import java.util.List;

public class RoomGridFragment extends BaseFragment implements IRoomListView,
        AbstractListAdapter.OnLoadMoreListener {

    private static String TAG = "RoomGridFragment";

    /**
     * The %d is left unfilled here; the page number reaches the presenter as a separate argument
     * next to this template.
     */
    private static String PARAM = "room/listHotWithBanner?catgory=0&pageNo=%d";

    RecyclerView roomListView;
    SwipeRefreshLayout swipeRefreshLayout;

    private View contentView;

    private RoomListFragmentPresenter presenter;
    private RoomGridAdapter adapter;

    private SecondTabBean data;

    /**
     * Cleared at the end of the first onVisible, so the automatic request in requestDataIfNeed can
     * fire only on that first call.
     */
    private boolean isFirstVisible = true;

    public static RoomGridFragment newInstance() {
        return new RoomGridFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, so the refresh listener and the visibility callbacks can
        // use it.
        presenter = new RoomListFragmentPresenter(getContext(), this);
        presenter.onCreate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.fragment_room_grid, container, false);
        roomListView = contentView.findViewById(R.id.rv);
        swipeRefreshLayout = contentView.findViewById(R.id.srl);
        initRefreshView();
        initRecycleView();
        // Shows data supplied through setData before the view existed. With no data or no sub-tabs
        // it returns at once.
        updateView();
        return contentView;
    }

    @Override
    public String getTitle() {
        return data.getTitle();
    }


    @Override
    public void setData(SecondTabBean data) {
        this.data = data;
    }

    @Override
    public void updateData(SecondTabBean data) {
        this.data = data;
        updateView();
    }

    @Override
    public void appendData(SecondTabBean data) {
        // Input with no sub-tabs, or input that arrives before the adapter is built, is dropped.
        if (data.getSubTabs().isEmpty() || adapter == null) {
            return;
        }
        List<ThirdTabBean> sublist = new ArrayList<>();
        for (ThirdTabBean item : data.getSubTabs()) {
            // Sub-tabs without rooms are skipped. For example, three incoming sub-tabs with one
            // empty give two items plus the trailing null, size 3.
            if (!item.getRooms().isEmpty()) {
                sublist.add(item);
            }
        }
        sublist.add(null);
        // Size 1 means only the trailing null was added and nothing new arrived, so the adapter is
        // told there is no more.
        if (sublist.size() == 1) {
            showNoMoreView();
            Log.i(TAG, "appendData size=" + 0);
            return;
        }
        Log.i(TAG, "appendData size=" + sublist.size());
        adapter.addData(sublist);
        adapter.notifyDataSetChanged();

    }

    private void updateView() {
        // When data has sub-tabs this touches roomListView, so it must not run before
        // onCreateView.
        if (data == null || data.getSubTabs().isEmpty()) {
            return;
        }
        List<ThirdTabBean> list = new ArrayList<>(data.getSubTabs());
        // Every list handed to the adapter, here and in appendData, ends with one null entry after
        // the real items.
        list.add(null);
        Log.i(TAG, "updateView size=" + list.size());
        // The adapter is built once and kept. Later calls only swap its list, and setAdapter runs
        // only when the RecyclerView is not already showing it.
        if (adapter == null) {
            adapter = new RoomGridAdapter(getContext(), list);
            adapter.setLoadMoreListener(this);
        }
        if (roomListView.getAdapter() != adapter) {
            roomListView.setAdapter(adapter);
        }
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    private void requestDataIfNeed() {
        if (data.getSubTabs().isEmpty() && isFirstVisible) {
            setRefreshing(true);
            presenter.request(1, PARAM);
        }
    }


    public void setRefreshing(boolean active) {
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
        // The spinner scales in and moves from 90 px above the top to 100 px below it.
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
    public void onVisible() {
        super.onVisible();
        Log.i(TAG,"onVisible");
        requestDataIfNeed();

        // Set after the request check, so the first visible call can still trigger it.
        isFirstVisible = false;
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        Log.i(TAG, "onInvisible");
    }

    @Override
    public Fragment asFragment() {
        return this;
    }
}
