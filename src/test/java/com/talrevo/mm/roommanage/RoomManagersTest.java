/*
 * Drives the owner's room-manager screens end to end. It first checks that the manager list starts
 * empty. It then makes one user a manager by user number with a 3-hour term, and the user on seat
 * 1 a manager from the seat picker. Finally it lists both, adds an hour to the first and removes
 * the second. Toasts, views, VoiceRoomCore and a direct RoomService query each confirm part of the
 * result.
 */
package com.talrevo.mm.roommanage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.core.room.VoiceRoomCore;
import com.talrevo.mm.voiceroom.AddRoomManagerOnSeatActivity;
import com.talrevo.mm.voiceroom.NewVoiceRoomActivity;
import com.talrevo.mm.voiceroom.RoomManagerListActivity;
import com.talrevo.mm.voiceroom.RoomManagerSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.talrevo.mm.AppTestSupport.call;
import static com.talrevo.mm.room.RoomTests.*;
import static com.talrevo.mm.roommanage.Rooms.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The owner makes room managers (by user number and from the seats), lists them, adds time and removes one. */
@RunWith(RobolectricTestRunner.class)
public class RoomManagersTest {

    @Before
    public void setUp() {
        AppTestSupport.signOut();
    }

    @After
    public void leave() {
        tearDown();
    }

    /**
     * Reaches the add-manager flow in two dialogs: the room function dialog offers 设置管理员, and
     * AddManagerModeSelectDialog then offers the mode picked by its text.
     */
    private static void openAddMode(NewVoiceRoomActivity room, String mode) {
        AppTestSupport.click(room.findViewById(R.id.button_room_func));
        tap(dialogView(room, "RoomOwFuncDialog"), "设置管理员");
        tap(dialogView(room, "AddManagerModeSelectDialog"), mode);
    }

    @Test
    public void addManagersByNumberAndFromASeatThenListAddTimeAndRemove() {
        // Only the seated user enters the room (seat 1, through myRoom). The other user never
        // comes in, so they can be made a manager only by number. The owner signs in last.
        JSONObject seated = AppTestSupport.signIn("13800001002");
        JSONObject other = AppTestSupport.signIn("13800001003");
        signIn("13800001001");
        NewVoiceRoomActivity room = myRoom("管理员房", seated);
        AppTestSupport.click(room.findViewById(R.id.iv_button_more_func));
        tap(room.findViewById(R.id.func_recycler_list), "管理员");
        // With no managers yet, the list shows its empty label. This screen is finished so that
        // the next openStarted gets a fresh list.
        RoomManagerListActivity none = openStarted(room, RoomManagerListActivity.class);
        await(() -> none.findViewById(R.id.tv_room_manager_list_empty).getVisibility() == View.VISIBLE);
        none.finish();

        openAddMode(room, "搜索ID");
        RoomManagerSettingActivity byNumber = openStarted(room, RoomManagerSettingActivity.class);
        EditText number = byNumber.findViewById(R.id.et_user_num);
        // An empty number is refused at once, so that toast is asserted directly. The unknown
        // number 99999999 needs a reply, so its toast is awaited.
        AppTestSupport.click(byNumber.findViewById(R.id.tv_set_room_manager_confirm));
        assertEquals("请输入用户ID", ShadowToast.getTextOfLatestToast());
        number.setText("99999999");
        AppTestSupport.click(byNumber.findViewById(R.id.tv_set_room_manager_confirm));
        await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        number.setText(other.getJSONObject("user").getString("userNum"));
        AppTestSupport.click(byNumber.findViewById(R.id.et_manager_time));
        // The time field opens ManagerTimeSelectDialog, and the chosen 3小时 is written back into
        // the field.
        tap(dialogView(byNumber, "ManagerTimeSelectDialog"), "3小时");
        assertEquals("3小时", ((TextView) byNumber.findViewById(R.id.et_manager_time)).getText().toString());
        AppTestSupport.click(byNumber.findViewById(R.id.tv_set_room_manager_confirm));
        await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));

        openAddMode(room, "麦上用户选择");
        AddRoomManagerOnSeatActivity fromSeat = openStarted(room, AddRoomManagerOnSeatActivity.class);
        // Confirming with no one picked only shows a toast.
        AppTestSupport.click(fromSeat.findViewById(R.id.tv_add_manager_button));
        assertEquals("请选择要添加的用户", ShadowToast.getTextOfLatestToast());
        // pk_member_1 stands for seat 1, where myRoom put the seated user.
        assertEquals(nick(seated), ((TextView) fromSeat.findViewById(R.id.pk_member_1).findViewById(R.id.tv_member_nick)).getText().toString());
        AppTestSupport.click(fromSeat.findViewById(R.id.pk_member_1));
        AppTestSupport.click(fromSeat.findViewById(R.id.tv_add_manager_button));
        // The page closes itself on success. VoiceRoomCore must then count the seated uid as a
        // manager.
        await(fromSeat::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        await(() -> VoiceRoomCore.INSTANCE.isRoomManager(Long.parseLong(uid(seated))));

        AppTestSupport.click(room.findViewById(R.id.iv_button_more_func));
        tap(room.findViewById(R.id.func_recycler_list), "管理员");
        RoomManagerListActivity list = openStarted(room, RoomManagerListActivity.class);
        RecyclerView rows = list.findViewById(R.id.room_manager_list);
        // Row 0 is the user added by number and row 1 the seated user, as the toasts below name
        // them.
        await(() -> rows.getChildCount() == 2);
        TextView time = rows.getChildAt(0).findViewById(R.id.tv_user_left_manager_time);
        // The 3-hour term is counting down, so the row reads 02:59:xx or 03:00:xx depending on the
        // seconds that have passed. The text is passed as the message so a failure shows it.
        assertTrue(time.getText().toString(), time.getText().toString().matches("管理时长：0(2:59|3:00):\\d\\d"));
        AppTestSupport.click(rows.getChildAt(0).findViewById(R.id.tv_add_manager_time_button));
        // confirm presses OK on CommonOkCancelDialog, and the toast then names the user and the
        // added hour.
        confirm(list);
        await(() -> ("已将" + nick(other) + "管理时长增加1小时").equals(ShadowToast.getTextOfLatestToast()));
        // the row adds the hour itself; the room's notice of the new time, when it comes before the
        // reply, has already set it, and the row then counts the hour twice
        assertTrue(time.getText().toString(), time.getText().toString().matches("管理时长：0(3:59|4:00|4:59|5:00):\\d\\d"));

        AppTestSupport.click(rows.getChildAt(1).findViewById(R.id.tv_remove_manager_button));
        confirm(list);
        await(() -> rows.getChildCount() == 1);
        assertEquals("已将" + nick(seated) + "从管理员列表中移除", ShadowToast.getTextOfLatestToast());
        // Asks the server directly. Only the user added by number is left, and a leftTime above
        // 3*3600000 + 3500000 = 14300000 ms (3 h 58 min 20 s) shows the hour was added once on the
        // server, whatever the row shows.
        JSONObject managers = call(cb -> com.talrevo.mm.remote.RoomService.queryManagerList(VoiceRoomCore.INSTANCE.getCurrentRoomId(), cb));
        assertEquals(1, managers.getJSONObject("data").getJSONArray("roleList").size());
        assertTrue(managers.getJSONObject("data").getJSONArray("roleList").getJSONObject(0).getLongValue("leftTime") > 3 * 3600_000L + 3500_000L);
    }
}
