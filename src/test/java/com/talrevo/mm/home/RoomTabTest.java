/*
 * Covers the room tab of the home screen. The first test creates 21 rooms, each by a different
 * user. It checks the server-provided tabs, the hot grid and the latest list with paging on
 * scroll, pull-to-refresh, and that tapping a room asks the voice room screen for it. The second
 * test locks a room with an RSA-encrypted password and drives the password dialog. The third taps
 * each banner page and checks where it leads: a web page, a room, or a home tab.
 */
package com.talrevo.mm.home;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrevo.mm.AppTestSupport;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.HomeActivity;
import com.talrevo.mm.activity.WebViewActivity;
import com.talrevo.mm.adapter.RoomGridAdapter;
import com.talrevo.mm.adapter.RoomListAdapter;
import com.talrevo.mm.bean.room.RoomBannerItemBean;
import com.talrevo.mm.bean.room.RoomBean;
import com.talrevo.mm.bean.room.ThirdTabBean;
import com.talrevo.mm.fragment.RoomFragment;
import com.talrevo.mm.fragment.message.MessageFragment;
import com.talrevo.mm.fragment.room.RoomGridFragment;
import com.talrevo.mm.fragment.room.RoomListFragment;
import com.talrevo.mm.remote.RoomService;
import com.talrevo.mm.util.Base64Utils;
import com.talrevo.mm.util.RSAUtils;
import com.talrevo.mm.widgt.CommonInputDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The room tab: its tabs from the server, the hot grid and the latest list, paging, refresh, opening a room, banners. */
@RunWith(RobolectricTestRunner.class)
public class RoomTabTest {

    @Before
    public void setUp() {
        // Called before each test, ahead of any sign-in or room creation the test makes.
        AppTestSupport.server();
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (Object item : ((RoomListAdapter) list.getAdapter()).getDatas()) {
            // The adapter's data mixes a banner item, and possibly null entries, in among the
            // rooms. Both are skipped, so the result holds only room titles, in list order.
            if (item != null && !(item instanceof RoomBannerItemBean)) {
                titles.add(((RoomBean) item).getTitle());
            }
        }
        return titles;
    }

    @Test
    public void roomTabsPageAndRefresh() {
        List<String> mine = new ArrayList<>();
        // 21 rooms are made, each by its own number; %02d gives suffixes 01 to 21. A first page of
        // 20 cannot hold them all, so a second page must load.
        for (int i = 1; i <= 21; i++) {
            mine.add("房间4-" + i);
            HomeTabs.createRoom(String.format("138000041%02d", i), mine.get(i - 1));
        }
        HomeActivity home = HomeTabs.open(1);
        RoomFragment rooms = HomeTabs.fragment(home.getSupportFragmentManager(), RoomFragment.class);
        TabLayout tabs = rooms.getView().findViewById(R.id.tab_layout);
        // The tabs come from the server, so their count is awaited before the labels are read.
        HomeTabs.await(() -> tabs.getTabCount() == 2);
        assertEquals("热门", tabs.getTabAt(0).getText().toString());
        assertEquals("最新", tabs.getTabAt(1).getText().toString());

        // hot grid: page 1 is one block of 20 rooms; scrolling to its end brings page 2
        RoomGridFragment hot = HomeTabs.fragment(rooms.getChildFragmentManager(), RoomGridFragment.class);
        RecyclerView grid = hot.getView().findViewById(R.id.rv);
        HomeTabs.await(() -> grid.getAdapter() != null);
        List<ThirdTabBean> blocks = ((RoomGridAdapter) grid.getAdapter()).getDatas();
        // With 21 rooms, the first block holds the 20 rooms of page 1. The 21st can only arrive
        // with page 2.
        assertEquals(20, blocks.get(0).getRooms().size());
        HomeTabs.scrollToEnd(grid);
        // The wait polls the same list object fetched above, so page 2 must be added to that list.
        // It needs more than two entries with the second one non-null.
        HomeTabs.await(() -> blocks.size() > 2 && blocks.get(1) != null);

        // latest list: the banner row, then the rooms newest first, page 2 on scrolling
        ViewPager pages = rooms.getView().findViewById(R.id.viewpager);
        pages.setCurrentItem(1);
        RoomListFragment latest = HomeTabs.fragment(rooms.getChildFragmentManager(), RoomListFragment.class);
        RecyclerView list = latest.getView().findViewById(R.id.rv);
        HomeTabs.await(() -> list.getAdapter() != null);
        // Position 0 of the latest list is the banner row, so room rows start at position 1. The
        // newest room, the 21st made, is the first title.
        assertEquals(RoomListAdapter.VIEW_BANNNER_ITEM, list.getAdapter().getItemViewType(0));
        assertEquals("房间4-21", titles(list).get(0));
        HomeTabs.scrollToEnd(list);
        // After page 2, every one of the 21 titles must be present. containsAll ignores order.
        HomeTabs.await(() -> titles(list).containsAll(mine));

        // pull to refresh: page 1 again, with a room made since
        long newest = HomeTabs.createRoom("13800004122", "房间4-22");
        SwipeRefreshLayout refresh = latest.getView().findViewById(R.id.srl);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, as a pull gesture would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        // The room made just now must come first in the titles.
        HomeTabs.await(() -> titles(list).get(0).equals("房间4-22"));

        // tapping a room asks for that room
        list.scrollToPosition(0);
        // After scrolling back, the row at position 1 (the first room after the banner) must be
        // bound before it can be clicked.
        HomeTabs.await(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // askedRoom waits for the started voice room screen and returns its roomId extra. That
        // extra must be the newest room's id.
        assertEquals(String.valueOf(newest), HomeTabs.askedRoom(home));
    }

    /** Turns the room tab to its latest list. */
    private static RecyclerView latestList(HomeActivity home) {
        RoomFragment rooms = HomeTabs.fragment(home.getSupportFragmentManager(), RoomFragment.class);
        ViewPager pages = rooms.getView().findViewById(R.id.viewpager);
        // The pager's adapter is filled from the server's tabs, so its count of 2 is awaited
        // before page 1 is selected.
        HomeTabs.await(() -> pages.getAdapter().getCount() == 2);
        pages.setCurrentItem(1);
        return HomeTabs.fragment(rooms.getChildFragmentManager(), RoomListFragment.class).getView().findViewById(R.id.rv);
    }

    @Test
    public void aLockedRoomAsksForItsPassword() {
        long locked = HomeTabs.createRoom("13800004131", "锁房4");
        // initPublicKey is called before publicKey is read. The encrypted bytes are then
        // Base64-encoded with flags 0 and sent as the room's password.
        RSAUtils.initPublicKey();
        String password = Base64Utils.encodeToString(RSAUtils.encrypt(RSAUtils.publicKey, "4321".getBytes()), 0);
        AtomicReference<com.alibaba.fastjson.JSONObject> reply = new AtomicReference<>();
        RoomService.setRoomPassword(String.valueOf(locked), password, AppTestSupport.callback(reply));
        AppTestSupport.await(() -> reply.get() != null);
        assertEquals(200, reply.get().getIntValue("code"));

        // A different user signs in, so the room is opened by someone other than its owner.
        AppTestSupport.signIn("13800004132");
        HomeActivity home = HomeTabs.open(1);
        RecyclerView list = latestList(home);
        // The test expects the locked room at position 1, right after the banner, and checks its
        // title before tapping it.
        HomeTabs.await(() -> list.findViewHolderForAdapterPosition(1) != null);
        RoomListAdapter.RoomViewHolder row = (RoomListAdapter.RoomViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("锁房4", row.title.getText().toString());
        row.itemView.performClick();

        // The dialog is awaited by CommonInputDialog.TAG in the fragment manager before its views
        // are read.
        HomeTabs.await(() -> home.getSupportFragmentManager().findFragmentByTag(CommonInputDialog.TAG) != null);
        CommonInputDialog dialog = HomeTabs.fragment(home.getSupportFragmentManager(), CommonInputDialog.class);
        TextView ok = dialog.getView().findViewById(R.id.tv_input_dialog_ok_button);
        ok.performClick();
        // OK with an empty field must raise the empty-password toast and leave the dialog added.
        // Only the filled field lets the room open.
        HomeTabs.await(() -> "密码不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isAdded());
        ((EditText) dialog.getView().findViewById(R.id.et_input_dialog_content)).setText("4321");
        ok.performClick();
        assertEquals(String.valueOf(locked), HomeTabs.askedRoom(home));
    }

    /** Turns the banner to the page and taps it. */
    private static void tapBanner(ConvenientBanner<?> banner, int page) {
        // setcurrentitem turns the banner, and then a frame lets its pager lay the pages out.
        banner.setcurrentitem(page);
        HomeTabs.await(() -> true);
        for (int i = 0; i < banner.getViewPager().getChildCount(); i++) {
            View child = banner.getViewPager().getChildAt(i);
            // The pager's children are matched by the position field read from their layout
            // params, not by child index.
            if (ReflectionHelpers.<Integer>getField(child.getLayoutParams(), "position") == page) {
                child.performClick();
                return;
            }
        }
        // Reached only if no laid-out child has that position, for example a page beyond the
        // banner's count.
        throw new AssertionError("no banner page " + page);
    }

    @Test
    public void eachBannerGoesWhereItsLinkSays() {
        HomeTabs.createRoom("13800004141", "横幅房4");
        HomeActivity home = HomeTabs.open(1);
        RecyclerView list = latestList(home);
        HomeTabs.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        ConvenientBanner<?> banner = ((RoomListAdapter.BannerViewHolder) list.findViewHolderForAdapterPosition(0)).banner;

        tapBanner(banner, 0);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + AppTestSupport.server().port() + "/page/activity.html", web.getStringExtra("url"));
        tapBanner(banner, 1);
        assertEquals("100001", HomeTabs.askedRoom(home)); // the first room made
        ViewPager tabs = home.findViewById(R.id.home_pager);
        // Banners 2 and 3 switch the home pager rather than start a screen. Page 2 goes to tab 0;
        // page 3 goes to tab 2 and turns the message fragment's own pager to page 2.
        tapBanner(banner, 2);
        assertEquals(0, tabs.getCurrentItem());
        tapBanner(banner, 3);
        assertEquals(2, tabs.getCurrentItem());
        assertEquals(2, HomeTabs.fragment(home.getSupportFragmentManager(), MessageFragment.class).viewPager.getCurrentItem());
    }
}
