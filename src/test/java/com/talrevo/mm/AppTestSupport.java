package com.talrevo.mm;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.talrevo.mm.app.UserInfoManager;
import com.talrevo.mm.bean.User;
import com.talrevo.mm.remote.AuthService;
import com.talrevo.mm.remote.RestJWTAuthInterceptor;
import com.talrevo.mm.remote.RestRequestCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.StubServer;

/**
 * Shared by the tests: the server stand-in on this machine (one for the run; the app's test
 * environment points at it), waiting for the app's asynchronous answers, and a signed-in user.
 */
public final class AppTestSupport {

    private static StubServer server;

    private AppTestSupport() {
    }

    /** The server stand-in; started on a free port before the app's first request. */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("mm.server.port", String.valueOf(server.port()));
        }
        return server;
    }

    /** Runs the main looper (where replies are delivered) until {@code done} holds, for at most 10 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps the view as a user does and lets the main looper run what the tap posted (toasts, dialogs). */
    public static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Gives FileDownloader's downloader service (the app binds FileDownloadService.SeparateProcessService)
     * to this test's app, as Android would bind it: Robolectric does not start bound services. Its
     * downloads report to the app on the main looper with short delays: let the clock run while waiting.
     */
    public static void bindDownloaderService() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // the service's side and the app's side share one JVM here, where a new service would take
            // over the app's side's receiver of download news: it is given back
            Field receiver = MessageSnapshotFlow.class.getDeclaredField("receiver");
            Field pool = MessageSnapshotFlow.class.getDeclaredField("flowThreadPool");
            receiver.setAccessible(true);
            pool.setAccessible(true);
            Object appSide = receiver.get(MessageSnapshotFlow.getImpl());
            Object appSidePool = pool.get(MessageSnapshotFlow.getImpl());
            FileDownloadService.SeparateProcessService service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
            if (appSide != null) {
                receiver.set(MessageSnapshotFlow.getImpl(), appSide);
                pool.set(MessageSnapshotFlow.getImpl(), appSidePool);
            }
            Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Nobody signed in, no kept token (the state of a fresh install). */
    public static void signOut() {
        server();
        // ButterKnife re-enables taps by a runnable posted to the main looper, which Robolectric drops
        // at the end of a test: taps of the next test would be ignored
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
            // EventBus hands events for the main thread over with one message to the main looper and
            // sends no other while that one is out: a message dropped at the end of a test would hold
            // back every such event of the tests after it. Then forget that test's events and the message.
            Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
            poster.setAccessible(true);
            Handler main = (Handler) poster.get(EventBus.getDefault());
            Field active = main.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            synchronized (main) {
                if (active.getBoolean(main) && !main.hasMessages(0)) {
                    Field queue = main.getClass().getDeclaredField("queue");
                    queue.setAccessible(true);
                    Method poll = queue.getType().getDeclaredMethod("poll");
                    poll.setAccessible(true);
                    while (poll.invoke(queue.get(main)) != null) {
                        // an event of the test before
                    }
                    active.setBoolean(main, false);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        UserInfoManager.getInstance().setUser(null);
        RestJWTAuthInterceptor.JWT = "";
        RestJWTAuthInterceptor.REFRESH_TOKEN = "";
        RestJWTAuthInterceptor.EXPIRE_TIME = 0L;
    }

    /** Signs {@code mobile} in with an SMS code through AuthService, as the login screen does; returns the reply's data. */
    public static JSONObject signIn(String mobile) {
        signOut();
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        AuthService.sendLoginCode(mobile, callback(reply));
        await(() -> reply.get() != null);
        reply.set(null);
        AuthService.verifyCode(mobile, server.lastSmsCode(mobile), callback(reply));
        await(() -> reply.get() != null);
        if (reply.get().getIntValue("code") != 200) {
            throw new AssertionError("sign-in refused: " + reply.get());
        }
        JSONObject data = reply.get().getJSONObject("data");
        UserInfoManager.getInstance().setUser(data.getObject("user", User.class));
        return data;
    }

    /** A callback that keeps the reply (an empty object on failure). */
    public static RestRequestCallback callback(AtomicReference<JSONObject> reply) {
        return new RestRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                reply.set(response);
            }

            @Override
            public void onFailure(IOException e) {
                reply.set(new JSONObject());
            }
        };
    }

    /** Sends one request through an app service and waits for its reply. */
    public static JSONObject call(Consumer<RestRequestCallback> request) {
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        request.accept(callback(reply));
        await(() -> reply.get() != null);
        return reply.get();
    }

    /** Binds {@code mobile} as the signed-in user's security phone and runs the app's post-sign-in set-up. */
    public static void bindSecPhone(String mobile) {
        call(cb -> AuthService.sendNumberCode(mobile, cb));
        String code = server().lastSmsCode(mobile);
        if (call(cb -> AuthService.verifyNumber(mobile, code, cb)).getIntValue("code") != 200) {
            throw new AssertionError("security phone refused: " + mobile);
        }
        UserInfoManager.getInstance().initInfo();
        await(() -> UserInfoManager.getInstance().isHasBindSecPhone());
    }

    /** The first text view under {@code root} showing {@code text}, or null. */
    public static TextView withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view showing {@code text}, walked up to the first that takes taps. */
    public static View tappable(View root, String text) {
        View v = withText(root, text);
        while (v != null && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        if (v == null) {
            throw new AssertionError("nothing to tap for " + text);
        }
        return v;
    }

    /** What the text view {@code id} under {@code root} shows. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** What the text view {@code id} of the screen shows. */
    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }
}
