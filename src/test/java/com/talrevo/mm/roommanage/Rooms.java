package com.talrevo.mm.roommanage;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.HomeActivity;
import com.talrevo.mm.core.room.VoiceRoomCore;
import com.talrevo.mm.remote.RoomService;
import com.talrevo.mm.wallet.WalletSupport;
import com.talrevo.mm.room.RoomTests;
import com.talrevo.mm.voiceroom.NewVoiceRoomActivity;

import org.robolectric.Robolectric;

import static com.talrevo.mm.AppTestSupport.call;
import static com.talrevo.mm.room.RoomTests.*;
import static org.junit.Assert.assertEquals;

/** What the room management tests add to the voice room tests' steps (RoomTests). */
final class Rooms {

    /** the app's user (signIn) */
    private static JSONObject me;

    private Rooms() {
    }

    /** The app's user, signed in with a bound security phone, IM connected, the microphone allowed. */
    static JSONObject signIn(String mobile) {
        me = RoomTests.signIn(mobile, true);
        return me;
    }

    static String uid(JSONObject who) {
        return who.getJSONObject("user").getString("uid");
    }

    static String nick(JSONObject who) {
        return who.getJSONObject("user").getString("nick");
    }

    /** Another user buys diamonds (product 1: 60, 2: 300, 4: 1980), paid through a pay channel that confirms it. */
    static void buyDiamonds(JSONObject who, int product) {
        AppTestSupport.server().setPayChannel(new WalletSupport.TestPayChannel(true));
        try {
            assertEquals(200, as(who, "recharge/genProductOrder", "productId", String.valueOf(product), "payChannel", "alipay").getIntValue("code"));
            as(who, "user/myMoney");
        } finally {
            AppTestSupport.server().setPayChannel(null);
        }
    }

    /** Another user comes into the room (and its chat room) and, at seat > 0, sits down. */
    static void comeIn(JSONObject who, String roomId, int seat) {
        assertEquals(200, as(who, "room/enterVoiceRoom", "roomId", roomId, "password", NO_PASSWORD).getIntValue("code"));
        assertEquals(200, im(who, "chatroom/join", "chatRoomId", roomId).getIntValue("code"));
        if (seat > 0) {
            assertEquals(200, as(who, "room/takeSeat", "roomId", roomId, "index", String.valueOf(seat)).getIntValue("code"));
        }
    }

    /** Enters the room from the screen and waits until the app hears the room's chat room. */
    static NewVoiceRoomActivity enter(Activity from, String roomId) {
        NewVoiceRoomActivity room = enterRoom(from, roomId);
        await(() -> VoiceRoomCore.INSTANCE.getCacheRoomSeatInfo() != null
                && im(me, "chatroom/members", "chatRoomId", roomId).getJSONObject("data").getJSONArray("members").contains(uid(me)));
        return room;
    }

    /** The app's user makes a room and enters it from the home screen; the others come in and sit down. */
    static NewVoiceRoomActivity myRoom(String title, JSONObject... seated) {
        String roomId = call(cb -> RoomService.createRoom(title, "欢迎", 1, cb))
                .getJSONObject("data").getJSONObject("room").getString("roomId");
        NewVoiceRoomActivity room = enter(open(Robolectric.buildActivity(HomeActivity.class)), roomId);
        for (int i = 0; i < seated.length; i++) {
            comeIn(seated[i], roomId, i + 1);
            String name = nick(seated[i]);
            int index = i + 1;
            await(() -> name.equals(seatNick(room, index)));
        }
        return room;
    }

    static RecyclerView seats(Activity room) {
        return room.findViewById(R.id.voice_room_seat_list);
    }

    static String seatNick(Activity room, int index) {
        RecyclerView.ViewHolder seat = seats(room).findViewHolderForAdapterPosition(index - 1);
        return seat == null ? "" : ((TextView) seat.itemView.findViewById(R.id.tv_seat_user_nick)).getText().toString();
    }

    /** Taps the view showing the text (or the first around it that takes taps). */
    static void tap(View root, String text) {
        AppTestSupport.click(AppTestSupport.tappable(root, text));
    }

    /** Confirms the app's CommonOkCancelDialog on the screen. */
    static void confirm(FragmentActivity screen) {
        AppTestSupport.click(dialogView(screen, "CommonOkCancelDialog").findViewById(R.id.tv_ok_cancel_ok_button));
    }
}
