package com.talrevo.mm.home;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.activity.HomeActivity;
import com.talrevo.mm.remote.RoomService;
import com.talrevo.mm.util.ActivityUtil;
import com.talrevo.mm.voiceroom.NewVoiceRoomActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the home tab tests share: the home screen on a tab, its fragments, a room made by a user. */
final class HomeTabs {

    private HomeTabs() {
    }

    static HomeActivity open(int page) {
        Intent intent = new Intent().putExtra(ActivityUtil.BUNDLE_KEY_PAGE, page);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Waits for the app while frames go by (lists lay out and bind their rows on frames). */
    static void await(BooleanSupplier done) {
        AppTestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.getAsBoolean();
        });
    }

    /** Scrolls the list to its last row (the footer, which asks for the next page). */
    static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        await(() -> true);
    }

    /** Signs the user in and creates the user's room as the create-room screen does; returns its id. */
    static long createRoom(String mobile, String name) {
        AppTestSupport.signIn(mobile);
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        RoomService.createRoom(name, "", 1, AppTestSupport.callback(reply));
        AppTestSupport.await(() -> reply.get() != null);
        assertEquals(reply.get().toJSONString(), 200, reply.get().getIntValue("code"));
        return reply.get().getJSONObject("data").getJSONObject("room").getLongValue("roomId");
    }

    /** The room the app was asked to open (the voice room screen it started). */
    static String askedRoom(HomeActivity home) {
        AtomicReference<Intent> next = new AtomicReference<>();
        await(() -> {
            next.set(shadowOf(home).getNextStartedActivity());
            return next.get() != null;
        });
        assertEquals(NewVoiceRoomActivity.class.getName(), next.get().getComponent().getClassName());
        return next.get().getStringExtra("roomId");
    }
}
