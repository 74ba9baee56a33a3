/*
 * Tests a PK run by the owner. Two users sit on seats 1 and 2, and a third user, who has bought
 * diamonds, is in the room without a seat. On the start page the test checks the refusals for an
 * empty group and a zero time, sets a diamond PK of 5 seconds and starts it. While the PK runs,
 * the third user sends gifts to seat 1, and the room's PK view must count them, end and show the
 * score. The finished PK is then found in the history and restarted from there.
 */
package com.talrevo.mm.roommanage;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.aigestudio.wheelpicker.WheelPicker;
import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.core.room.VoiceRoomCore;
import com.talrevo.mm.voiceroom.NewVoiceRoomActivity;
import com.talrevo.mm.voiceroom.VoiceRoomPkHistoryActivity;
import com.talrevo.mm.voiceroom.VoiceRoomStartPkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.talrevo.mm.AppTestSupport.text;
import static com.talrevo.mm.room.RoomTests.*;
import static com.talrevo.mm.roommanage.Rooms.*;
import static org.junit.Assert.assertEquals;

/** The owner starts a PK between two seated users, the room sees it run and end, and starts it again from the history. */
@RunWith(RobolectricTestRunner.class)
public class RoomPkTest {

    @Before
    public void setUp() {
        AppTestSupport.signOut();
    }

    @After
    public void leave() {
        tearDown();
    }

    /** Drags the wheel, a little at a time, until it shows the item; then lets go. */
    private static void turnWheel(WheelPicker wheel, int to) {
        // The events carry their own timestamps, stepped forward from now, so the wheel sees one
        // slow drag.
        long t = SystemClock.uptimeMillis();
        float y = 0;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        // A wheel that sits past the target is dragged down (+4 px a move), and otherwise up. For
        // example, from position 0 to 5 the drag goes y = -4, -8, ... until the wheel reports 5.
        // At the target already, no move is sent.
        int step = wheel.getCurrentItemPosition() > to ? 4 : -4;
        while (wheel.getCurrentItemPosition() != to) {
            y += step;
            t += 100;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y, 0));
        }
        // The release comes a second after the last move, so the drag ends with next to no speed.
        t += 1000;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, y, 0));
        // the screen's frames: drawing the wheel's parent lets the wheel scroll to rest
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888));
        // The current position follows the finger, but the selection settles only as the wheel
        // scrolls while being drawn. Drawing the parent each time round lets it come to rest on
        // the target.
        await(() -> {
            ((View) wheel.getParent()).draw(screen);
            return wheel.getSelectedItemPosition() == to;
        });
    }

    private static VoiceRoomStartPkActivity pkPage(NewVoiceRoomActivity room) {
        AppTestSupport.click(room.findViewById(R.id.iv_button_more_func));
        tap(room.findViewById(R.id.func_recycler_list), "PK");
        return openStarted(room, VoiceRoomStartPkActivity.class);
    }

    /**
     * Picks a seat for one group in RoomPkMemberSelectDialog. Pressing cancel closes the dialog
     * but keeps the pick, as the nick checks after the picks show.
     */
    private static void pickMember(VoiceRoomStartPkActivity page, int groupButton, int seat) {
        AppTestSupport.click(page.findViewById(groupButton));
        View members = dialogView(page, "RoomPkMemberSelectDialog");
        AppTestSupport.click(members.findViewById(seat));
        AppTestSupport.click(members.findViewById(R.id.tv_cancel));
    }

    /**
     * seconds is a position on the seconds wheel. Position 5 reads back as 0分5秒.
     */
    private static void pkTime(VoiceRoomStartPkActivity page, int seconds) {
        AppTestSupport.click(page.findViewById(R.id.v_pk_time_bg));
        View time = dialogView(page, "RoomPkTimeSelectDialog");
        turnWheel(time.findViewById(R.id.sec_wheel_picker), seconds);
        AppTestSupport.click(time.findViewById(R.id.tv_confirm));
    }

    @Test
    public void startAPkSeeItRunAndEndThenStartItAgainFromTheHistory() {
        // a and b will sit on seats 1 and 2. The fan buys product 1 (60 diamonds by Rooms' table)
        // and comes in at seat 0, that is, without sitting.
        JSONObject a = AppTestSupport.signIn("13800001032");
        JSONObject b = AppTestSupport.signIn("13800001033");
        JSONObject fan = AppTestSupport.signIn("13800001034");
        buyDiamonds(fan, 1);
        signIn("13800001031");
        NewVoiceRoomActivity room = myRoom("PK房", a, b);
        String roomId = VoiceRoomCore.INSTANCE.getCurrentRoomId();
        comeIn(fan, roomId, 0);

        VoiceRoomStartPkActivity page = pkPage(room);
        AppTestSupport.click(page.findViewById(R.id.tv_button_start_pk));
        // With nothing chosen, starting is refused for group A first.
        assertEquals("A组成员为空", ShadowToast.getTextOfLatestToast());
        pickMember(page, R.id.iv_group_a_bg, R.id.pk_member_1);
        pickMember(page, R.id.iv_group_b_bg, R.id.pk_member_2);
        assertEquals(nick(a), text(page, R.id.tv_group_a_member_nick));
        assertEquals(nick(b), text(page, R.id.tv_group_b_member_nick));
        AppTestSupport.click(page.findViewById(R.id.v_pk_type_bg));
        // The second type option shows as 按钻石数.
        AppTestSupport.click(dialogView(page, "RoomPkTypeSelectDialog").findViewById(R.id.ll_pk_type_2));
        assertEquals("按钻石数", text(page, R.id.tv_pk_type));
        // A time of 0 is refused on start, so the wheel is turned again to 5.
        pkTime(page, 0);
        AppTestSupport.click(page.findViewById(R.id.tv_button_start_pk));
        assertEquals("PK时间不能为0", ShadowToast.getTextOfLatestToast());
        pkTime(page, 5);
        assertEquals("0分5秒", text(page, R.id.tv_pk_time));
        AppTestSupport.click(page.findViewById(R.id.tv_button_start_pk));
        await(page::isFinishing);
        assertEquals("开启PK成功", ShadowToast.getTextOfLatestToast());

        View pk = room.findViewById(R.id.voice_room_pk_view);
        await(() -> pk.findViewById(R.id.cl_pk_mini_view).getVisibility() == View.VISIBLE);
        assertEquals(nick(a), text(pk, R.id.tv_group_a_name_mini));
        // The fan sends ten of gift 1 to a through the server, and the mini view shows a's score
        // as 10.
        assertEquals(200, as(fan, "room/sendGifts", "toUids", uid(a), "giftId", "1", "num", "10", "roomId", roomId).getIntValue("code"));
        await(() -> "10".equals(text(pk, R.id.tv_group_a_score_small)));
        // After the 5 seconds the PK reads 已结束, and the large view opens with the same score.
        await(() -> "已结束".equals(text(pk, R.id.tv_pk_left_time)));
        assertEquals(View.VISIBLE, pk.findViewById(R.id.cl_pk_max_view).getVisibility());
        assertEquals("10", text(pk, R.id.tv_group_a_score_big));

        page = pkPage(room);
        AppTestSupport.click(page.findViewById(R.id.iv_goto_pk_history));
        VoiceRoomPkHistoryActivity history = openStarted(page, VoiceRoomPkHistoryActivity.class);
        RecyclerView rows = history.findViewById(R.id.pk_history_list);
        // The first row counts only once it is bound, which is when its style text exists.
        await(() -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.tv_pk_style) != null);
        View row = rows.getChildAt(0);
        // The history row is the PK just run, labelled 按钻石价值PK, with a's score and b on the B
        // side.
        assertEquals("按钻石价值PK", text(row, R.id.tv_pk_style));
        assertEquals("10", text(row, R.id.tv_group_a_score));
        assertEquals(nick(b), text(row, R.id.tv_group_b_name));
        // Restarting from the row needs no new choices, and the mini view comes back.
        AppTestSupport.click(row.findViewById(R.id.tv_restart_pk_button));
        await(() -> "开启PK成功".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> pk.findViewById(R.id.cl_pk_mini_view).getVisibility() == View.VISIBLE);
    }
}
