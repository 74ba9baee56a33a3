package com.talrevo.mm;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.app.UserInfoManager;
import com.talrevo.mm.bean.User;
import com.talrevo.mm.remote.AuthService;
import com.talrevo.mm.remote.RestJWTAuthInterceptor;
import com.talrevo.mm.remote.RestRequestCallback;

import org.robolectric.shadows.ShadowLooper;

import butterknife.internal.DebouncingOnClickListener;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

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
        long end = System.currentTimeMillis() + 10_000;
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

    /** Nobody signed in, no kept token (the state of a fresh install). */
    public static void signOut() {
        server();
        // ButterKnife re-enables taps by a runnable posted to the main looper, which Robolectric drops
        // at the end of a test: taps of the next test would be ignored
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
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
}
