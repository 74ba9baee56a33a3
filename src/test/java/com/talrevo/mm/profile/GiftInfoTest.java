/*
 * Checks the gift records reached from the Me tab and the gift wall of a profile, after two real
 * gift sends between two accounts. The test signs in as each sender in turn and sends through the
 * app's RoomService. It then signs in as ME and walks from the Me tab to the gift screen, and from
 * there to the giver's profile.
 */
package com.talrevo.mm.profile;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.GiftInfoActivity;
import com.talrevo.mm.activity.HomeActivity;
import com.talrevo.mm.activity.NewProfileActivity;
import com.talrevo.mm.fragment.MeFragment;
import com.talrevo.mm.remote.RoomService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.talrevo.mm.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** "我的礼物" on the Me tab: the gifts I received and the gifts I sent. */
@RunWith(RobolectricTestRunner.class)
public class GiftInfoTest {

    /**
     * The account whose gift screen is checked, and the account that trades gifts with it.
     */
    private static final String ME = "13800005031";
    private static final String GIVER = "13800005032";

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    @After
    public void tearDown() {
        Ui.closeAll();
    }

    /**
     * Sends from whoever is signed in. The callback fills reply; the test waits for it and
     * requires code 200, so a failed send stops the test here.
     */
    private static void send(long to, int count) {
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        // "小花" (paid with gold coins), sent outside any room
        RoomService.sendGifts(Collections.singletonList(to), 101, count, "0", "0", AppTestSupport.callback(reply));
        await(() -> reply.get() != null);
        assertEquals(200, reply.get().getIntValue("code"));
    }

    @Test
    public void viewMyReceivedAndSentGifts() {
        JSONObject giver = AppTestSupport.signIn(GIVER).getJSONObject("user");
        long me = Ui.signIn(ME);
        // ME sends one to the giver, then the giver sends two to ME, so each list holds one record
        // and the counts 1 and 2 tell them apart.
        send(giver.getLongValue("uid"), 1);
        Ui.signIn(GIVER);
        send(me, 2);

        Ui.signIn(ME);
        HomeActivity home = Ui.start(HomeActivity.class, new Intent());
        home.<ViewGroup>findViewById(R.id.home_tabs).getChildAt(3).performClick(); // "我"
        MeFragment meTab = FriendsTest.fragment(home.getSupportFragmentManager(), MeFragment.class);
        Ui.click(meTab.getView(), "我的礼物");
        // The menu click only records the intent; Ui.start opens the gift screen from it.
        GiftInfoActivity gifts = Ui.start(GiftInfoActivity.class, shadowOf(home).getNextStartedActivity());
        List<Fragment> pages = gifts.getSupportFragmentManager().getFragments();
        // Two pages: received at index 0, sent at index 1.
        assertEquals(2, pages.size());

        RecyclerView received = pages.get(0).getView().findViewById(R.id.room_list);
        await(() -> Ui.count(received) == 2); // the record and the list's end
        View row = Ui.row(received, 0);
        assertEquals(giver.getString("nick"), AppTestSupport.text(row, R.id.title));
        assertEquals("送给您的礼物", AppTestSupport.text(row, R.id.tip_tv));
        assertEquals("礼物：小花 x2朵", AppTestSupport.text(row, R.id.gift_name));
        assertEquals("价格：20钻", AppTestSupport.text(row, R.id.gift_piece));

        gifts.<TabLayout>findViewById(R.id.tl_gift_info_tabs).getTabAt(1).select();
        // The sent page is read after its tab is selected; its record names the giver, who
        // received ME's single gift.
        RecyclerView sent = pages.get(1).getView().findViewById(R.id.room_list);
        await(() -> Ui.count(sent) == 2);
        row = Ui.row(sent, 0);
        assertEquals(giver.getString("nick"), AppTestSupport.text(row, R.id.title));
        assertEquals("收到您送出的礼物", AppTestSupport.text(row, R.id.tip_tv));
        assertEquals("礼物：小花 x1朵", AppTestSupport.text(row, R.id.gift_name));

        // the giver's profile shows my gift on its gift wall, sorted as asked; a tap shows the gift
        NewProfileActivity profile = ProfileTest.open(giver.getLongValue("uid"));
        ViewGroup wall = profile.findViewById(R.id.gift_wall_layout);
        // One wall entry: the single gift ME sent.
        assertEquals(1, wall.getChildCount());
        profile.findViewById(R.id.gift_tv).performClick();
        // The value option of the sort dialog relabels gift_tv; a tap on the wall entry then opens
        // a dialog naming the gift.
        ShadowDialog.getLatestDialog().findViewById(R.id.value_sort).performClick();
        assertEquals("价值排序", AppTestSupport.text(profile, R.id.gift_tv));
        wall.getChildAt(0).performClick();
        assertEquals("小花", AppTestSupport.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.gift_name));
    }
}
