/*
 * Tests the search screen. The first test finds a user, named through the user service, by its
 * user number. That search gives one row, which opens the user's profile. An unknown number gives
 * a toast, the empty layout and no rows. The second test reaches search from the room tab's search
 * icon. An empty query gives a toast, while a keyword matches both a room and a user. The room row
 * comes first, each row is flagged by kind, and tapping the room starts a screen with its id.
 */
package com.talrevo.mm.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.HomeActivity;
import com.talrevo.mm.activity.NewProfileActivity;
import com.talrevo.mm.activity.SearchActivity;
import com.talrevo.mm.adapter.FindFriendAdapter;
import com.talrevo.mm.fragment.RoomFragment;
import com.talrevo.mm.provider.SimpleSearchSuggestionsProvider;
import com.talrevo.mm.remote.UserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Search: a user by number (add-friend mode) and rooms and users by keyword (from the room tab). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        // Called before each test, ahead of the sign-ins and renames the test makes.
        AppTestSupport.server();
    }

    /** Signs the user in and names it as the profile editor does; returns the user's data. */
    private static JSONObject namedUser(String mobile, String nick) {
        // The user record is taken from this sign-in, before the rename. Callers read its userNum
        // and uid, which the rename does not change.
        JSONObject user = AppTestSupport.signIn(mobile).getJSONObject("user");
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        UserService.batchUpdateUserInfo(Collections.singletonMap("nick", nick), AppTestSupport.callback(reply));
        AppTestSupport.await(() -> reply.get() != null);
        // Code 200 is checked so that a failed rename stops the test here, rather than later as a
        // missing search match.
        assertEquals(200, reply.get().getIntValue("code"));
        return user;
    }

    private static void search(SearchActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.search_content)).setText(text);
        // The text is set first and then the button is clicked, so the query sent is whatever the
        // field holds at that moment, including an empty one.
        screen.findViewById(R.id.find_btn).performClick();
    }

    private static FindFriendAdapter.UserViewHolder row(RecyclerView list, int position) {
        // Results arrive from the server and bind on later frames, so the holder is awaited before
        // it is cast.
        HomeTabs.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return (FindFriendAdapter.UserViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void findAUserByNumber() {
        JSONObject wanted = namedUser("13800004401", "号码4");
        AppTestSupport.signIn("13800004402");
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The query is the wanted user's userNum field from its sign-in record, searched for by a
        // second user.
        search(screen, wanted.getString("userNum"));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        FindFriendAdapter.UserViewHolder found = row(list, 0);
        assertEquals("号码4", found.title.getText().toString());
        // Exactly one row: the number matches one user.
        assertEquals(1, list.getAdapter().getItemCount());
        found.itemView.performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(wanted.getLongValue("uid"), profile.getLongExtra("uid_key", 0));

        // No user has this number. The user-not-found toast is awaited, and the earlier match must
        // be gone, leaving count 0.
        search(screen, "99999999");
        HomeTabs.await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void searchRoomsAndUsersByKeywordFromTheRoomTab() {
        namedUser("13800004403", "kw4用户");
        // The named user also creates the room, so the keyword kw4 matches both the room title and
        // that user's nick.
        long roomId = HomeTabs.createRoom("13800004403", "kw4房间");
        AppTestSupport.signIn("13800004404");
        HomeActivity home = HomeTabs.open(1);
        HomeTabs.fragment(home.getSupportFragmentManager(), RoomFragment.class).getView()
                .findViewById(R.id.search_iv).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, next).setup().get();

        // An empty query must only raise a toast and keep the empty layout visible.
        search(screen, "");
        HomeTabs.await(() -> "请输入搜索内容".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_layout).getVisibility());

        search(screen, "kw4");
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        FindFriendAdapter.UserViewHolder room = row(list, 0);
        assertEquals("kw4房间", room.title.getText().toString());
        assertEquals("房间", room.searchFlag.getText().toString());
        FindFriendAdapter.UserViewHolder user = row(list, 1);
        assertEquals("kw4用户", user.title.getText().toString());
        assertEquals("用户", user.searchFlag.getText().toString());
        // With results the empty layout is GONE, the opposite of the empty query above.
        assertEquals(View.GONE, screen.findViewById(R.id.empty_layout).getVisibility());
        room.itemView.performClick();
        // peekNextStartedActivity waits without taking the intent off the queue, so the next line
        // can still read it.
        HomeTabs.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(String.valueOf(roomId), shadowOf(screen).getNextStartedActivity().getStringExtra("roomId"));

        // resolveContentProvider returns non-null only when the suggestions provider's authority
        // is declared in the manifest.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider(SimpleSearchSuggestionsProvider.AUTHORITY, 0));
    }
}
