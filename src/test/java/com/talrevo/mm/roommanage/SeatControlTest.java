/*
 * Tests the owner's control of seats and people in the room. Tapping an empty seat opens a popup
 * menu, and tapping an occupied one opens the user card. The first test pulls a user onto seat 2,
 * takes them off, mutes seat 1, and locks and unlocks seat 3, checking the seat views, toasts and
 * the server's refusal on a locked seat. The second test kicks a guest from the online list and
 * sees the room's user count drop.
 */
package com.talrevo.mm.roommanage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.voiceroom.NewVoiceRoomActivity;
import com.talrevo.mm.voiceroom.VoiceRoomOnlineUserListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.talrevo.mm.room.RoomTests.*;
import static com.talrevo.mm.roommanage.Rooms.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The owner's hands on the seats and the people: pull onto a seat, take off, mute, block, kick from the list. */
@RunWith(RobolectricTestRunner.class)
public class SeatControlTest {

    @Before
    public void setUp() {
        AppTestSupport.signOut();
    }

    @After
    public void leave() {
        tearDown();
    }

    /** The owner's menu of an empty seat. */
    private static View seatMenu(NewVoiceRoomActivity room, int index) {
        // Child index-1 of the seat list is the seat. The popup is found as the application's
        // latest PopupWindow and must be showing.
        AppTestSupport.click(seats(room).getChildAt(index - 1));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu.getContentView();
    }

    /** The user card of an occupied seat, once it shows the user. */
    private static View seatCard(NewVoiceRoomActivity room, int index) {
        // The card is a dialog that fills in the user after it opens, so it is returned only once
        // its nick equals the seat's.
        AppTestSupport.click(seats(room).getChildAt(index - 1));
        View card = dialogView(room, "BasicUserInfoCard");
        await(() -> seatNick(room, index).equals(((TextView) card.findViewById(R.id.tv_user_info_nick)).getText().toString()));
        return card;
    }

    /**
     * Gives the resource id the seat image was made from, so a lock can be seen by comparing it
     * with the locked and empty seat drawables.
     */
    private static int seatPicture(NewVoiceRoomActivity room, int index) {
        return shadowOf(((ImageView) seats(room).getChildAt(index - 1).findViewById(R.id.iv_seat_user_logo)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pullAUserOnASeatTakeThemOffMuteAndBlockSeats() {
        // The seated user takes seat 1 through myRoom, while the standing user comes in at seat 0
        // and stays off the seats.
        JSONObject seated = AppTestSupport.signIn("13800001012");
        JSONObject standing = AppTestSupport.signIn("13800001013");
        signIn("13800001011");
        NewVoiceRoomActivity room = myRoom("麦位管理房", seated);
        String roomId = com.talrevo.mm.core.room.VoiceRoomCore.INSTANCE.getCurrentRoomId();
        comeIn(standing, roomId, 0);

        // 抱人 on empty seat 2 opens the online list in pick mode, with its own title.
        AppTestSupport.click(seatMenu(room, 2).findViewById(R.id.tv_baoren_button));
        VoiceRoomOnlineUserListActivity pick = openStarted(room, VoiceRoomOnlineUserListActivity.class);
        assertEquals("要抱谁上麦？", ((TextView) pick.findViewById(R.id.tv_online_user_list_title)).getText().toString());
        RecyclerView people = pick.findViewById(R.id.room_online_user_list);
        // Exactly one row is offered, and tap finds the standing user in it by nick. Picking them
        // seats them on 2 and closes the list.
        await(() -> people.getChildCount() == 1);
        tap(people, nick(standing));
        await(() -> nick(standing).equals(seatNick(room, 2)));
        assertEquals("已将用户" + nick(standing) + "抱上麦", ShadowToast.getTextOfLatestToast());
        assertTrue(pick.isFinishing());

        // Taking the user off through the card leaves seat 2 with an empty nick.
        AppTestSupport.click(seatCard(room, 2).findViewById(R.id.tv_takeoff_seat_button));
        await(() -> seatNick(room, 2).isEmpty());

        View card = seatCard(room, 1);
        // Seat 1's card offers 静麦. Once muted, the seat's mute icon shows.
        assertEquals("静麦", ((TextView) card.findViewById(R.id.tv_mic_mute_button)).getText().toString());
        AppTestSupport.click(card.findViewById(R.id.tv_mic_mute_button));
        await(() -> seats(room).getChildAt(0).findViewById(R.id.iv_mic_mute_state).getVisibility() == View.VISIBLE);
        assertEquals("静麦成功", ShadowToast.getTextOfLatestToast());

        // Locking empty seat 3 swaps its picture for the locked one, and the server then refuses
        // the standing user's takeSeat there with the desc checked below.
        AppTestSupport.click(seatMenu(room, 3).findViewById(R.id.tv_mic_lock_button));
        await(() -> seatPicture(room, 3) == R.drawable.icon_seat_locked);
        assertEquals("封麦成功", ShadowToast.getTextOfLatestToast());
        assertEquals("该麦位已被封禁", as(standing, "room/takeSeat", "roomId", roomId, "index", "3").getString("desc"));
        // A locked seat still opens the popup menu, whose button now reads 解封. Unlocking restores
        // the empty seat picture.
        View menu = seatMenu(room, 3);
        assertEquals("解封", ((TextView) menu.findViewById(R.id.tv_mic_lock_button)).getText().toString());
        AppTestSupport.click(menu.findViewById(R.id.tv_mic_lock_button));
        await(() -> seatPicture(room, 3) == R.drawable.icon_voice_room_seat_empty);
    }

    @Test
    public void kickAUserFromTheOnlineList() {
        // No one is seated. The guest comes in without a seat, so the room's count goes to 2,
        // owner and guest.
        JSONObject guest = AppTestSupport.signIn("13800001015");
        signIn("13800001014");
        NewVoiceRoomActivity room = myRoom("在线列表房");
        comeIn(guest, com.talrevo.mm.core.room.VoiceRoomCore.INSTANCE.getCurrentRoomId(), 0);
        await(() -> "2".equals(((TextView) room.findViewById(R.id.tv_voice_room_user_count)).getText().toString()));

        AppTestSupport.click(room.findViewById(R.id.ll_room_user_count));
        VoiceRoomOnlineUserListActivity list = openStarted(room, VoiceRoomOnlineUserListActivity.class);
        RecyclerView people = list.findViewById(R.id.room_online_user_list);
        await(() -> people.getChildCount() == 2);
        // Row 0 is the owner, labelled 房主 and with no kick button. The guest in row 1 is kicked
        // after the confirm dialog.
        assertEquals("房主", ((TextView) people.getChildAt(0).findViewById(R.id.tv_user_role_type)).getText().toString());
        assertEquals(View.GONE, people.getChildAt(0).findViewById(R.id.iv_kick_off_user_button).getVisibility());
        AppTestSupport.click(people.getChildAt(1).findViewById(R.id.iv_kick_off_user_button));
        confirm(list);
        // The kick shows both in the list and in the room's own count, which drops back to 1.
        await(() -> people.getChildCount() == 1);
        await(() -> "1".equals(((TextView) room.findViewById(R.id.tv_voice_room_user_count)).getText().toString()));
    }
}
