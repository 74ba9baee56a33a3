/*
 * Shows a pull-to-refresh list of community articles, with the data loaded by a
 * CommunityFragmentPresenter created in onCreate and handed this fragment. The first time the
 * fragment becomes visible it shows the spinner and starts a request. The public methods
 * updateView, appendData, updateNoMoreView and setRefreshing render results into the list.
 * Swipe-to-refresh and the adapter's load-more callback are both passed on to the presenter.
 * roomListView and swipeRefreshLayout exist only after onCreateView, so updateView needs the view
 * to be built first.
 */
package com.talrevo.mm.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrevo.mm.R;
import com.talrevo.mm.adapter.AbstractListAdapter;
import com.talrevo.mm.adapter.CommunityListAdapter;
import com.talrevo.mm.bean.room.CommunityBean1;
import com.talrevo.mm.bean.room.CommunityItemBean1;
import com.talrevo.mm.fragment.room.BaseFragment;
import com.talrevo.mm.fragment.room.CommunityFragmentPresenter;
import com.talrevo.mm.fragment.room.LoadMoreLayout;
import com.talrevo.mm.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class CommunityFragment extends BaseFragment implements AbstractListAdapter.OnLoadMoreListener {

    /**
     * Log tag for the visibility callbacks; updateView logs with the same text as a literal.
     */
    private String TAG = "CommunityFragment";

    private View contentView;

    RecyclerView roomListView;
    SwipeRefreshLayout swipeRefreshLayout;

    CommunityListAdapter adapter;

    /**
     * Set to false right after the first requestData call and never reset, so showing the tab
     * again later keeps the current list instead of reloading it.
     */
    private boolean isFirstVisible = true;

    @Nullable
    private CommunityFragmentPresenter presenter;

    public static CommunityFragment newInstance() {
        return new CommunityFragment();
    }

    public CommunityFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, so onVisible, onClickError and the refresh listener can
        // reach it; all of them still null-check it.
        presenter = new CommunityFragmentPresenter(getContext(), this);
        presenter.onCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.fragment_community_layout,
                container,
                false);

        roomListView = (RecyclerView) contentView.findViewById(R.id.room_list_view);
        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipelayout);
        // Both init methods dereference the fields found just above, so they must run after the
        // findViewById calls.
        initRefreshView();
        initRecycleView();
        return contentView;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        Log.i(TAG, "onVisible");
        if(isFirstVisible) {
            requestData(true);
            isFirstVisible = false;
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        Log.i(TAG, "onInvisible");
    }

    /**
     * Copies the articles into a new list and adds one null entry at the end, so 10 articles give
     * a list of size 11, which is the size logged. The adapter is built once with its load-more
     * listener; later calls only replace its data. The adapter is set on the RecyclerView again on
     * every call.
     */
    public void updateView(CommunityBean1 bean) {
        List<CommunityItemBean1> dataList = new ArrayList();
        dataList.addAll(bean.getData().getArticles());
        dataList.add(null);
        Log.i("CommunityFragment", "update Community View size="+dataList.size());

        if (adapter == null) {
            adapter = new CommunityListAdapter(getContext(), dataList);
            adapter.setLoadMoreListener(this);
        }
        adapter.setData(dataList);
        roomListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the same kind of list as updateView, with a trailing null, for one more page. If no
     * adapter exists yet, because no first page was shown, the page is dropped.
     */
    public void appendData(CommunityBean1 bean) {
        List<CommunityItemBean1> dataList = new ArrayList();
        dataList.addAll(bean.getData().getArticles());
        dataList.add(null);
        if (adapter != null) {
            adapter.addData(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Dereferences adapter with no check, so updateView must have run first.
     */
    public void updateNoMoreView() {
        adapter.showNoMore();
    }

    /**
     * Hides the empty view before the retry, so the spinner and the new results are not hidden
     * behind it.
     */
    @Override
    public void onClickError() {
        super.onClickError();
        hideEmptyView();
        requestData(true);
    }

    /**
     * Shows the spinner before the request starts. Both null checks let this run before
     * onCreateView or without a presenter. The flag goes to presenter.request unchanged, and every
     * call in this class passes true.
     */
    private void requestData(boolean appendData) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        if (presenter != null) {
            presenter.request(appendData);
        }
    }

    public void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    /**
     * A user swipe calls presenter.refreshData rather than requestData. SwipeRefreshLayout shows
     * its own spinner on a swipe, so no setRefreshing call is needed here.
     */
    private void initRefreshView() {
        swipeRefreshLayout.setNestedScrollingEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (presenter != null) {
                    presenter.refreshData();
                }
            }
        });

        // Places the spinner's start at -100 px and its end at 100 px, with scaling on.
        swipeRefreshLayout.setProgressViewOffset(true, -100, 100);
        swipeRefreshLayout.setColorSchemeResources(R.color.select_color);
    }

    private void initRecycleView() {
        // Tells the RecyclerView that content changes do not change its own size, so it can skip a
        // full layout pass on updates.
        roomListView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        roomListView.setLayoutManager(layoutManager);
    }

    @Override
    public int onGetActionBarHeight() {
        return (int) CommonUtils.dpToPixel(50, getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onLoadNextPage(int id, LoadMoreLayout layout) {
        if (presenter != null) {
            presenter.loadNextPage();
        }
    }
}
