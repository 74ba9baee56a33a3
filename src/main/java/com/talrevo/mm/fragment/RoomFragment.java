/*
 * Hosts the room tabs: a toolbar above a ViewPager whose pages are built from tab data loaded by a
 * RoomFragmentPresenter. onCreate creates the presenter. onCreateView binds the views with
 * ButterKnife, sets up the toolbar and pager, and then asks for the tab data. updateTabView
 * rebuilds the page list from the result. subFragmentList is shared by the pager adapter and the
 * page-change listener. curVisibleFragment marks the one page that receives this fragment's
 * onVisible and onInvisible calls.
 */
package com.talrevo.mm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.AppShareActivity;
import com.talrevo.mm.activity.RankTopInfoActivity;
import com.talrevo.mm.activity.SearchActivity;
import com.talrevo.mm.app.UserInfoManager;
import com.talrevo.mm.bean.room.RoomTabBean;
import com.talrevo.mm.bean.room.SecondTabBean;
import com.talrevo.mm.fragment.room.IRoomFragment;
import com.talrevo.mm.fragment.room.IRoomListView;
import com.talrevo.mm.fragment.room.RoomFragmentPresenter;
import com.talrevo.mm.fragment.room.RoomGridFragment;
import com.talrevo.mm.fragment.room.RoomListFragment;
import com.talrevo.mm.fragment.room.RoomToolBar;
import com.talrevo.mm.remote.RestRequestCallback;
import com.talrevo.mm.remote.RoomService;
import com.talrevo.mm.util.ActivityUtil;
import com.talrevo.mm.util.CommonToast;
import com.talrevo.mm.widgt.CommonOkCancelDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RoomFragment extends UmengBaseFragment implements IRoomFragment {

    private final String TAG = "RoomFragment";

    /**
     * Filled by ButterKnife.bind in onCreateView and null before that.
     */
    @BindView(R.id.action_bar)
    public RoomToolBar bar;

    @BindView(R.id.viewpager)
    public ViewPager viewPager;

    public static RoomFragment newInstance() {
        return new RoomFragment();
    }

    private RoomFragmentPresenter presenter;

    private ContentPagerAdapter adapter;
    /**
     * The only source of the adapter's count, items, ids and titles; updateTabView clears and
     * refills it.
     */
    private List<IRoomListView> subFragmentList = new ArrayList<IRoomListView>();
    /**
     * Null until tab data has arrived, and whenever the list is empty.
     */
    private IRoomListView curVisibleFragment;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Created in onCreate so it exists before onCreateView calls presenter.request.
        presenter = new RoomFragmentPresenter(getContext(), this);
        presenter.onCreate();
        Log.i(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.room_fragment_layout, group, false);
        // Must come before initView, which uses bar and viewPager.
        ButterKnife.bind(this, view);
        initView();

        // Called after initView, so the pager and its adapter already exist when updateTabView
        // tells the adapter to refresh.
        presenter.request();
        return view;
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        Log.i(TAG, "onVisible");
        if(curVisibleFragment != null) {
            curVisibleFragment.onVisible();
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        Log.i(TAG, "onInvisible");
        if(curVisibleFragment != null) {
            curVisibleFragment.onInvisible();
        }
    }

    private void initView() {
        // Uses the child fragment manager, so the pages are nested in this fragment and follow its
        // lifecycle.
        adapter = new ContentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        bar.init(viewPager);
        bar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                intent.putExtra("comp_query_key", true);
                startActivity(intent);
            }
        });

        bar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RankTopInfoActivity.class);
                startActivity(intent);
            }
        });

        bar.findViewById(R.id.create_room).setVisibility(View.VISIBLE);
        bar.findViewById(R.id.create_room).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating a room needs a bound security phone. Without one, a dialog offers to
                // open the binding screen, and cancelling does nothing.
                if (UserInfoManager.getInstance().isHasBindSecPhone()) {
                    gotoCreateRoom();
                } else {
                    CommonOkCancelDialog.show(getActivity(), getActivity().getSupportFragmentManager(),
                            "提示", "创建房间需要绑定密保手机，是否去绑定？",
                            "取消", "去绑定", new CommonOkCancelDialog.OkCancelListener() {
                                @Override
                                public void onOk() {
                                    ActivityUtil.gotoEditSecNumberActivity(getContext(), false, "");
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
            }
        });
        bar.findViewById(R.id.activity_button).setVisibility(View.VISIBLE);
        bar.findViewById(R.id.activity_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AppShareActivity.class);
                getActivity().startActivity(intent);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.i(TAG, "onPageSelected: " + position);
                if(curVisibleFragment != null) {
                    curVisibleFragment.onInvisible();
                }
                curVisibleFragment = subFragmentList.get(position);
                if(curVisibleFragment != null) {
                    curVisibleFragment.onVisible();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Looks up the user's own room. A 200 code with a room whose roomId is above 0 opens that
     * room. A missing room or an id of 0 or less opens the create page; for example
     * {"code":200,"data":{"room":{"roomId":0}}} goes to the create page. Any other code shows the
     * server's "desc" text, and a network failure shows a fixed message.
     */
    private void gotoCreateRoom() {
        RoomService.queryMyRoomInfo(new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                Log.e(TAG, "queryMyRoomInfo onFailure", e);
                CommonToast.show("服务器异常，请稍后在试");
            }

            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                Log.d(TAG, "queryMyRoomInfo onSuccess result=" + result.toJSONString());
                if (result.getIntValue("code") == 200) {
                    com.alibaba.fastjson.JSONObject data = result.getJSONObject("data");
                    JSONObject roomObject = data.getJSONObject("room");
                    if (roomObject != null) {
                        long roomId = roomObject.getLongValue("roomId");
                        if (roomId > 0) {
                            ActivityUtil.gotoNewVoiceRoomActivity(getContext(), String.valueOf(roomId), "");
                        } else {
                            ActivityUtil.gotoCreateRoomPage(getContext());
                        }
                    } else {
                        ActivityUtil.gotoCreateRoomPage(getContext());
                    }
                } else {
                    CommonToast.show(result.getString("desc"));
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void updateTabView(RoomTabBean bean) {
        if(bean.getData() == null) {
            return;
        }
        int newDataSize = bean.getData().getSize();
        int OldDataSize = subFragmentList.size();
        Log.i(TAG, String.format("updateTabView OldDataSize=%d NewDataSize=%d", OldDataSize, newDataSize));
        if(newDataSize == OldDataSize) {
            return;
        }

        // Every page is created again, not reused, so the new pages get new item ids.
        subFragmentList.clear();
        Iterator<SecondTabBean> iterator = bean.getData().getIterator();
        while(iterator.hasNext()) {
            SecondTabBean secondTabBean = iterator.next();

            IRoomListView fragment = createFragment(secondTabBean);
            subFragmentList.add(fragment);
        }
        // Together with POSITION_NONE and the identity-based ids, this makes the pager drop every
        // old page and ask getItem for the new ones.
        viewPager.getAdapter().notifyDataSetChanged();
        // the first page gets no onPageSelected: it is the visible one from the start
        curVisibleFragment = null;
        if(!subFragmentList.isEmpty()) {
            // Clamps the pager's current index to the new list; with the current item at 4 and 3
            // new tabs, page 2 becomes visible.
            curVisibleFragment = subFragmentList.get(Math.min(viewPager.getCurrentItem(), subFragmentList.size() - 1));
            curVisibleFragment.onVisible();
        }
    }

    private IRoomListView createFragment(SecondTabBean bean) {
        // Style 1 gives a list page; any other value gives a grid page. The tab bean is passed to
        // the page before it is returned.
        IRoomListView fragment;
        if(bean.getStyle() == 1) {
            fragment = RoomListFragment.newInstance();
        } else {
            fragment = RoomGridFragment.newInstance();
        }
        fragment.setData(bean);
        return fragment;
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Ends the presenter created in onCreate; it is not null-checked here.
        presenter.onDestroy();
    }

    /**
     * An inner class that reads subFragmentList on each call, so it always reflects the latest tab
     * rebuild.
     */
    class ContentPagerAdapter extends FragmentPagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return subFragmentList.get(position).asFragment();
        }

        @Override
        public int getCount() {
            return subFragmentList.size();
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the identity of the page object, not from its position.
            // FragmentPagerAdapter uses the item id to find an existing fragment, so pages made by
            // a rebuild are not matched to old fragments at the same position.
            return System.identityHashCode(subFragmentList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every existing page as removed, so notifyDataSetChanged discards them all
            // instead of keeping them in place.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return subFragmentList.get(position).getTitle();
        }
    }
}
