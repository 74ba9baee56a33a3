/*
 * Drives the friend features of the app through Robolectric screens, switching which account the
 * app is signed in as between steps. Each test first sets up state with plain requests as one user
 * (Ui.request, or RoomTests.as with another user's token), then signs in as someone else and
 * checks what the open screens show. Screens opened through Ui.start or ProfileTest.open are
 * destroyed after each test by Ui.closeAll. The fragment helper finds pages of the message tab and
 * is reused by GiftInfoTest.
 */
package com.talrevo.mm.profile;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.EditRequestActivity;
import com.talrevo.mm.activity.HomeActivity;
import com.talrevo.mm.activity.NewProfileActivity;
import com.talrevo.mm.activity.RequestAddFriendActivity;
import com.talrevo.mm.fragment.message.FollowListFragment;
import com.talrevo.mm.fragment.message.FriendsListFragment;
import com.talrevo.mm.fragment.message.MessageFragment;
import com.talrevo.mm.room.RoomTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.rong.imkit.RongIM;

import static com.talrevo.mm.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Friend applications (send with a remark, accept, reject, clear), deleting a friend, and the follow and friend lists of the message tab. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * Mobile numbers the tests sign in with; each is a different account, and each test uses its
     * own group of them (A to C, D and E, F and G).
     */
    private static final String A = "13800005011";
    private static final String B = "13800005012";
    private static final String C = "13800005013";
    private static final String D = "13800005014";
    private static final String E = "13800005015";
    private static final String F = "13800005016";
    private static final String G = "13800005017";

    @Before
    public void setUp() {
        // Runs before each test; RoomTests.as builds its URL from the port of the object this
        // returns.
        AppTestSupport.server();
    }

    @After
    public void tearDown() {
        // Destroys every screen Ui.start opened during the test, including those opened through
        // ProfileTest.open.
        Ui.closeAll();
    }

    @Test
    public void sendAcceptRejectAndClearFriendApplications() {
        // The uids of B and C are kept for later.
        long b = Ui.signIn(B);
        long c = Ui.signIn(C);
        // C is signed in at this point, so C sends this application; it is the older of the two
        // that B will see.
        Ui.request("friend/addFriendApply?remark=hello&toUid=" + b);
        // From here the app is A; a is used later to open A's profile while signed in as B.
        long a = Ui.signIn(A);

        // A asks B from B's profile, with a remark
        NewProfileActivity profile = ProfileTest.open(b);
        // The first child of the control row is the friend action: "加好友" while the two are not
        // friends, "发消息" once they are.
        ViewGroup ctrl = profile.findViewById(R.id.ctrl_layout);
        assertEquals("加好友", Ui.label(ctrl.getChildAt(0)));
        ctrl.getChildAt(0).performClick();
        // Under Robolectric the click only records the started intent; Ui.start builds the edit
        // screen from it so its next_step click really runs.
        Intent next = shadowOf(profile).getNextStartedActivity();
        EditRequestActivity edit = Ui.start(EditRequestActivity.class, next);
        edit.<EditText>findViewById(R.id.remark).setText("我是A，加个好友吧");
        edit.findViewById(R.id.next_step).performClick();
        Ui.awaitToast("申请成功");

        // B sees both, newest first: accepts A's, rejects C's, then clears the list
        Ui.signIn(B);
        // Opened after switching to B, so the list holds the applications sent to B.
        RequestAddFriendActivity requests = Ui.start(RequestAddFriendActivity.class, new Intent());
        RecyclerView list = requests.findViewById(R.id.recycler_view);
        // Waits for both applications to load; Ui.count is 0 while no adapter is set. Row 0 is A's
        // because it was sent after C's.
        await(() -> Ui.count(list) == 2);
        assertEquals("我是A，加个好友吧", AppTestSupport.text(Ui.row(list, 0), R.id.anchor_nick));
        // Accepting changes the text of the receive view in place instead of removing the row, so
        // row 1 is still C's afterwards.
        Ui.row(list, 0).findViewById(R.id.receive).performClick();
        Ui.awaitToast("操作成功");
        await(() -> "已接受".equals(AppTestSupport.text(Ui.row(list, 0), R.id.receive)));
        assertEquals("hello", AppTestSupport.text(Ui.row(list, 1), R.id.anchor_nick));
        // A rejection shows on the same receive view that shows an acceptance.
        Ui.row(list, 1).findViewById(R.id.ignore).performClick();
        await(() -> "已拒绝".equals(AppTestSupport.text(Ui.row(list, 1), R.id.receive)));

        // The right title button clears all applications; afterwards the empty layout shows and
        // the adapter reports no rows.
        requests.findViewById(R.id.right_tv).performClick();
        Ui.awaitToast("清空完毕！");
        await(() -> requests.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, Ui.count(list));

        // B and C are not friends; B and A are, until B deletes A from A's profile menu
        assertEquals("加好友", Ui.label(ProfileTest.open(c).<ViewGroup>findViewById(R.id.ctrl_layout).getChildAt(0)));
        // B now has A as a friend, so the first control reads "发消息" and opens a chat whose data
        // URI carries A's uid as targetId.
        NewProfileActivity ofA = ProfileTest.open(a);
        ViewGroup ctrlOfA = ofA.findViewById(R.id.ctrl_layout);
        assertEquals("发消息", Ui.label(ctrlOfA.getChildAt(0)));
        ctrlOfA.getChildAt(0).performClick();
        assertEquals(String.valueOf(a), shadowOf(ofA).getNextStartedActivity().getData().getQueryParameter("targetId"));
        ofA.findViewById(R.id.right_iv).performClick();
        // right_iv opens a menu dialog whose friend button reads "删除好友" between friends.
        Button friend = ShadowDialog.getLatestDialog().findViewById(R.id.friend);
        assertEquals("删除好友", friend.getText().toString());
        friend.performClick();
        Ui.awaitToast("已删除好友");
        // ctrlOfA is the same view group as before the deletion, so the await shows the open
        // profile updating its control without being reopened.
        await(() -> "加好友".equals(Ui.label(ctrlOfA.getChildAt(0))));
    }

    @Test
    public void messageTabListsMyFollowsAndFriends() {
        // E's user record, kept for the nick and uid checked later; D then becomes the signed-in
        // user.
        com.alibaba.fastjson.JSONObject e = AppTestSupport.signIn(E).getJSONObject("user");
        long d = Ui.signIn(D);
        Ui.signIn(E);
        // E applies to D; D then reads its newest application from page 1 and accepts it by id, so
        // D and E are friends before any screen opens.
        Ui.request("friend/addFriendApply?remark=hi&toUid=" + d);
        Ui.signIn(D);
        String applyId = Ui.request("friend/myFriendApplies?pageNo=1").getJSONObject("data")
                .getJSONArray("list").getJSONObject(0).getString("id");
        Ui.request("friend/updateApplyStatus?accept=true&id=" + applyId);

        // With the page extra 2 the home screen shows the message tab, whose MessageFragment sits
        // in the activity's own fragment manager.
        HomeActivity home = Ui.start(HomeActivity.class, new Intent().putExtra("page", 2));
        MessageFragment messages = fragment(home.getSupportFragmentManager(), MessageFragment.class);
        TabLayout tabs = messages.getView().findViewById(R.id.tab_layout);

        // nobody followed yet: the follow tab is empty
        tabs.getTabAt(1).select();
        // Tab pages are child fragments of MessageFragment, so they are looked up in its child
        // manager. D follows nobody, so this page shows its error layout.
        View followPage = fragment(messages.getChildFragmentManager(), FollowListFragment.class).getView();
        await(() -> followPage.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);

        // the friends tab: the "new friends" row, E, and the list's end
        tabs.getTabAt(2).select();
        RecyclerView friends = fragment(messages.getChildFragmentManager(), FriendsListFragment.class)
                .getView().findViewById(R.id.room_list);
        // With one friend the adapter reports 3 rows, so E sits at row 1, behind the new-friends
        // row.
        await(() -> Ui.count(friends) == 3);
        assertEquals(e.getString("nick"), AppTestSupport.text(Ui.row(friends, 1), R.id.title));

        // D follows E by request while the follow page is not selected; followPage was captured
        // before, and that same view is expected to show E once the tab is selected again.
        Ui.request("follow/follow?toUid=" + e.getLongValue("uid"));
        tabs.getTabAt(1).select();
        RecyclerView follows = followPage.findViewById(R.id.room_list);
        // Two rows now, E and the list's end, and the error layout is hidden again.
        await(() -> Ui.count(follows) == 2);
        assertEquals(e.getString("nick"), AppTestSupport.text(Ui.row(follows, 0), R.id.title));
        assertEquals(View.GONE, followPage.findViewById(R.id.error_layout).getVisibility());
    }

    @Test
    public void friendRequestNoticesReachTheOpenScreens() {
        // G signs in only to get G's token for RoomTests.as; F signs in last, so the app is F, and
        // its IM client connects with F's rongToken so notices can reach it.
        com.alibaba.fastjson.JSONObject g = AppTestSupport.signIn(G);
        com.alibaba.fastjson.JSONObject f = AppTestSupport.signIn(F);
        String fUid = f.getJSONObject("user").getString("uid");
        RongIM.connect(f.getString("rongToken"), null);

        // G applies while F's friends tab is open: the "new friends" row shows its dot
        HomeActivity home = Ui.start(HomeActivity.class, new Intent().putExtra("page", 2));
        MessageFragment messages = fragment(home.getSupportFragmentManager(), MessageFragment.class);
        messages.getView().<TabLayout>findViewById(R.id.tab_layout).getTabAt(2).select();
        RecyclerView friends = fragment(messages.getChildFragmentManager(), FriendsListFragment.class)
                .getView().findViewById(R.id.room_list);
        // With no friends the list has two rows: the new-friends row at index 0 and the list's
        // end.
        await(() -> Ui.count(friends) == 2);
        View dot = Ui.row(friends, 0).findViewById(R.id.red_point);
        assertEquals(View.GONE, dot.getVisibility());
        // G's application goes out over plain HTTP with G's token, outside the app, so the dot
        // changes without anything in the app being clicked.
        assertEquals(200, RoomTests.as(g, "friend/addFriendApply", "toUid", fUid, "remark", "hi").getIntValue("code"));
        await(() -> dot.getVisibility() == View.VISIBLE);

        // F accepts while G has F's profile open: it turns to 发消息
        RongIM.connect(AppTestSupport.signIn(G).getString("rongToken"), null);
        ViewGroup ctrl = ProfileTest.open(Long.parseLong(fUid)).findViewById(R.id.ctrl_layout);
        assertEquals("加好友", Ui.label(ctrl.getChildAt(0)));
        // F accepts through RoomTests.as with F's token; the newest application on page 1 is G's,
        // and the open profile must turn to "发消息" without being reopened.
        String applyId = RoomTests.as(f, "friend/myFriendApplies", "pageNo", "1").getJSONObject("data")
                .getJSONArray("list").getJSONObject(0).getString("id");
        assertEquals(200, RoomTests.as(f, "friend/updateApplyStatus", "accept", "true", "id", applyId).getIntValue("code"));
        await(() -> "发消息".equals(Ui.label(ctrl.getChildAt(0))));
    }

    /**
     * Returns the first fragment of the given type in the manager's own list (nested fragments
     * need their parent's child manager) and fails the test with an AssertionError when none is
     * there.
     */
    static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
