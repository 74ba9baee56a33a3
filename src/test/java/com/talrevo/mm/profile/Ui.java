package com.talrevo.mm.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.remote.RoomService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

/** What the profile tests share: screens they open (closed after each test), rows, toasts, setup requests. */
final class Ui {

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private Ui() {
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** Closes the screens a test opened, so their presenters stop listening for events. */
    static void closeAll() {
        for (ActivityController<?> c : OPENED) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        OPENED.clear();
    }

    static long signIn(String mobile) {
        return AppTestSupport.signIn(mobile).getJSONObject("user").getLongValue("uid");
    }

    /** A request of the signed-in user through the app's RoomService, to set up state; must succeed. */
    static JSONObject request(String path) {
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        RoomService.request(path, AppTestSupport.callback(reply));
        AppTestSupport.await(() -> reply.get() != null);
        assertEquals(reply.get().toJSONString(), 200, reply.get().getIntValue("code"));
        return reply.get();
    }

    static void awaitToast(String text) {
        AppTestSupport.await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** The label of a tab made by TabFactory (the profile's control row). */
    static String label(View tab) {
        return ((TextView) tab.findViewById(R.id.tab_label)).getText().toString();
    }

    /** Lays the list out and returns the row at {@code position}. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Clicks the view showing {@code text}, or the nearest clickable view holding it (a menu row). */
    static void click(View root, String text) {
        View v = AppTestSupport.withText(root, text);
        if (v == null) {
            throw new AssertionError("nothing shows " + text);
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
