// Small stand-in for RongCloud IM (not the library), written from the project's calls.
package io.rong.imlib;

import io.rong.common.RLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The client's link to the IM service's chat rooms. Chat rooms live with the service (the server
 * stand-in's ImApi), so what one member sends reaches the other members and what the app's server
 * publishes in a room reaches every member. The service's address comes with the token, after a
 * ';' ("&lt;user id&gt;@&lt;secret&gt;;&lt;address&gt;", as RongCloud tokens carry their navigation server);
 * with a token that names none, the client keeps its chat rooms to itself. The app's server also
 * sends the user messages of its own through the service (a private conversation's, see ImApi.toUser).
 * Requests run one at a time on a worker thread; from its creation (the connect) to its close the link
 * asks the service every 100 ms for what reached it and passes each message to its {@link Receiver}.
 */
final class ChatRoomService {
    private static final String TAG = "ChatRoomService";
    private static final long POLL_MS = 100;

    interface Receiver {
        void onServiceMessage(String conversationType, String targetId, String senderUserId, String objectName,
                              byte[] content, long sentTime);
    }

    interface Done {
        /** error null: the service did it */
        void done(RongIMClient.ErrorCode error);
    }

    private final String address;
    private final String token;
    private final Receiver receiver;
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "rong-chatroom");
        t.setDaemon(true);
        return t;
    });
    /** the rooms joined at the service; touched on the worker thread only */
    private final Set<String> rooms = new LinkedHashSet<>();

    private ChatRoomService(String address, String token, Receiver receiver) {
        this.address = address.endsWith("/") ? address : address + "/";
        this.token = token;
        this.receiver = receiver;
        worker.scheduleWithFixedDelay(this::poll, POLL_MS, POLL_MS, TimeUnit.MILLISECONDS);
    }

    /** The link for the token, or null when the token names no service address. */
    static ChatRoomService of(String token, Receiver receiver) {
        int semicolon = token == null ? -1 : token.indexOf(';');
        if (semicolon < 0 || semicolon == token.length() - 1) {
            return null;
        }
        return new ChatRoomService(token.substring(semicolon + 1), token, receiver);
    }

    boolean isFor(String token) {
        return this.token.equals(token);
    }

    void join(String roomId, Done done) {
        worker.execute(() -> {
            RongIMClient.ErrorCode error = call("chatroom/join", "chatRoomId", roomId);
            if (error == null) {
                rooms.add(roomId);
            }
            done.done(error);
        });
    }

    void quit(String roomId) {
        worker.execute(() -> {
            rooms.remove(roomId);
            call("chatroom/quit", "chatRoomId", roomId);
        });
    }

    void send(String roomId, String objectName, byte[] content, Done done) {
        worker.execute(() -> done.done(call("chatroom/send", "chatRoomId", roomId, "objectName", objectName,
                "content", new String(content, StandardCharsets.UTF_8))));
    }

    /** Leaves every chat room at the service and ends the link (its polling too). */
    void close() {
        worker.execute(() -> {
            for (String roomId : rooms) {
                call("chatroom/quit", "chatRoomId", roomId);
            }
            rooms.clear();
            worker.shutdown();
        });
    }

    private void poll() {
        JSONObject reply = request("poll");
        JSONArray messages = reply == null || reply.optInt("code") != 200 ? null
                : reply.optJSONObject("data") == null ? null : reply.optJSONObject("data").optJSONArray("messages");
        if (messages == null) {
            return;
        }
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.optJSONObject(i);
            if (m != null && (!"CHATROOM".equals(m.optString("conversationType")) || rooms.contains(m.optString("targetId")))) {
                receiver.onServiceMessage(m.optString("conversationType"), m.optString("targetId"), m.optString("senderUserId"),
                        m.optString("objectName"), m.optString("content").getBytes(StandardCharsets.UTF_8),
                        m.optLong("sentTime"));
            }
        }
    }

    private RongIMClient.ErrorCode call(String path, String... params) {
        JSONObject reply = request(path, params);
        if (reply == null) {
            return RongIMClient.ErrorCode.NOT_CONNECTED;
        }
        switch (reply.optInt("code")) {
            case 200:
                return null;
            case 401:
                return RongIMClient.ErrorCode.NOT_CONNECTED;
            case 403:
                return RongIMClient.ErrorCode.NOT_IN_CHATROOM;
            default:
                return RongIMClient.ErrorCode.PARAMETER_ERROR;
        }
    }

    /** POSTs the form (token first) to the service; the JSON reply, or null when the service cannot be reached. */
    private JSONObject request(String path, String... params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder("token=").append(URLEncoder.encode(token, "UTF-8"));
            for (int i = 0; i + 1 < params.length; i += 2) {
                form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(address + path).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            if (connection.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            RLog.e(TAG, path + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
