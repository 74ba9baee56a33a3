package com.talrevo.mm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.R;
import com.talrevo.mm.app.UserInfoManager;
import com.talrevo.mm.bean.User;
import com.talrevo.mm.component.CurrentRoomFloatingView;
import com.talrevo.mm.component.TabFactory;
import com.talrevo.mm.core.room.VoiceRoomCore;
import com.talrevo.mm.core.room.bean.VoiceRoomInfo;
import com.talrevo.mm.event.Event;
import com.talrevo.mm.fragment.CommunityFragment;
import com.talrevo.mm.fragment.IViewpagerVisibleFragment;
import com.talrevo.mm.fragment.MeFragment;
import com.talrevo.mm.fragment.RoomFragment;
import com.talrevo.mm.fragment.message.MessageFragment;
import com.talrevo.mm.remote.AuthService;
import com.talrevo.mm.remote.RestRequestCallback;
import com.talrevo.mm.util.ActivityUtil;
import com.talrevo.mm.util.CommonToast;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.IOException;

/**
 * The main screen: bottom tabs over a ViewPager holding the community (page 0), the room lists
 * (page 1), the messages (page 2) and "me" (page 3). Extras: int "page" (the tab to show) and
 * boolean "kickOffRoom" (the user was taken out of a voice room). Nobody logged in: the session is
 * renewed from a kept token, or the login screen opens.
 */
public class HomeActivity extends UmengBaseActivity {

    private ViewPager pager;
    private ViewGroup tabs;
    private IViewpagerVisibleFragment[] pages;
    private CurrentRoomFloatingView roomButton;
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!UserInfoManager.getInstance().isLogin()) {
            Bundle referer = new Bundle();
            referer.putInt(ActivityUtil.BUNDLE_KEY_TYPE, ActivityUtil.REFERER_TYPE_JUMP);
            referer.putSerializable(ActivityUtil.BUNDLE_KEY_CLASS, HomeActivity.class);
            referer.putInt(ActivityUtil.BUNDLE_KEY_PAGE, getIntent().getIntExtra(ActivityUtil.BUNDLE_KEY_PAGE, 0));
            autoLogin(referer);
            return;
        }
        ActivityUtil.homeActivity = this;
        setContentView(R.layout.activity_home);
        pager = findViewById(R.id.home_pager);
        tabs = findViewById(R.id.home_tabs);
        roomButton = findViewById(R.id.home_current_room);

        pages = new IViewpagerVisibleFragment[]{CommunityFragment.newInstance(), RoomFragment.newInstance(),
                MessageFragment.newInstance(), MeFragment.newInstance()};
        pager.setOffscreenPageLimit(pages.length);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position].asFragment();
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        tabs.addView(TabFactory.newInstance(this, tabs, pager, R.drawable.icon_hot, getString(R.string.home_tab_community), false));
        tabs.addView(TabFactory.newInstance(this, tabs, pager, R.drawable.icon_mine_room, getString(R.string.home_tab_room), false));
        tabs.addView(TabFactory.newInstance(this, tabs, pager, R.drawable.icon_mine_msg, getString(R.string.home_tab_message), false));
        tabs.addView(TabFactory.newInstance(this, tabs, pager, R.mipmap.default_avatar, getString(R.string.home_tab_me), true));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // after the first layout: the pager makes its pages then, and a page is told it is visible once it exists
        pager.post(() -> openPage(getIntent()));
    }

    /**
     * A token kept from an earlier sign-in is renewed and the session set up again (then this screen
     * opens anew); without one, or when the server refuses it, the login screen.
     */
    private void autoLogin(Bundle referer) {
        AuthService.autoLogin(new RestRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.getIntValue("code") == 200) {
                    JSONObject data = response.getJSONObject("data");
                    ActivityUtil.gotoRefererActivity(null, data.getString("rongToken"),
                            data.getObject("user", User.class), null, HomeActivity.this, referer);
                } else {
                    ActivityUtil.gotoLoginActivity(HomeActivity.this, referer, true);
                }
            }

            @Override
            public void onFailure(IOException e) {
                ActivityUtil.gotoLoginActivity(HomeActivity.this, referer, true);
            }
        });
    }

    /** The way back to the room the user left with the back arrow and is still in. */
    @Override
    protected void onResume() {
        super.onResume();
        if (roomButton != null) { // null when onCreate went on to sign in
            roomButton.setVisibility(VoiceRoomCore.INSTANCE.isJoinRoom() ? View.VISIBLE : View.GONE);
            VoiceRoomInfo room = VoiceRoomCore.INSTANCE.getCacheRoomInfo();
            roomButton.updateRoomLogo(room == null ? null : room.cover);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (pager != null) {
            openPage(intent);
        }
    }

    private void openPage(Intent intent) {
        if (intent.getBooleanExtra("kickOffRoom", false)) {
            CommonToast.show(getString(R.string.home_kicked_off_room));
        }
        int page = intent.getIntExtra(ActivityUtil.BUNDLE_KEY_PAGE, 0);
        pager.setCurrentItem(page, false);
        showPage(page);
    }

    /** Selects the tab of {@code position} and tells the pages which one is visible. */
    private void showPage(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == position);
        }
        if (position == current) {
            return;
        }
        if (current >= 0) {
            pages[current].onInvisible();
        }
        current = position;
        pages[position].onVisible();
    }

    /** Posted by banners and links: go to a tab, and to a sub-tab inside it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabSelect(Event.TabSelectEvent event) {
        pager.setCurrentItem(event.position, false);
        showPage(event.position);
        pages[event.position].selectTab(event.subTabPosition);
    }

    @Override
    protected void onDestroy() {
        if (ActivityUtil.homeActivity == this) {
            ActivityUtil.homeActivity = null;
        }
        super.onDestroy();
    }
}
