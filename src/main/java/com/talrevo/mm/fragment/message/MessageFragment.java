/*
 * Hosts three tabbed pages, a message list, a follow list and a friends list, in a ViewPager under
 * a RoomToolBar, and relays this fragment's visibility to whichever page is current. onCreateView
 * binds the views, then initView installs the pager adapter and page listener, then initTab fills
 * subFragmentList. That order matters because initTab reaches the adapter through the pager. The
 * adapter reads subFragmentList on every call, so the list is the one source of the pages.
 * curVisibleFragment is set only by page changes, and it is the page that onVisible, onInvisible
 * and page switches notify.
 */
package com.talrevo.mm.fragment.message;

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

import com.talrevo.mm.R;
import com.talrevo.mm.activity.SearchActivity;
import com.talrevo.mm.fragment.UmengBaseFragment;
import com.talrevo.mm.fragment.room.RoomToolBar;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends UmengBaseFragment {
    @BindView(R.id.viewpager)
    public ViewPager viewPager;
    @BindView(R.id.action_bar)
    public RoomToolBar bar;

    private ContentPagerAdapter adapter;
    /**
     * Page last reported by onPageSelected; it stays null until the first page change, so
     * visibility calls before then reach no page.
     */
    private IMessageView curVisibleFragment;
    private final String TAG = "RoomFragment";
    /**
     * Pages in tab order: slot 0 messages, 1 follows, 2 friends. The adapter and onPageSelected
     * index straight into it.
     */
    private List<IMessageView> subFragmentList = new ArrayList<>();

    public static MessageFragment newInstance() {
        MessageFragment fragment = new MessageFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.room_fragment_layout, container, false);
        ButterKnife.bind(this, view);
        initView();
        initTab();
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
        if (curVisibleFragment != null) {
            curVisibleFragment.onVisible();
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        Log.i(TAG, "onInvisible");
        if (curVisibleFragment != null) {
            curVisibleFragment.onInvisible();
        }
    }

    @Override
    public void selectTab(int index){
        super.selectTab(index);
        // Indices at or past the page count are ignored; with three pages, selectTab(3) leaves the
        // pager where it was.
        if (index < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(index);
        }
    }



    private void initView() {
        adapter = new ContentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        bar.init(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.i(TAG, "onPageSelected: " + position);
                // The toolbar's right button, which opens search, is hidden on the first page and
                // shown on the others.
                if (position == 0) {
                    bar.hideRightNav();
                } else {
                    bar.showRightNav();
                }

                // The previous page hears onInvisible before the new page hears onVisible.
                if (curVisibleFragment != null) {
                    curVisibleFragment.onInvisible();
                }

                curVisibleFragment = subFragmentList.get(position);
                if (curVisibleFragment != null) {
                    curVisibleFragment.onVisible();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        super.onDestroyView();

    }


    public void initTab() {
        // The list is a field that outlives the view, so it is emptied first; otherwise each new
        // onCreateView would append three more pages.
        subFragmentList.clear();
        //消息
        MessageListFragment messageListFragment = MessageListFragment.newInstance();
        subFragmentList.add(messageListFragment);

        FollowListFragment followListFragment = FollowListFragment.newInstance();
        subFragmentList.add(followListFragment);

        FriendsListFragment friendsListFragment = FriendsListFragment.newInstance();
        subFragmentList.add(friendsListFragment);
        // After a recreation the pager shows the restored pages, so those are the ones held.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            // Each restored child is matched by class and put in its fixed slot, replacing the
            // fresh instance made above.
            if (fragment instanceof MessageListFragment) subFragmentList.set(0, (IMessageView) fragment);
            if (fragment instanceof FollowListFragment) subFragmentList.set(1, (IMessageView) fragment);
            if (fragment instanceof FriendsListFragment) subFragmentList.set(2, (IMessageView) fragment);
        }

        // Makes the pager re-read the list's size and items now that all three slots are filled.
        viewPager.getAdapter().notifyDataSetChanged();
        bar.setRightIv(R.drawable.add_icn);
        bar.hideRightNav();
        bar.hideLeftNav();
        bar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                startActivity(intent);
            }
        });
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
    }

    class ContentPagerAdapter extends FragmentPagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the fragment for that slot; FragmentPagerAdapter calls this only when it has no
         * fragment for the position yet.
         */
        @Override
        public Fragment getItem(int position) {
            return subFragmentList.get(position).asFragment();
        }

        @Override
        public int getCount() {
            return subFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles come from each page's getTitle.
            return subFragmentList.get(position).getTitle();
        }

    }


}
