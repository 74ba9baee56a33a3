/*
 * Part of the stand-in for the app's REST server (see StubServer): the IM service's chat rooms (the
 * part of RongCloud that the voice rooms ride on; the IM client stand-in, stubs/android/io/rong,
 * reaches it at the address its token names, see Store.imToken). A chat room is a set of members;
 * what one member sends reaches every other member, and what this server publishes in a room (the
 * voice room's notifications: "voiceRoomCmd" commands, gift broadcasts) reaches every member. A
 * member's client fetches what reached it with im/poll, along with what this server sent to its user
 * alone (see toUser). Messages are kept as they travel: object name (the body's MessageTag value) and
 * the body's encoded JSON text.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class ImApi {

    private final Store store;

    ImApi(Store store) {
        this.store = store;
    }

    /** the IM client is known by its token (form field "token"), not by the app's login */
    void register(StubServer.Routes routes) {
        routes.open("im/chatroom/join", (r, now) -> member(r, uid -> {
            String room = r.text("chatRoomId");
            if (room.isEmpty()) {
                return Http.fail(400, "chatRoomId is empty");
            }
            store.chatRooms.computeIfAbsent(room, k -> new LinkedHashSet<>()).add(uid);
            return Http.ok();
        }));
        routes.open("im/chatroom/quit", (r, now) -> member(r, uid -> {
            quit(store, r.text("chatRoomId"), uid);
            return Http.ok();
        }));
        routes.open("im/chatroom/send", (r, now) -> member(r, uid -> {
            String room = r.text("chatRoomId");
            Set<Long> members = store.chatRooms.get(room);
            if (members == null || !members.contains(uid)) {
                return Http.fail(403, "not in the chat room");
            }
            String objectName = r.text("objectName");
            if (objectName.isEmpty()) {
                return Http.fail(400, "objectName is empty");
            }
            JSONObject sent = deliver(store, room, uid, objectName, r.str("content", ""), false, now);
            JSONObject data = Http.obj();
            data.put("sentTime", sent.getLongValue("sentTime"));
            return Http.ok(data);
        }));
        // who is in a chat room (RongCloud's chat room member query)
        routes.open("im/chatroom/members", (r, now) -> member(r, uid -> {
            Set<Long> members = store.chatRooms.get(r.text("chatRoomId"));
            JSONArray list = new JSONArray();
            if (members != null) {
                for (long m : members) {
                    list.add(String.valueOf(m));
                }
            }
            JSONObject data = Http.obj();
            data.put("members", list);
            return Http.ok(data);
        }));
        routes.open("im/poll", (r, now) -> member(r, uid -> {
            List<JSONObject> box = store.imInbox.remove(uid);
            JSONObject data = Http.obj();
            data.put("messages", box == null ? new JSONArray() : new JSONArray(new ArrayList<>(box)));
            return Http.ok(data);
        }));
    }

    interface MemberAction {
        Object run(long uid) throws Exception;
    }

    private Object member(Http.Request r, MemberAction action) throws Exception {
        Long uid = store.imTokens.get(r.text("token"));
        if (uid == null) {
            return Http.fail(401, "IM token incorrect");
        }
        return action.run(uid);
    }

    /** the member leaves the chat room; what reached it there and was not fetched goes with it */
    static void quit(Store store, String room, long uid) {
        Set<Long> members = store.chatRooms.get(room);
        if (members != null && members.remove(uid) && members.isEmpty()) {
            store.chatRooms.remove(room);
        }
        List<JSONObject> box = store.imInbox.get(uid);
        if (box != null) {
            box.removeIf(m -> "CHATROOM".equals(m.getString("conversationType")) && room.equals(m.getString("targetId")));
        }
    }

    /** puts the message in the inbox of the room's members (the sender's too when toSender) */
    private static JSONObject deliver(Store store, String room, long fromUid, String objectName, String content,
                                      boolean toSender, long now) {
        JSONObject m = message("CHATROOM", room, fromUid, objectName, content, now);
        Set<Long> members = store.chatRooms.get(room);
        if (members != null) {
            for (long member : members) {
                if (toSender || member != fromUid) {
                    store.imInbox.computeIfAbsent(member, k -> new ArrayList<>()).add(m);
                }
            }
        }
        return m;
    }

    /** this server's message to everybody in the voice room's chat room, sent in the name of fromUid */
    static void publish(Store store, long roomId, long fromUid, String objectName, JSONObject body, long now) {
        deliver(store, String.valueOf(roomId), fromUid, objectName, body.toJSONString(), true, now);
    }

    /**
     * this server's message to one user, sent in the name of fromUid (the user's private conversation
     * with fromUid); it waits here until the user's client fetches it
     */
    static void toUser(Store store, long toUid, long fromUid, String objectName, JSONObject body, long now) {
        JSONObject m = message("PRIVATE", String.valueOf(fromUid), fromUid, objectName, body.toJSONString(), now);
        store.imInbox.computeIfAbsent(toUid, k -> new ArrayList<>()).add(m);
    }

    /** a message as it travels: its conversation, sender, object name and encoded body */
    private static JSONObject message(String conversationType, String targetId, long fromUid, String objectName,
                                      String content, long now) {
        JSONObject m = Http.obj();
        m.put("conversationType", conversationType);
        m.put("targetId", targetId);
        m.put("senderUserId", String.valueOf(fromUid));
        m.put("objectName", objectName);
        m.put("content", content);
        m.put("sentTime", now);
        return m;
    }

    /** a voice room notification: CommandMessage "voiceRoomCmd" whose data is the Base64 of the JSON */
    static void roomCmd(Store store, long roomId, long fromUid, JSONObject cmd, long now) {
        JSONObject body = Http.obj();
        body.put("name", "voiceRoomCmd");
        body.put("data", Base64.getEncoder().encodeToString(cmd.toJSONString().getBytes(StandardCharsets.UTF_8)));
        publish(store, roomId, fromUid, "RC:CmdMsg", body, now);
    }

    static JSONObject cmd(String action) {
        JSONObject o = Http.obj();
        o.put("action", action);
        return o;
    }
}
