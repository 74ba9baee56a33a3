/*
 * Robolectric tests of the owner's room controls and their effect on a guest. The first test has
 * the owner silence a guest from the chat, lock and unlock the room with a password, and close and
 * reopen the public chat. The second test has the owner lock the chat and then one user's chat
 * through server calls, while the guest screen checks the refusals and reports the room. ownerMenu
 * and typePassword are the two steps used to reach the owner's dialogs. setUp signs out and
 * tearDown runs after each test.
 */
package com.talrevo.mm.roommanage;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.HomeActivity;
import com.talrevo.mm.activity.ReportActivity;
import com.talrevo.mm.core.room.VoiceRoomCore;
import com.talrevo.mm.voiceroom.NewVoiceRoomActivity;
import com.talrevo.mm.voiceroom.chatcomponent.SimpleChatAdapter;
import com.talrevo.mm.widgt.CommonInputDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import static com.talrevo.mm.AppTestSupport.withText;
import static com.talrevo.mm.room.RoomTests.*;
import static com.talrevo.mm.roommanage.Rooms.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The owner locks the room with a password and closes the public chat; a guest then cannot chat. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp") // a phone's screen, with room for the chat under the seats
public class RoomLocksTest {

    @Before
    public void setUp() {
        AppTestSupport.signOut();
    }

    @After
    public void leave() {
        tearDown();
    }

    /**
     * Taps the owner's function button and returns the owner menu dialog's view for the caller to
     * tap an entry.
     */
    private static View ownerMenu(NewVoiceRoomActivity room) {
        AppTestSupport.click(room.findViewById(R.id.button_room_func));
        return dialogView(room, "RoomOwFuncDialog");
    }

    /**
     * Types the text into the input dialog and confirms it. It serves the empty, over-long and
     * valid password cases alike.
     */
    private static void typePassword(NewVoiceRoomActivity room, String password) {
        View ask = dialogView(room, CommonInputDialog.TAG);
        ((EditText) ask.findViewById(R.id.et_input_dialog_content)).setText(password);
        AppTestSupport.click(ask.findViewById(R.id.tv_input_dialog_ok_button));
    }

    @Test
    public void lockAndUnlockTheRoomThenCloseThePublicChat() {
        JSONObject guest = AppTestSupport.signIn("13800001022");
        signIn("13800001021");
        NewVoiceRoomActivity room = myRoom("上锁房");
        String roomId = VoiceRoomCore.INSTANCE.getCurrentRoomId();

        // a guest speaks; the owner taps the guest's name in the chat and stops the guest's chat
        comeIn(guest, roomId, 0);
        // The guest's chat line carries the guest's uid and nick as its user info, so the owner's
        // chat can link the name.
        TextMessage hello = TextMessage.obtain("{\"content\":\"大家好\"}");
        hello.setUserInfo(new UserInfo(uid(guest), nick(guest), android.net.Uri.EMPTY));
        im(guest, "chatroom/send", "chatRoomId", roomId, "objectName", "RC:TxtMsg",
                "content", new String(hello.encode(), java.nio.charset.StandardCharsets.UTF_8));
        RecyclerView chatList = room.findViewById(R.id.voice_room_chat);
        String said = nick(guest).substring(0, 8) + ": 大家好"; // the chat shows 8 characters of a name
        await(() -> withText(chatList, said) != null);
        TextView line = withText(chatList, said);
        ((Spanned) line.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(line);
        tap(dialogView(room, "RoomUserManagerDialog"), "禁止公屏发言");
        await(() -> ("禁止" + nick(guest) + "公屏发言成功").equals(ShadowToast.getTextOfLatestToast()));
        // The server now reports a positive chat lock time for the guest.
        assertTrue(as(guest, "room/info", "roomId", roomId).getJSONObject("data").getIntValue("chatLockTimeInSeconds") > 0);
        as(guest, "room/leaveVoiceRoom", "roomId", roomId);

        tap(ownerMenu(room), "房间加锁");
        typePassword(room, "");
        // The empty and over-long passwords are refused by toast at once, without a wait or a
        // server call.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // Eleven digits is one past the ten-digit limit.
        typePassword(room, "12345678901");
        assertEquals("密码最多10位", ShadowToast.getTextOfLatestToast());
        typePassword(room, "2468");
        await(() -> room.findViewById(R.id.iv_room_lock_state).getVisibility() == View.VISIBLE);
        assertEquals("房间加锁成功", ShadowToast.getTextOfLatestToast());
        // With the room locked, entering without a password gives 401, while entering with the MD5
        // of the password gives 200.
        assertEquals(401, as(guest, "room/enterVoiceRoom", "roomId", roomId, "password", "").getIntValue("code"));
        assertEquals(200, as(guest, "room/enterVoiceRoom", "roomId", roomId,
                "password", md5("2468")).getIntValue("code"));

        tap(ownerMenu(room), "房间解锁");
        await(() -> room.findViewById(R.id.iv_room_lock_state).getVisibility() == View.GONE);
        assertEquals("房间解锁成功", ShadowToast.getTextOfLatestToast());

        tap(ownerMenu(room), "关闭公屏");
        await(() -> "关闭公屏成功".equals(ShadowToast.getTextOfLatestToast()));
        SimpleChatAdapter chat = (SimpleChatAdapter) ((RecyclerView) room.findViewById(R.id.voice_room_chat)).getAdapter();
        // Closing the public chat also adds a system line to the chat. Opening it adds another.
        await(() -> chat.getMessages().stream().anyMatch(m -> "系统：公屏已关闭".equals(m.text)));
        tap(ownerMenu(room), "开启公屏");
        await(() -> chat.getMessages().stream().anyMatch(m -> "系统：公屏已打开".equals(m.text)));
        assertEquals("开启公屏成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGuestCannotChatInAClosedOrLockedChatAndReportsTheRoom() {
        JSONObject owner = ownerInRoom("13800001024", "禁言房");
        String roomId = owner.getString("roomId");
        JSONObject me = signIn("13800001023");
        // The screen user enters a room the owner holds, and the owner then acts only through
        // server calls.
        NewVoiceRoomActivity room = enter(open(Robolectric.buildActivity(HomeActivity.class)), roomId);

        assertEquals(200, as(owner, "room/lockRoomChat", "roomId", roomId, "lock", "true").getIntValue("code"));
        // The screen user is refused only after VoiceRoomCore has seen the chat lock, so the test
        // waits for that first.
        await(VoiceRoomCore.INSTANCE::isChatLock);
        AppTestSupport.click(room.findViewById(R.id.tv_button_send_text));
        // Tapping send in a closed chat gives the toast at once.
        assertEquals("房主关闭了公屏，无法发言", ShadowToast.getTextOfLatestToast());

        as(owner, "room/lockRoomChat", "roomId", roomId, "lock", "false");
        // The whole chat is reopened, and then only this user's chat is locked for 900 seconds.
        as(owner, "room/lockRoomUserChat", "roomId", roomId, "lockUid", uid(me), "lock", "true", "lockSeconds", "900");
        // The wait ends when the user's own lock time is set while the room chat is open.
        await(() -> VoiceRoomCore.INSTANCE.getChatLockTime() > 0 && !VoiceRoomCore.INSTANCE.isChatLock());
        AppTestSupport.click(room.findViewById(R.id.tv_button_send_text));
        // Only the start of the countdown toast is checked, so the test does not depend on how
        // much time has passed.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("您被禁言，倒计时：1"));

        AppTestSupport.click(room.findViewById(R.id.button_room_func));
        tap(dialogView(room, "NormalUserFuncDialog"), "举报房间");
        Intent report = shadowOf(room).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // Reporting the room starts ReportActivity with the room id as a long extra.
        assertEquals(Long.parseLong(roomId), report.getLongExtra("report_target_id", 0));
    }

    /**
     * Computes the MD5 digest with the app's DigestUtil, the form the enter call accepts for a
     * room password.
     */
    private static String md5(String s) {
        return com.talrevo.mm.util.DigestUtil.getMD5(s);
    }
}
