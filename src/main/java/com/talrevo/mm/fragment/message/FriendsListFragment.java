/*
 * Shows the user's friends as a paged list whose first row is an add-friend request entry, plus a
 * red point on the adapter while friend applications are pending. Friend pages flow through a
 * FollowPresenter, requested on visibility and on pull-to-refresh. A second presenter fetches the
 * first page of friend applications. It runs after every list update and whenever an ApplayEvent
 * is delivered, and its result shows or hides the red point on the current adapter.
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
import com.talrevo.mm.adapter.FollowAdapter;
import com.talrevo.mm.bean.FollowDataBean;
import com.talrevo.mm.bean.FollowItemBean;
import com.talrevo.mm.bean.room.FriendApplayData;
import com.talrevo.mm.bean.room.FriendApplayItemBean;
import com.talrevo.mm.core.room.event.ApplayEvent;
import com.talrevo.mm.fragment.room.BaseFragment;
import com.talrevo.mm.fragment.room.BaseRequestPresenter;
import com.talrevo.mm.fragment.room.FollowPresenter;
import com.talrevo.mm.fragment.room.LoadMoreLayout;
import com.talrevo.mm.util.FP;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

//好友
public class FriendsListFragment extends BaseFragment implements IMessageView, AbstractListAdapter.OnLoadMoreListener {

    private View contentView;
    private FollowPresenter presenter;

    RecyclerView roomListView;

    SwipeRefreshLayout swipeRefreshLayout;

    private FollowAdapter adapter;
    private static String PARAM = "friend/myFriends?pageNo=%d";

    public static FriendsListFragment newInstance() {
        return new FriendsListFragment();
    }

    /**
     * Header row placed at index 0 of every list. It carries a request count alongside the
     * inherited FollowItemBean fields.
     */
    public class AddFriendReq extends FollowItemBean {
        public int count = 0;

        public AddFriendReq(int count) {
            this.count = count;
        }
    }

    /**
     * Fetches friend applications only; the friends list itself goes through presenter.
     */
    private BaseRequestPresenter<FriendApplayData> applayPrisenter ;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new FollowPresenter(getContext(), this);
        presenter.onCreate();

        applayPrisenter = new BaseRequestPresenter<FriendApplayData>(getContext()) {
            @NotNull
            @Override
            public FriendApplayData createEmptyData() {
                // Builds the empty result with a non-null, empty list, so iterating getList on
                // this value needs no null check.
                FriendApplayData data = new FriendApplayData();
                data.setList(new ArrayList<>());
                return data;
            }

            @NotNull
            @Override
            public FriendApplayData onParse(@NotNull JSONObject json) {
                // Maps the response's data object onto FriendApplayData with fastjson.
                return json.getJSONObject("data").toJavaObject(FriendApplayData.class);
            }
        } ;
        applayPrisenter.onCreate();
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
        adapter.showNoMore("暂无更多好友~");
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView(R.drawable.icon_friend_empty);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        Log.i(TAG, "onVisible");
        requestDataIfNeed();
    }

    /**
     * EventBus calls this on the main thread, and each ApplayEvent triggers a fresh check of
     * pending applications.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveApplay(ApplayEvent evevent) {
        sync();
    }

    private void sync() {
        // Scans the applications in order. The first one whose result is neither 1 nor 2 shows the
        // red point and ends the loop; each 1 or 2 seen before it hides the point. So results [1,
        // 0] end with the point shown, [1, 2] end with it hidden, and an empty list leaves it
        // unchanged. While adapter is still null, nothing changes and the loop keeps going.
        applayPrisenter.requestFromServer("friend/myFriendApplies?pageNo=1",new Function1<FriendApplayData, Unit>() {
            @Override
            public Unit invoke(FriendApplayData data) {
                for (FriendApplayItemBean item:data.getList()){
                    if (item.getResult()!=1&&item.getResult()!=2){
                        if (adapter != null){
                            adapter.showRedPoint();
                            break;
                        }
                    }
                    else {
                        if (adapter != null){
                            adapter.hideRedPoint();
                        }
                    }
                }
                return null;
            }
        });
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

    /**
     * Always 0, so the header row is built with count 0.
     */
    private int getUnreadReqCount() {
        return 0;
    }

    @Override
    public void update(FollowDataBean dataBean) {
        List<FollowItemBean> dataList = new ArrayList<>();
        int count = getUnreadReqCount();
        dataList.add(new AddFriendReq(count));
        if (!FP.empty(dataBean.getRecords())) {
            dataList.addAll(dataBean.getRecords());
        }
        dataList.add(null);//防止数据为空
        if (adapter == null) {
            adapter = new FollowAdapter(getContext(), dataList);
            adapter.setLoadMoreListener(this);
        }
        roomListView.setAdapter(adapter);
        adapter.setData(dataList);
        adapter.notifyDataSetChanged();
        sync();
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
                // A pull restarts from page 1 of friends.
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
    private String TAG = "RoomListFragment";
    @Override
    public void onLoadNextPage(int nextPage, LoadMoreLayout adapter) {
        Log.i(TAG, "onLoadNextPage startPos=" + nextPage);
        // Passes the adapter's page number and the same template to the presenter.
        presenter.loadNextPage(nextPage, PARAM);
    }

    @Override
    public Fragment asFragment() {
        return this;
    }

    @Override
    public String getTitle() {
        return "好友";
    }
}
