package com.talrevo.mm.roommanage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.HomeActivity;
import com.talrevo.mm.app.UserInfoManager;
import com.talrevo.mm.core.room.VoiceRoomCore;
import com.talrevo.mm.remote.AuthService;
import com.talrevo.mm.remote.RestRequestCallback;
import com.talrevo.mm.remote.RoomService;
import com.talrevo.mm.util.ActivityUtil;
import com.talrevo.mm.voiceroom.NewVoiceRoomActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import io.rong.imkit.RongIM;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The room management tests' common steps: the app's user in a room, other users' REST and IM calls, screens. */
final class Rooms {

    private static final List<ActivityController<?>> screens = new ArrayList<>();
    /** the app's user (signIn) */
    private static JSONObject me;

    private Rooms() {
    }

    /** Waits for the app while time goes by (the room's views post their work for later). */
    static void await(BooleanSupplier done) {
        AppTestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    static JSONObject call(Consumer<RestRequestCallback> request) {
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        request.accept(AppTestSupport.callback(reply));
        AppTestSupport.await(() -> reply.get() != null);
        return reply.get();
    }

    /** The app's user, signed in with a bound security phone, IM connected, the microphone allowed. */
    static JSONObject signIn(String mobile) {
        JSONObject data = AppTestSupport.signIn(mobile);
        call(cb -> AuthService.sendNumberCode(mobile, cb));
        String code = AppTestSupport.server().lastSmsCode(mobile);
        assertEquals(200, call(cb -> AuthService.verifyNumber(mobile, code, cb)).getIntValue("code"));
        UserInfoManager.getInstance().initInfo();
        AppTestSupport.await(() -> UserInfoManager.getInstance().isHasBindSecPhone());
        RongIM.connect(data.getString("rongToken"), null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        me = data;
        return data;
    }

    /** Another user's app: a REST request with that user's login. */
    static JSONObject as(JSONObject who, String path, String... form) {
        return post("http://127.0.0.1:" + AppTestSupport.server().port() + "/" + path, who.getString("token"), null, form);
    }

    /** Another user's IM client: a request to the IM service its token names. */
    static JSONObject im(JSONObject who, String path, String... form) {
        String token = who.getString("rongToken");
        return post(token.substring(token.indexOf(';') + 1) + path, null, token, form);
    }

    private static JSONObject post(String url, String jwt, String imToken, String... form) {
        FormBody.Builder body = new FormBody.Builder();
        if (imToken != null) {
            body.add("token", imToken);
        }
        for (int i = 0; i + 1 < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        if (jwt != null) {
            request.header("Authorization", "Bearer " + jwt);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return JSONObject.parseObject(response.body().string());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Another user buys diamonds (product 1: 60, 4: 1980), paid through a pay channel that confirms it. */
    static void buyDiamonds(JSONObject who, int product) {
        AppTestSupport.server().setPayChannel(new stubserver.PayChannel() {
            @Override
            public void open(String orderNo, String payChannel, int amountRmb) {
            }

            @Override
            public boolean paid(String orderNo) {
                return true;
            }
        });
        try {
            assertEquals(200, as(who, "recharge/genProductOrder", "productId", String.valueOf(product), "payChannel", "alipay").getIntValue("code"));
            as(who, "user/myMoney");
        } finally {
            AppTestSupport.server().setPayChannel(null);
        }
    }

    static String uid(JSONObject who) {
        return who.getJSONObject("user").getString("uid");
    }

    static String nick(JSONObject who) {
        return who.getJSONObject("user").getString("nick");
    }

    /** Another user comes into the room (and its chat room) and, at seat > 0, sits down. */
    static void comeIn(JSONObject who, String roomId, int seat) {
        assertEquals(200, as(who, "room/enterVoiceRoom", "roomId", roomId, "password", "d41d8cd98f00b204e9800998ecf8427e").getIntValue("code"));
        assertEquals(200, im(who, "chatroom/join", "chatRoomId", roomId).getIntValue("code"));
        if (seat > 0) {
            assertEquals(200, as(who, "room/takeSeat", "roomId", roomId, "index", String.valueOf(seat)).getIntValue("code"));
        }
    }

    /** The app's user makes a room and enters it from the home screen, as after creating it; the others come in. */
    static NewVoiceRoomActivity myRoom(String title, JSONObject... seated) {
        String roomId = call(cb -> RoomService.createRoom(title, "欢迎", 1, cb))
                .getJSONObject("data").getJSONObject("room").getString("roomId");
        NewVoiceRoomActivity room = enterRoom(open(Robolectric.buildActivity(HomeActivity.class)), roomId);
        await(() -> title.equals(((TextView) room.findViewById(R.id.tv_room_title)).getText().toString()));
        for (int i = 0; i < seated.length; i++) {
            comeIn(seated[i], roomId, i + 1);
            String name = nick(seated[i]);
            int index = i + 1;
            await(() -> name.equals(seatNick(room, index)));
        }
        return room;
    }

    static NewVoiceRoomActivity enterRoom(Activity from, String roomId) {
        ActivityUtil.gotoNewVoiceRoomActivity(from, roomId, "");
        NewVoiceRoomActivity room = openStarted(from, NewVoiceRoomActivity.class);
        await(() -> VoiceRoomCore.INSTANCE.getCacheRoomInfo() != null && VoiceRoomCore.INSTANCE.getCacheRoomSeatInfo() != null
                && im(me, "chatroom/members", "chatRoomId", roomId).getJSONObject("data").getJSONArray("members").contains(uid(me)));
        return room;
    }

    static RecyclerView seats(Activity room) {
        return room.findViewById(R.id.voice_room_seat_list);
    }

    static String seatNick(Activity room, int index) {
        RecyclerView.ViewHolder seat = seats(room).findViewHolderForAdapterPosition(index - 1);
        return seat == null ? "" : ((TextView) seat.itemView.findViewById(R.id.tv_seat_user_nick)).getText().toString();
    }

    /** The screen, kept to be closed after the test. */
    static <T extends Activity> T open(ActivityController<T> controller) {
        screens.add(controller);
        return controller.setup().get();
    }

    static <T extends Activity> T openStarted(Activity from, Class<T> type) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(Robolectric.buildActivity(type, next));
    }

    /** Leaves the room the app is in and closes the test's screens. */
    static void tearDown() {
        VoiceRoomCore.INSTANCE.leaveRoom(null, 0L);
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        screens.clear();
    }

    /** The view of the dialog fragment the screen shows under the tag. */
    static View dialogView(FragmentActivity screen, String tag) {
        await(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null
                && screen.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return screen.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Taps the view showing the text (or the first around it that takes taps). */
    static void tap(View root, String text) {
        View v = withText(root, text);
        while (v != null && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        if (v == null) {
            throw new AssertionError("nothing to tap for " + text);
        }
        AppTestSupport.click(v);
    }

    static TextView withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Confirms the app's CommonOkCancelDialog on the screen. */
    static void confirm(FragmentActivity screen) {
        AppTestSupport.click(dialogView(screen, "CommonOkCancelDialog").findViewById(R.id.tv_ok_cancel_ok_button));
    }
}
