/*
 * Shows one ranking list, fetched with a request parameter, as a header item holding the top three
 * users followed by the rest, plus an optional line with the user's own rank and its change. The
 * parameter and the show-rank flag travel in the arguments, so they survive recreation; onCreate
 * reads them back and builds the presenter that onCreateView then uses to request data. Every
 * accepted result passes through update, which rebuilds the item list and reuses one RankAdapter.
 * Becoming visible and reaching the end of the list both issue the same request again.
 */
package com.talrevo.mm.fragment.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.R;
import com.talrevo.mm.adapter.AbstractListAdapter;
import com.talrevo.mm.adapter.RankAdapter;
import com.talrevo.mm.bean.FollowDataBean;
import com.talrevo.mm.bean.room.RankTopDataBean;
import com.talrevo.mm.bean.room.RankUserBean;
import com.talrevo.mm.fragment.room.BaseFragment;
import com.talrevo.mm.fragment.room.BaseRequestPresenter;
import com.talrevo.mm.fragment.room.LoadMoreLayout;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public class RankListFragment extends BaseFragment implements IMessageView, AbstractListAdapter.OnLoadMoreListener {

    private String TAG = "RankListFragment";
    private RankAdapter adapter;
    private View contentView;
    RecyclerView roomListView;
    String param;
    String title;
    boolean isShowUpDown = false;
    TextView selfRank;
    private BaseRequestPresenter<RankTopDataBean> presenter;

    public static RankListFragment newInstance(String param, boolean isShowUpDown) {
        RankListFragment fragment = new RankListFragment();
        fragment.param = param;
        fragment.isShowUpDown = isShowUpDown;
        Bundle args = new Bundle();
        args.putString("param", param);
        args.putBoolean("isShowUpDown", isShowUpDown);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments, the fields keep whatever values they already hold.
        if (args != null) {
            param = args.getString("param");
            isShowUpDown = args.getBoolean("isShowUpDown", false);
        }
        // Created in onCreate, which runs before onCreateView, so the request made there finds it.
        presenter = new BaseRequestPresenter<RankTopDataBean>(getContext()) {

            @NotNull
            @Override
            public RankTopDataBean onParse(@NotNull JSONObject response) {
                // The bean comes from the response's data object, and the top-level errorCode is
                // copied onto it for the check in requestDataIfNeed.
                RankTopDataBean parse = response.getJSONObject("data").toJavaObject(RankTopDataBean.class);
                parse.setErrorCode(response.getInteger("errorCode"));
                return parse;
            }

            @NotNull
            @Override
            public RankTopDataBean createEmptyData() {
                return new RankTopDataBean();
            }
        };
        presenter.onCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.fragment_rank_list, container, false);
        roomListView = contentView.findViewById(R.id.message_list);
        selfRank = contentView.findViewById(R.id.self_rank);
        if (isShowUpDown) {
            selfRank.setVisibility(View.VISIBLE);
        } else {
            selfRank.setVisibility(View.GONE);
        }
        initRecycleView();
        requestDataIfNeed();
        return contentView;
    }


    @Override
    public String getTitle() {
        return title;
    }


    @Override
    public void showEmptyView() {
        this.showEmptyView(R.drawable.icon_friend_empty);

    }

    @Override
    public void onVisible() {

        super.onVisible();
        Log.i(TAG, "onVisible");
        requestDataIfNeed();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        Log.i(TAG, "onInvisible");
    }

    private void requestDataIfNeed() {
        presenter.requestFromServer(param, new Function1<RankTopDataBean, Unit>() {
            @Override
            public Unit invoke(RankTopDataBean data) {
                // Only a non-empty rank list with errorCode 200 is drawn; any other result shows
                // the empty view with the friend-empty icon.
                if (data.getRank().size() > 0 && data.getErrorCode() == 200) {
                    update(data);
                } else {
                    showEmptyView();
                }
                return null;
            }
        });
    }

    public void update(RankTopDataBean data) {
        hideEmptyView();
        List<RankUserBean> infos = new ArrayList<>();

        // selfRank is written whenever it exists, even when hidden. With changed -2 and user rank
        // 5 the text reads 我当前排5名，下降了2名, the sign dropped by Math.abs; changed 3 gives 上升了3名 and 0
        // gives 排名未变.
        if (selfRank != null) {
            String upDown;
            if (data.getChanged() > 0) {
                upDown = "，上升了" + data.getChanged() + "名";
            } else if (data.getChanged() == 0) {
                upDown = "，排名未变";
            } else {
                upDown = "，下降了" + Math.abs(data.getChanged()) + "名";
            }
            String rank = "我当前排" + data.getUserRank() + "名" + upDown;
            selfRank.setText(rank);
        }

        // the first three entries are grouped into a single header item
        TopRankUser topRankUser = new TopRankUser();

        // Each step takes the head of the bean's own rank list, so that list shrinks as the header
        // fills. With five entries the header holds the first three and two remain; with two
        // entries the header holds both and none remain.
        if (data.getRank().size() > 0)
            topRankUser.topUsers.add(data.getRank().remove(0));
        if (data.getRank().size() > 0)
            topRankUser.topUsers.add(data.getRank().remove(0));
        if (data.getRank().size() > 0)
            topRankUser.topUsers.add(data.getRank().remove(0));
        // The header is always the first item, even if fewer than three users were available.
        infos.add(0, topRankUser);

        infos.addAll(data.getRank());

        // The adapter is made once and keeps the load-more listener; it is reattached when the
        // RecyclerView is a new one, as after the view is recreated.
        if (adapter == null) {
            adapter = new RankAdapter(getContext(), infos);
            adapter.setLoadMoreListener(this);
        }
        if (roomListView.getAdapter() != adapter) {
            roomListView.setAdapter(adapter);
        }
        adapter.setData(infos);
        adapter.notifyDataSetChanged();

    }


    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public void showNoMoreView() {

    }


    private void initRecycleView() {
        // Item changes do not resize the RecyclerView, and rows are laid out in one vertical
        // column.
        roomListView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        roomListView.setLayoutManager(layoutManager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * startPos is only logged. The same param is requested again, and a non-empty result goes
     * through update, which rebuilds the items from that result; here only the list size is
     * checked.
     */
    @Override
    public void onLoadNextPage(int startPos, LoadMoreLayout loadMoreLayout) {
        Log.i(TAG, "onLoadNextPage startPos=" + startPos);
        presenter.requestFromServer(param, new Function1<RankTopDataBean, Unit>() {
            @Override
            public Unit invoke(RankTopDataBean data) {
                if (data.getRank().size() > 0) {
                    update(data);
                } else {
                    showEmptyView();
                }
                return null;
            }
        });
    }

    @Override
    public void update(FollowDataBean data) {

    }


    @Override
    public Fragment asFragment() {
        return this;
    }

    /**
     * Header item type; extending RankUserBean lets it sit in the same list as ordinary entries
     * while carrying the top users gathered in update.
     */
    public class TopRankUser extends RankUserBean {
        public List<RankUserBean> topUsers = new ArrayList<>();
    }
}
