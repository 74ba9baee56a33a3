/*
 * Exercises the rank screens. One user signs in to get a uid, a second buys diamonds and sends the
 * first a gift, and the room tab's rank button must then open RankTopInfoActivity. That screen's
 * pager holds a charm container and a wealth container. Each container has its own pager of weekly
 * (index 0) and total (index 1) pages. The test waits until the receiver is listed on the charm
 * weekly page and the giver on both wealth pages, and it checks the giver's own-rank line.
 */
package com.talrevo.mm.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.HomeActivity;
import com.talrevo.mm.activity.RankTopInfoActivity;
import com.talrevo.mm.adapter.RankAdapter;
import com.talrevo.mm.bean.room.RankUserBean;
import com.talrevo.mm.fragment.DiamondRankContainerFragment;
import com.talrevo.mm.fragment.RoomFragment;
import com.talrevo.mm.fragment.message.RankListFragment;
import com.talrevo.mm.remote.RoomService;
import com.talrevo.mm.wallet.WalletSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.talrevo.mm.AppTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ranks, opened from the room tab: charm (diamonds received) and wealth (diamonds given), weekly and total. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

    /** The page's list of users, as shown: the top three (one header row), then the rest. */
    private static List<Long> ranked(Fragment page) {
        RecyclerView list = page.getView().findViewById(R.id.message_list);
        List<Long> uids = new ArrayList<>();
        // Before the first response the list has no adapter. The method then returns an empty
        // list, so the await keeps polling instead of failing.
        if (list.getAdapter() != null) {
            // A TopRankUser row stands for the top three, so its topUsers are expanded in place;
            // any other row is one user. For example, a header holding three users followed by two
            // plain rows gives five uids.
            for (RankUserBean row : ((RankAdapter) list.getAdapter()).getDatas()) {
                for (RankUserBean u : row instanceof RankListFragment.TopRankUser
                        ? ((RankListFragment.TopRankUser) row).topUsers : Collections.singletonList(row)) {
                    uids.add(u.getUid());
                }
            }
        }
        return uids;
    }

    private static Fragment page(Fragment container, int index) {
        ViewPager pager = container.getView().findViewById(R.id.vp_receive_rank_list);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    @Test
    public void theRankButtonOpensTheCharmAndWealthRanks() {
        AppTestSupport.server();
        // The receiver signs in first only to obtain its uid. The giver signs in last, so the
        // purchase and the gift below run as the giver.
        long fan = AppTestSupport.signIn("13800004302").getJSONObject("user").getLongValue("uid");
        long giver = AppTestSupport.signIn("13800004301").getJSONObject("user").getLongValue("uid");
        // diamonds are bought (a pay channel that confirms the payment), then a castle (5200 diamonds) is given
        WalletSupport.buyPaid(6);
        // The gift reply must carry code 200 before the ranks are opened; otherwise the awaits
        // below would wait for a giver who never gave.
        assertEquals(200, call(cb -> RoomService.sendGifts(Collections.singletonList(fan), 5, 1, "0", "0", cb))
                .getIntValue("code"));

        HomeActivity home = HomeTabs.open(1);
        HomeTabs.fragment(home.getSupportFragmentManager(), RoomFragment.class).getView()
                .findViewById(R.id.rank_iv).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RankTopInfoActivity.class.getName(), next.getComponent().getClassName());
        RankTopInfoActivity ranks = Robolectric.buildActivity(RankTopInfoActivity.class, next).setup().get();
        ViewPager kinds = ranks.findViewById(R.id.vp_rank_top_info_pages);
        Fragment charm = ((FragmentPagerAdapter) kinds.getAdapter()).getItem(0);
        Fragment wealth = ((FragmentPagerAdapter) kinds.getAdapter()).getItem(1);
        assertTrue(charm instanceof DiamondRankContainerFragment && wealth instanceof DiamondRankContainerFragment);

        // The charm weekly page must list the user who received the gift.
        HomeTabs.await(() -> ranked(page(charm, 0)).contains(fan));
        kinds.setCurrentItem(1);
        HomeTabs.await(() -> ranked(page(wealth, 0)).contains(giver));
        String myRank = ((TextView) page(wealth, 0).getView().findViewById(R.id.self_rank)).getText().toString();
        // The own-rank line must show a rank with no change. The pattern accepts any whole number
        // from 1 upward, but not 0 or a leading zero.
        assertTrue(myRank, myRank.matches("我当前排[1-9][0-9]*名，排名未变"));

        // Tapping the total tab must mark its label selected at once. The total page (index 1 of
        // the same container) is then awaited for the giver.
        wealth.getView().findViewById(R.id.v_total_tab).performClick();
        assertTrue(wealth.getView().findViewById(R.id.tv_tab_total_rank).isSelected());
        HomeTabs.await(() -> ranked(page(wealth, 1)).contains(giver));
    }
}
