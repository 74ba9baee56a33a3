/*
 * Robolectric tests of what the voice room refuses: the create form's length, empty and
 * sensitive-word checks, an unknown room id, a seat tap by a user the seat will not take, and the
 * chat input's empty, length and rate checks. Each test uses two sides. One user is signed in with
 * RoomTests.signIn and drives real screens. Other users act only through direct server calls made
 * with as. What the screen user sends is then read back from the other side with received. setUp
 * gets the test server from AppTestSupport.server(), and leave runs RoomTests.tearDown after every
 * test.
 */
package com.talrevo.mm.room;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorlemex.sensitive.SimpleKWSeekerProcessor;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.HomeActivity;
import com.talrevo.mm.util.ActivityUtil;
import com.talrevo.mm.voiceroom.CreateVoiceRoomActivity;
import com.talrevo.mm.voiceroom.NewVoiceRoomActivity;
import com.talrevo.mm.widgt.CommonOkCancelDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.talrevo.mm.AppTestSupport.withText;
import static com.talrevo.mm.room.RoomTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the voice room jobs rest on: what the forms, the seats and the chat refuse. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRoomRulesTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    @After
    public void leave() {
        tearDown();
    }

    /**
     * Fills both fields, taps create, then waits until the latest toast equals the expected text.
     * The final assertion checks that no activity was started, which proves the refusal stopped
     * the room screen from opening. Every call reuses the same activity and overwrites both
     * fields, so each case needs no fresh screen.
     */
    private static void refused(CreateVoiceRoomActivity create, String name, String notice, String toast) {
        ((EditText) create.findViewById(R.id.et_room_name)).setText(name);
        ((EditText) create.findViewById(R.id.et_room_topic)).setText(notice);
        create.findViewById(R.id.tv_button_create_room).performClick();
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(create).peekNextStartedActivity());
    }

    @Test
    public void theCreateFormAndTheServerRefuseBadRoomInfo() {
        signIn("13800009161", true);
        CreateVoiceRoomActivity create = open(Robolectric.buildActivity(CreateVoiceRoomActivity.class));
        // An empty name is refused first. The notice here is valid, so only the name rule can
        // fire.
        refused(create, "", "公告", "房间名不能为空");
        // The name has eleven characters, one past the ten-character limit named in the toast.
        refused(create, "一二三四五六七八九十一", "公告", "房间名最多10个字");
        refused(create, "好房间", "", "房间公告不能为空");
        // The notice has thirteen characters, one past the twelve-character limit. The name is
        // valid, so only the notice rule can fire.
        refused(create, "好房间", "一二三四五六七八九十一二三", "房间公告最多12个字");
        // The toast names the sensitive word it found in the room info, so the test checks the
        // word as well as the refusal.
        refused(create, "赌博房间", "公告", "房间信息含有敏感词：赌博");
        HomeActivity home = open(Robolectric.buildActivity(HomeActivity.class));
        // The unknown room id is refused through the server's answer rather than a form rule.
        // Nothing is started from the home screen.
        ActivityUtil.gotoNewVoiceRoomActivity(home, "99999999", "");
        await(() -> "房间不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    @Test
    public void aSeatWantsASecurityPhoneAndATakenSeatShowsItsUser() {
        JSONObject owner = ownerInRoom("13800009172", "规则房");
        String roomId = owner.getString("roomId");
        // This second user takes seat 1 purely through server calls, so the screen user sees an
        // already taken seat when the room opens.
        JSONObject seated = AppTestSupport.signIn("13800009173");
        assertEquals(200, as(seated, "room/enterVoiceRoom", "roomId", roomId, "password", NO_PASSWORD).getIntValue("code"));
        assertEquals(200, as(seated, "room/takeSeat", "roomId", roomId, "index", "1").getIntValue("code"));
        // The dialog shown at the later seat tap depends on this screen user having no security
        // phone bound.
        signIn("13800009171", false);
        NewVoiceRoomActivity room = enterRoom(open(Robolectric.buildActivity(HomeActivity.class)), roomId);
        RecyclerView seats = room.findViewById(R.id.voice_room_seat_list);
        String nick = seated.getJSONObject("user").getString("nick");
        // Server seat index 1 appears at adapter position 0 of the eight-seat list. The wait ends
        // only once that seat shows the seated user's nick.
        await(() -> seats.getChildCount() == 8 && nick.equals(
                ((TextView) seats.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_seat_user_nick)).getText().toString()));

        // Position 1 is the empty seat 2. Tapping it brings up the bind-a-security-phone question
        // rather than seating the user.
        seats.findViewHolderForAdapterPosition(1).itemView.performClick();
        View ask = dialogView(room, CommonOkCancelDialog.TAG);
        assertTrue(withText(ask, "上座需要绑定密保手机，是否去绑定？") != null);
        // The seat info is serialised and parsed again before counting. Exactly one entry in
        // seat_guest shows that the tap seated nobody.
        String info = as(owner, "room/seatInfo", "roomId", roomId).getJSONObject("data").getJSONObject("info").toJSONString();
        assertEquals(1, com.alibaba.fastjson.JSON.parseObject(info).getJSONArray("seat_guest").size());

        // A taken seat opens that user's info card instead of the seating flow.
        seats.findViewHolderForAdapterPosition(0).itemView.performClick();
        View card = dialogView(room, "BasicUserInfoCard");
        await(() -> nick.equals(((TextView) card.findViewById(R.id.tv_user_info_nick)).getText().toString()));
    }

    @Test
    public void aChatTextMustBeShortNotEmptyAndNotTooFast() {
        JSONObject owner = ownerInRoom("13800009182", "规则聊天");
        JSONObject me = signIn("13800009181", true);
        NewVoiceRoomActivity room = enterRoom(open(Robolectric.buildActivity(HomeActivity.class)), owner.getString("roomId"));
        awaitInChatRoom(owner, owner.getString("roomId"), me);
        // The sensitive word list must be loaded before sending, otherwise the send path may not
        // behave as in normal use.
        await(() -> SimpleKWSeekerProcessor.newInstance().getDefaultSeeker() != null);
        room.findViewById(R.id.tv_button_send_text).performClick();
        android.app.Dialog input = ShadowDialog.getLatestDialog();
        EditText words = input.findViewById(R.id.et_voice_room_text);
        View send = input.findViewById(R.id.button_voice_room_text_sent);
        // Sending with no text gives the empty-content toast.
        send.performClick();
        await(() -> "发送内容为空".equals(ShadowToast.getTextOfLatestToast()));
        // Twenty-one characters is one past the twenty-character limit.
        words.setText("一二三四五六七八九十一二三四五六七八九十一");
        send.performClick();
        await(() -> "最多输入20个字".equals(ShadowToast.getTextOfLatestToast()));
        // The first line is sent. The send button is tapped again straight away, and the test
        // keeps using the views it found at first, so the second line follows inside the app's
        // rate limit.
        words.setText("第一句");
        send.performClick();
        room.findViewById(R.id.tv_button_send_text).performClick();
        words.setText("第二句");
        send.performClick();
        await(() -> "你发送太快了".equals(ShadowToast.getTextOfLatestToast()));
        // heard collects every batch received returns while polling. The wait ends once the owner
        // has the first line.
        StringBuilder heard = new StringBuilder();
        await(() -> heard.append(received(owner)).indexOf("第一句") >= 0);
        // Neither the too-fast second line nor the over-long text reached the owner.
        assertTrue(heard.toString(), heard.indexOf("第二句") < 0 && heard.indexOf("一二三") < 0);
    }
}
