/*
 * Robolectric tests of the gifts in a room the screen user owns: the record list loaded page by
 * page, and the gift banners. A fan buys diamonds and sends gifts only through server calls. The
 * test then checks the records screen opened from the gift marquee and the banner view in the
 * room. The Rooms helpers open the room and bring users in, and setUp signs out before each test.
 */
package com.talrevo.mm.roommanage;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.core.room.VoiceRoomCore;
import com.talrevo.mm.voiceroom.NewVoiceRoomActivity;
import com.talrevo.mm.voiceroom.roomgiftrecord.VoiceRoomGiftListRecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.talrevo.mm.AppTestSupport.text;
import static com.talrevo.mm.room.RoomTests.*;
import static com.talrevo.mm.roommanage.Rooms.*;
import static org.junit.Assert.assertEquals;

/** The room's gift records, page by page; big gifts in banners: of this room, and of another room. */
@RunWith(RobolectricTestRunner.class)
public class RoomGiftsTest {

    @Before
    public void setUp() {
        AppTestSupport.signOut();
    }

    @After
    public void leave() {
        tearDown();
    }

    @Test
    public void seeTheRoomsGiftRecordsPageByPage() {
        JSONObject fan = AppTestSupport.signIn("13800001052");
        buyDiamonds(fan, 2);
        JSONObject me = signIn("13800001051");
        NewVoiceRoomActivity room = myRoom("礼物房");
        String roomId = VoiceRoomCore.INSTANCE.getCurrentRoomId();
        comeIn(fan, roomId, 0);
        // Twenty-one gifts are sent with counts one to twenty-one, so the newest record shows X21
        // and the oldest X1.
        for (int i = 1; i <= 21; i++) {
            assertEquals(200, as(fan, "room/sendGifts", "toUids", uid(me), "giftId", "1", "num", String.valueOf(i), "roomId", roomId).getIntValue("code"));
        }

        // Tapping the gift marquee opens the room's gift records.
        AppTestSupport.click(room.findViewById(R.id.ts_gift_broadcast_marquee));
        VoiceRoomGiftListRecordActivity records = openStarted(room, VoiceRoomGiftListRecordActivity.class);
        assertEquals("礼物房", text(records.getWindow().getDecorView(), R.id.tv_gift_record_page_title));
        RecyclerView rows = records.findViewById(R.id.recycler_view);
        // The list must hold twenty-one items and have laid out at least one row before the first
        // row is read.
        await(() -> rows.getAdapter().getItemCount() == 21 && rows.getChildCount() > 0);
        View newest = rows.getChildAt(0);
        assertEquals(nick(fan), text(newest, R.id.tv_from_user_nick));
        assertEquals(nick(me), text(newest, R.id.tv_to_user_nick));
        assertEquals("X21", text(newest, R.id.tv_gift_count));
        rows.scrollToPosition(20);
        // Scrolling to position 20 makes the item count go from twenty-one to twenty-two, the sign
        // that a further load ran.
        await(() -> rows.getAdapter().getItemCount() == 22);
        rows.scrollToPosition(21);
        // After scrolling to the end, the next-to-last row shows the oldest gift with its count of
        // one.
        await(() -> text(rows.getChildAt(rows.getChildCount() - 2), R.id.tv_gift_count).equals("X1"));
    }

    @Test
    public void bigGiftsShowInBannersHereAndInOtherRooms() {
        JSONObject fan = AppTestSupport.signIn("13800001054");
        buyDiamonds(fan, 4);
        JSONObject elsewhere = AppTestSupport.signIn("13800001055");
        // A second room is created by another user through server calls and entered by that user,
        // so a gift there counts as another room's gift.
        String otherRoom = as(elsewhere, "room/create", "name", "别的房", "intro", "", "catgory", "1")
                .getJSONObject("data").getJSONObject("room").getString("roomId");
        comeIn(elsewhere, otherRoom, 0);
        JSONObject me = signIn("13800001053");
        NewVoiceRoomActivity room = myRoom("横幅房");
        comeIn(fan, VoiceRoomCore.INSTANCE.getCurrentRoomId(), 0);
        View banner = room.findViewById(R.id.sync_banner);

        // Ten of gift 3 in this room bring up the current-room banner with the fan's nick and the
        // count.
        assertEquals(200, as(fan, "room/sendGifts", "toUids", uid(me), "giftId", "3", "num", "10",
                "roomId", VoiceRoomCore.INSTANCE.getCurrentRoomId()).getIntValue("code"));
        await(() -> banner.findViewById(R.id.cl_gift_banner_cur_room).getVisibility() == View.VISIBLE
                && nick(fan).equals(text(banner, R.id.tv_from_user_nick)));
        assertEquals("X10", text(banner, R.id.tv_gift_count));

        // Gift 4 sent in the other room reaches this room's banner as well.
        assertEquals(200, as(fan, "room/sendGifts", "toUids", uid(elsewhere), "giftId", "4", "num", "1",
                "roomId", otherRoom).getIntValue("code"));
        // The whole banner view hides first, ending the current-room banner, and then the all-room
        // banner shows with the sender, receiver and gift.
        await(() -> banner.getVisibility() == View.GONE);
        await(() -> banner.findViewById(R.id.cl_gift_banner_all_room).getVisibility() == View.VISIBLE
                && text(banner, R.id.tv_gift_banner_all_room_content).startsWith(nick(fan) + " 送 " + nick(elsewhere) + " “跑车礼物x1”"));
    }
}
