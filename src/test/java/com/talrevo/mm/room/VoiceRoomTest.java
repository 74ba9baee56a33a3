/*
 * Robolectric tests of the voice room's main jobs, each started from the screen where a user
 * begins it. The jobs are returning to one's room from home, moving to another room, creating and
 * entering a room, editing it and leaving, and entering a locked room from the list. They also
 * cover seat and mic control, chat both ways, gifts paid with diamonds, and the activity banner.
 * The screen user is signed in through RoomTests.signIn, while owners and guests act through
 * direct server calls. Their received messages are read back, so each test checks both the screen
 * and what the other side got. Private helpers at the end read seat nicks, total diamonds, open
 * the gift page and find fragments by type.
 */
package com.talrevo.mm.room;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.dorlemex.sensitive.SimpleKWSeekerProcessor;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.HomeActivity;
import com.talrevo.mm.activity.WebViewActivity;
import com.talrevo.mm.adapter.RoomListAdapter;
import com.talrevo.mm.core.agora.channel.AgoraChannelCore;
import com.talrevo.mm.core.room.VoiceRoomCore;
import com.talrevo.mm.fragment.RoomFragment;
import com.talrevo.mm.fragment.room.RoomListFragment;
import com.talrevo.mm.gift.BasicGiftPageDialog;
import com.talrevo.mm.remote.RoomService;
import com.talrevo.mm.wallet.WalletSupport;
import com.talrevo.mm.remote.UserService;
import com.talrevo.mm.util.ActivityUtil;
import com.talrevo.mm.util.Base64Utils;
import com.talrevo.mm.util.RSAUtils;
import com.talrevo.mm.voiceroom.CreateVoiceRoomActivity;
import com.talrevo.mm.voiceroom.EditVoiceRoomInfoActivity;
import com.talrevo.mm.voiceroom.NewVoiceRoomActivity;
import com.talrevo.mm.voiceroom.chatcomponent.SimpleChatAdapter;
import com.talrevo.mm.widgt.CommonInputDialog;

import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.talrevo.mm.AppTestSupport.text;
import static com.talrevo.mm.AppTestSupport.call;
import static com.talrevo.mm.AppTestSupport.tappable;
import static com.talrevo.mm.AppTestSupport.withText;
import static com.talrevo.mm.room.RoomTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The voice room's jobs, from the screen where a user starts each, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRoomTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    @After
    public void leave() {
        tearDown();
    }

    /**
     * Returns the resource id the ImageView's drawable was built from, read through its
     * Robolectric shadow. The mic tests compare icon states by resource id this way.
     */
    private static int drawable(android.app.Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void backToMyRoomFromHomeUntilILeaveIt() {
        signIn("13800009091", true);
        // The room is created through RoomService without opening it, so the home button is still
        // hidden before the user enters.
        String roomId = call(cb -> RoomService.createRoom("回房间", "欢迎", 1, cb))
                .getJSONObject("data").getJSONObject("room").getString("roomId");
        HomeActivity home = open(Robolectric.buildActivity(HomeActivity.class));
        View button = home.findViewById(R.id.home_current_room);
        assertEquals(View.GONE, button.getVisibility());
        NewVoiceRoomActivity room = enterRoom(home, roomId);
        await(() -> "回房间".equals(text(room, R.id.tv_room_title)));
        // The back button finishes the screen but leaves the user in the room.
        room.findViewById(R.id.button_back).performClick();
        assertTrue(room.isFinishing());
        // Home refreshes its current-room button on resume, so a pause and resume is needed before
        // the button shows.
        controllerOf(home).pause().resume();
        assertEquals(View.VISIBLE, button.getVisibility());

        // The button receives a raw down and up at the same point, ten milliseconds apart, instead
        // of performClick. The screen it starts is the room again.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        NewVoiceRoomActivity again = openStarted(home, NewVoiceRoomActivity.class);
        await(() -> "回房间".equals(text(again, R.id.tv_room_title)));
        again.findViewById(R.id.button_room_func).performClick();
        // Leaving from the owner menu ends the stay. After the next resume home hides the button
        // again.
        tappable(dialogView(again, "RoomOwFuncDialog"), "退出房间").performClick();
        controllerOf(home).pause().resume();
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void theRoomScreenGivenAnotherRoomMovesThere() {
        String first = ownerInRoom("13800009093", "第一间").getString("roomId");
        String second = ownerInRoom("13800009094", "第二间").getString("roomId");
        signIn("13800009092", true);
        NewVoiceRoomActivity room = enterRoom(open(Robolectric.buildActivity(HomeActivity.class)), first);
        await(() -> "第一间".equals(text(room, R.id.tv_room_title)));
        // A new intent carrying another roomId moves the open screen there. VoiceRoomCore's
        // current room follows.
        controllerOf(room).newIntent(new Intent().putExtra("roomId", second));
        await(() -> "第二间".equals(text(room, R.id.tv_room_title)));
        assertEquals(second, VoiceRoomCore.INSTANCE.getCurrentRoomId());
        // the seat list places its seats 200 ms after the screen opens: the screen stays open that long
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }

    @Test
    public void createARoomEnterItAndSeeWhoComes() {
        // The guest is signed in first through AppTestSupport for server calls. The later
        // RoomTests.signIn makes the second user the one on screen.
        JSONObject guest = AppTestSupport.signIn("13800009102");
        JSONObject me = signIn("13800009101", true);
        String myNick = me.getJSONObject("user").getString("nick");
        // Page 1 of home holds the create-room button.
        HomeActivity home = open(Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra(ActivityUtil.BUNDLE_KEY_PAGE, 1)));
        home.findViewById(R.id.create_room).performClick();
        CreateVoiceRoomActivity create = openStarted(home, CreateVoiceRoomActivity.class);
        ((EditText) create.findViewById(R.id.et_room_name)).setText("九号房间");
        ((EditText) create.findViewById(R.id.et_room_topic)).setText("欢迎光临");
        create.findViewById(R.id.tv_button_create_room).performClick();

        NewVoiceRoomActivity room = openStarted(create, NewVoiceRoomActivity.class);
        await(() -> "九号房间".equals(text(room, R.id.tv_room_title)) && myNick.equals(text(room, R.id.tv_voice_room_ow_nick)));
        assertEquals("欢迎光临", text(room, R.id.tv_voice_room_topic));
        // Only the creator is in the room yet, so the count is one.
        assertEquals("1", text(room, R.id.tv_voice_room_user_count));
        // The create screen finishes once the room screen has started.
        assertTrue(create.isFinishing());

        // another user comes in: the count and the entry notice
        String roomId = VoiceRoomCore.INSTANCE.getCurrentRoomId();
        awaitInChatRoom(guest, roomId, me);
        // The guest enters by a server call. The screen's user count then rises to two.
        assertEquals(200, as(guest, "room/enterVoiceRoom", "roomId", roomId, "password", NO_PASSWORD).getIntValue("code"));
        await(() -> "2".equals(text(room, R.id.tv_voice_room_user_count)));
        SimpleChatAdapter entries = (SimpleChatAdapter) ((RecyclerView) room.findViewById(R.id.voice_room_user_entry)).getAdapter();
        // my own entry notice shows 200 ms after the room opens, so it may come before or after the guest's
        await(() -> entries.getMessages().stream()
                .anyMatch(m -> m.text.equals(guest.getJSONObject("user").getString("nick") + " 进入了房间")));

        // my info card
        room.findViewById(R.id.iv_voice_room_ow_logo).performClick();
        View card = dialogView(room, "BasicUserInfoCard");
        await(() -> myNick.equals(((TextView) card.findViewById(R.id.tv_user_info_nick)).getText().toString()));
        // The card of one's own user hides the send-gift button.
        assertEquals(View.GONE, card.findViewById(R.id.tv_send_gift_button).getVisibility());

        // sharing the room: this device has no WeChat
        room.findViewById(R.id.button_share_room).performClick();
        // The share dialog's first target is tapped; the expected toast is the one for its app not
        // being installed.
        dialogView(room, "BasicControlDialog").findViewById(R.id.ll_share_to_wechat).performClick();
        await(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void editMyRoomsNameAndNoticeThenLeave() {
        JSONObject guest = AppTestSupport.signIn("13800009112");
        JSONObject me = signIn("13800009111", true);
        // The room is created before any screen opens, so the edit form can be checked for the old
        // name.
        String roomId = call(cb -> RoomService.createRoom("旧名字", "旧公告", 1, cb))
                .getJSONObject("data").getJSONObject("room").getString("roomId");
        HomeActivity home = open(Robolectric.buildActivity(HomeActivity.class));
        NewVoiceRoomActivity room = enterRoom(home, roomId);
        await(() -> "旧名字".equals(text(room, R.id.tv_room_title)));
        // The guest both enters the room and joins its chat room through server calls, so it can
        // hear the owner leave later.
        assertEquals(200, as(guest, "room/enterVoiceRoom", "roomId", roomId, "password", NO_PASSWORD).getIntValue("code"));
        assertEquals(200, im(guest, "chatroom/join", "chatRoomId", roomId).getIntValue("code"));
        awaitInChatRoom(guest, roomId, me);

        room.findViewById(R.id.button_room_func).performClick();
        tappable(dialogView(room, "RoomOwFuncDialog"), "修改房间信息").performClick();
        EditVoiceRoomInfoActivity edit = openStarted(room, EditVoiceRoomInfoActivity.class);
        // The edit screen opens filled with the room's current name.
        assertEquals("旧名字", text(edit, R.id.et_room_name));
        ((EditText) edit.findViewById(R.id.et_room_name)).setText("新名字");
        ((EditText) edit.findViewById(R.id.et_room_topic)).setText("新公告");
        edit.findViewById(R.id.tv_button_edit_room_info_confirm).performClick();
        // The edit screen finishes after a successful save, and the success toast is checked only
        // then.
        await(() -> edit.isFinishing());
        assertEquals("修改房间信息成功", ShadowToast.getTextOfLatestToast());
        // The open room screen picks up the new name and notice.
        await(() -> "新名字".equals(text(room, R.id.tv_room_title)) && "新公告".equals(text(room, R.id.tv_voice_room_topic)));

        room.findViewById(R.id.button_room_func).performClick();
        tappable(dialogView(room, "RoomOwFuncDialog"), "退出房间").performClick();
        assertTrue(room.isFinishing());
        // Leaving through the owner menu finishes the screen and leaves VoiceRoomCore no longer
        // joined.
        assertFalse(VoiceRoomCore.INSTANCE.isJoinRoom());
        // the other user hears of it and counts one left
        await(() -> received(guest).stream().anyMatch(m -> m.contains("\"action\":\"owLeave\"")));
        // After the owner leaves, the server counts only the guest.
        assertEquals(1, as(guest, "room/count", "roomId", roomId).getJSONObject("data").getIntValue("count"));
    }

    @Test
    public void enterALockedRoomFromTheListWithItsPassword() {
        JSONObject owner = ownerInRoom("13800009122", "带锁房间");
        RSAUtils.initPublicKey();
        // The password is encrypted with the app's RSA public key and Base64 encoded with flag 0
        // before the owner sets it through the server.
        String password = Base64Utils.encodeToString(RSAUtils.encrypt(RSAUtils.publicKey, "9527".getBytes()), 0);
        assertEquals(200, as(owner, "room/setPassword", "roomId", owner.getString("roomId"), "password", password).getIntValue("code"));
        signIn("13800009121", true);
        HomeActivity home = open(Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra(ActivityUtil.BUNDLE_KEY_PAGE, 1)));
        RoomFragment rooms = fragment(home.getSupportFragmentManager(), RoomFragment.class);
        ViewPager pages = rooms.getView().findViewById(R.id.viewpager);
        // The room fragment's pager must have both pages before page 1, the room list, can be
        // chosen.
        await(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
        pages.setCurrentItem(1);
        RecyclerView list = fragment(rooms.getChildFragmentManager(), RoomListFragment.class).getView().findViewById(R.id.rv);
        await(() -> list.findViewHolderForAdapterPosition(1) != null);
        // row 0 is the banners
        RoomListAdapter.RoomViewHolder row = (RoomListAdapter.RoomViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("带锁房间", row.title.getText().toString());
        row.itemView.performClick();

        View ask = dialogView(home, CommonInputDialog.TAG);
        ((EditText) ask.findViewById(R.id.et_input_dialog_content)).setText("1234");
        ask.findViewById(R.id.tv_input_dialog_ok_button).performClick();
        await(() -> "房间密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password gives its toast and starts no activity.
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
        // asked again (the list's tap shows the dialog when the app's own second asking lost the race with the first's closing)
        row.itemView.performClick();
        View again = dialogView(home, CommonInputDialog.TAG);
        ((EditText) again.findViewById(R.id.et_input_dialog_content)).setText("9527");
        again.findViewById(R.id.tv_input_dialog_ok_button).performClick();
        // The right password starts the room screen. The lock icon there shows the room is locked.
        NewVoiceRoomActivity room = openStarted(home, NewVoiceRoomActivity.class);
        await(() -> "带锁房间".equals(text(room, R.id.tv_room_title)));
        assertEquals(View.VISIBLE, room.findViewById(R.id.iv_room_lock_state).getVisibility());
    }

    @Test
    public void takeASeatMuteAndUnmuteMyMicThenLeaveTheSeat() {
        JSONObject owner = ownerInRoom("13800009132", "麦位房");
        JSONObject me = signIn("13800009131", true);
        String myNick = me.getJSONObject("user").getString("nick");
        NewVoiceRoomActivity room = enterRoom(open(Robolectric.buildActivity(HomeActivity.class)), owner.getString("roomId"));
        awaitInChatRoom(owner, owner.getString("roomId"), me);
        RecyclerView seats = room.findViewById(R.id.voice_room_seat_list);
        // The mic control is disabled until the user holds a seat.
        await(() -> seats.getChildCount() == 8);
        assertEquals(R.drawable.icon_voice_room_mic_control_disabled, drawable(room, R.id.iv_button_my_mic_control));

        // View child 2 is adapter position 2, which seatNick reads as seat 3.
        seats.getChildAt(2).performClick();
        await(() -> myNick.equals(seatNick(seats, 3))
                && drawable(room, R.id.iv_button_my_mic_control) == R.drawable.icon_voice_room_mic_status_open);
        // Taking a seat opens the mic both on the icon and in AgoraChannelCore.
        assertTrue(AgoraChannelCore.INSTANCE.isMicOpen());
        room.findViewById(R.id.iv_button_my_mic_control).performClick();
        await(() -> drawable(room, R.id.iv_button_my_mic_control) == R.drawable.icon_voice_room_mic_status_close);
        // Muting shows the closed icon and sets the recording signal volume to zero. Tapping again
        // reopens the mic.
        assertEquals(0, AgoraChannelCore.INSTANCE.getRecordingSignalVolume());
        room.findViewById(R.id.iv_button_my_mic_control).performClick();
        await(() -> drawable(room, R.id.iv_button_my_mic_control) == R.drawable.icon_voice_room_mic_status_open);

        seats.getChildAt(2).performClick();
        // Tapping one's own seat opens the self-management dialog, whose leave-seat action frees
        // seat 3.
        tappable(dialogView(room, "UserSelfManagerDialog"), "下座").performClick();
        await(() -> seatNick(seats, 3).isEmpty()
                && drawable(room, R.id.iv_button_my_mic_control) == R.drawable.icon_voice_room_mic_control_disabled);
        // Leaving the seat closes the mic in AgoraChannelCore and disables the control again.
        assertFalse(AgoraChannelCore.INSTANCE.isMicOpen());
        String heard = String.join("\n", received(owner));
        // The owner must have received the takeSeat and leaveSeat messages for seat 3. They are
        // matched as exact JSON substrings, so the field order counts.
        assertTrue(heard, heard.contains("\"index\":3,\"aperture\":0,\"decoration\":\"\",\"action\":\"takeSeat\""));
        assertTrue(heard, heard.contains("{\"action\":\"leaveSeat\",\"index\":3,\"uid\":" + me.getJSONObject("user").getString("uid") + "}"));
    }

    @Test
    public void roomChatReachesTheOtherMemberAndBack() {
        JSONObject owner = ownerInRoom("13800009142", "聊天房");
        JSONObject me = signIn("13800009141", true);
        NewVoiceRoomActivity room = enterRoom(open(Robolectric.buildActivity(HomeActivity.class)), owner.getString("roomId"));
        awaitInChatRoom(owner, owner.getString("roomId"), me);
        // the bundled sensitive words are read a few seconds after the start
        await(() -> SimpleKWSeekerProcessor.newInstance().getDefaultSeeker() != null);
        room.findViewById(R.id.tv_button_send_text).performClick();
        android.app.Dialog input = ShadowDialog.getLatestDialog();
        EditText words = input.findViewById(R.id.et_voice_room_text);
        // Text holding a sensitive word is refused with its toast, and the dialog stays open for
        // the next try.
        words.setText("一起去赌博吧");
        input.findViewById(R.id.button_voice_room_text_sent).performClick();
        await(() -> "发送文本中有违规文案，发送失败".equals(ShadowToast.getTextOfLatestToast()));
        words.setText("大家好");
        input.findViewById(R.id.button_voice_room_text_sent).performClick();

        SimpleChatAdapter chat = (SimpleChatAdapter) ((RecyclerView) room.findViewById(R.id.voice_room_chat)).getAdapter();
        // Type 1 messages are the chat lines. The sent line shows on the sender's own screen.
        await(() -> chat.getMessages().stream().anyMatch(m -> m.type == 1 && m.text.contains("大家好")));
        // A successful send closes the input dialog.
        assertFalse(input.isShowing());
        String heard = String.join("\n", received(owner));
        // The owner got a text message with the clean line and never the refused one.
        assertTrue(heard, heard.contains("RC:TxtMsg") && heard.contains("大家好") && !heard.contains("赌博"));

        // The owner's reply is a text message encoded with the owner's uid and a display name. It
        // is sent through the chat room server call, and the screen shows it under that name.
        TextMessage hello = TextMessage.obtain("{\"content\":\"欢迎你\"}");
        hello.setUserInfo(new UserInfo(owner.getJSONObject("user").getString("uid"), "房主", android.net.Uri.EMPTY));
        assertEquals(200, im(owner, "chatroom/send", "chatRoomId", owner.getString("roomId"), "objectName", "RC:TxtMsg",
                "content", new String(hello.encode(), java.nio.charset.StandardCharsets.UTF_8)).getIntValue("code"));
        await(() -> chat.getMessages().stream().anyMatch(m -> m.type == 1 && "房主".equals(m.nickname) && m.text.contains("欢迎你")));
    }

    @Test
    public void sendAGiftPaidWithMyDiamonds() {
        JSONObject owner = ownerInRoom("13800009152", "送礼房");
        JSONObject me = signIn("13800009151", true);
        // One paid purchase gives sixty diamonds, counting both charged and free balance.
        WalletSupport.buyPaid(1);
        assertEquals(60, diamonds());
        NewVoiceRoomActivity room = enterRoom(open(Robolectric.buildActivity(HomeActivity.class)), owner.getString("roomId"));
        awaitInChatRoom(owner, owner.getString("roomId"), me);

        View sendView = giftPage(room, "玫瑰");
        sendView.findViewById(R.id.tv_gift_send_button).performClick();
        // The marquee's current view is read once, and the wait checks that view's text.
        TextView marquee = (TextView) ((TextSwitcher) room.findViewById(R.id.ts_gift_broadcast_marquee)).getCurrentView();
        String line = me.getJSONObject("user").getString("nick") + " 送给 " + owner.getJSONObject("user").getString("nick") + " 玫瑰x1";
        await(() -> line.equals(marquee.getText().toString()));
        // The rose cost exactly one diamond: sixty before, fifty-nine after.
        assertEquals(59, diamonds());
        assertTrue(String.join("\n", received(owner)).contains("VA:RoomGift"));

        giftPage(room, "城堡").findViewById(R.id.tv_gift_send_button).performClick();
        // The castle costs more than the fifty-nine left. It is refused with the top-up toast, and
        // the balance stays the same.
        await(() -> "钻石余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(59, diamonds());
    }

    @Test
    public void theRoomsActivityBannerOpensItsPage() {
        JSONObject owner = ownerInRoom("13800009192", "活动房");
        signIn("13800009191", true);
        NewVoiceRoomActivity room = enterRoom(open(Robolectric.buildActivity(HomeActivity.class)), owner.getString("roomId"));
        // The activity component shows only once the room's activity data has loaded.
        await(() -> room.findViewById(R.id.cl_room_act_component).getVisibility() == View.VISIBLE);
        ConvenientBanner<?> banner = room.findViewById(R.id.room_act_vp);
        banner.getViewPager().getChildAt(0).performClick();
        Intent page = shadowOf(room).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The banner page opens WebViewActivity with the page URL on the test server's port.
        assertEquals("http://127.0.0.1:" + AppTestSupport.server().port() + "/page/activity.html", page.getStringExtra("url"));
    }

    /**
     * The index is the 1-based seat number and the adapter position is one less. For example,
     * seatNick(seats, 3) reads position 2. The holder must already be laid out.
     */
    private static String seatNick(RecyclerView seats, int index) {
        RecyclerView.ViewHolder seat = seats.findViewHolderForAdapterPosition(index - 1);
        return ((TextView) seat.itemView.findViewById(R.id.tv_seat_user_nick)).getText().toString();
    }

    private static int diamonds() {
        // The total is the charged balance plus the free balance from myMoney. For example, sixty
        // and zero give sixty.
        JSONObject balance = call(UserService::myMoney).getJSONObject("data").getJSONObject("balance");
        return balance.getIntValue("chargeBalance") + balance.getIntValue("freeBalance");
    }

    /** The owner's card, its gift button, the gift: the gift page's send view. */
    private static View giftPage(NewVoiceRoomActivity room, String gift) {
        room.findViewById(R.id.iv_voice_room_ow_logo).performClick();
        View card = dialogView(room, "BasicUserInfoCard");
        // The card's nick must have loaded before the gift button is tapped.
        await(() -> ((TextView) card.findViewById(R.id.tv_user_info_nick)).getText().length() > 0);
        card.findViewById(R.id.tv_send_gift_button).performClick();
        View page = dialogView(room, BasicGiftPageDialog.TAG);
        // The gift list loads later than the page, so the wait holds until a view with the gift's
        // name appears.
        await(() -> withText(page.findViewById(R.id.normal_gift_list), gift) != null);
        tappable(page.findViewById(R.id.normal_gift_list), gift).performClick();
        View send = page.findViewById(R.id.gift_send_view);
        // Choosing a gift must show the send view, which the caller then uses to send.
        assertEquals(View.VISIBLE, send.getVisibility());
        return send;
    }

    /**
     * Returns the first fragment of the given type in this manager's own list, and fails with an
     * AssertionError if there is none. Nested fragments need their parent's child manager, as the
     * locked-room test does.
     */
    private static <T extends android.support.v4.app.Fragment> T fragment(android.support.v4.app.FragmentManager fm, Class<T> type) {
        for (android.support.v4.app.Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
