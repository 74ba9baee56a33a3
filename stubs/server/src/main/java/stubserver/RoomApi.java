/*
 * Part of the stand-in for the app's REST server (see StubServer): voice rooms. The home room
 * lists, creating and editing my room, entering and leaving, the seats (owner at 0, guests at 1..8)
 * with their rights, room password, theme and mic decorations, public-chat locks, managers and PK.
 * What changes in a room (entering and leaving, seats taken, left, pulled, muted, blocked, kicks,
 * chat locks, room info, theme, decorations, mic expressions, managers, PK start and end) is
 * published in the room's IM chat room as "voiceRoomCmd" commands (ImApi.roomCmd), as the app's
 * VoiceRoomCore reads them. A PK ends on a timer at its time, under the server's lock.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class RoomApi {

    /** md5 of "": what the app sends as the password of a room without one */
    static final String EMPTY_PASSWORD_MD5 = md5("");

    private final Store store;
    private final Views views;
    private final Random dice = new Random();
    /** the server's lock, held while a PK's end is run from the timer */
    private final Object lock;
    private final java.util.concurrent.ScheduledExecutorService timer =
            java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "stub-server-pk");
                t.setDaemon(true);
                return t;
            });

    RoomApi(Store store, Views views, Object lock) {
        this.store = store;
        this.views = views;
        this.lock = lock;
    }

    void register(StubServer.Routes routes) {
        routes.open("room/index", this::index);
        routes.open("room/listHotWithBanner", (r, now) -> list(r, now, true));
        routes.open("room/listLatestWithBanner", (r, now) -> list(r, now, false));
        routes.open("room/list", this::plainList);

        routes.user("room/myRoomInfo", this::myRoomInfo);
        routes.user("room/create", this::create);
        routes.user("room/info", this::info);
        routes.user("room/enterVoiceRoom", this::enter);
        routes.user("room/leaveVoiceRoom", this::leave);
        routes.user("room/sendEntryNotify", (r, now) -> withRoom(r, now, room -> Http.ok()));
        routes.user("room/count", this::count);
        routes.user("room/members", this::members);
        routes.user("room/vactors", this::members);

        routes.user("room/seatInfo", this::seatInfo);
        routes.user("room/takeSeat", this::takeSeat);
        routes.user("room/leaveSeat", this::leaveSeat);
        routes.user("room/seatHeartbeat", this::seatHeartbeat);
        routes.user("room/userMute", this::userMute);
        routes.user("room/blockSeat", this::blockSeat);
        routes.user("room/switchMusic", this::switchMusic);
        routes.user("room/owTakeOffSeat", this::owTakeOffSeat);
        routes.user("room/owTakeOffRoom", this::owTakeOffRoom);
        routes.user("room/owPullSeat", this::owPullSeat);

        routes.user("room/lockRoomChat", this::lockRoomChat);
        routes.user("room/lockRoomUserChat", this::lockRoomUserChat);
        routes.user("room/getRoomUserChatLockTimeInSeconds", this::chatLockTime);
        routes.user("room/setPassword", this::setPassword);
        routes.user("room/setTheme", this::setTheme);
        routes.user("room/setMicIcon", this::setMicIcon);
        routes.user("room/setMicroDecorate", this::setMicroDecorate);
        routes.user("room/playDice", this::playDice);
        routes.user("room/activity/list", this::activities);

        routes.user("room/managerList", this::managerList);
        routes.user("room/setManager", this::setManager);
        routes.user("room/removeManager", this::removeManager);
        routes.user("room/addManagerTime", this::addManagerTime);
        routes.user("room/isManager", this::isManager);

        routes.user("roompk/startPk", this::startPk);
        routes.user("roompk/getCurrentPkInfo", this::currentPk);
        routes.user("roompk/roomPkList", this::pkList);
    }

    interface RoomAction {
        Object run(Store.RoomRec room) throws Exception;
    }

    /** runs the action on the room named by roomId (tidied first), or answers 404 */
    private Object withRoom(Http.Request r, long now, RoomAction action) throws Exception {
        Store.RoomRec room = store.room(r.lng("roomId", 0));
        if (room == null) {
            return Http.fail(404, "房间不存在");
        }
        store.tidyRoom(room, now);
        return action.run(room);
    }

    private Object managing(Http.Request r, long now, RoomAction action) throws Exception {
        return withRoom(r, now, room -> {
            if (!store.canManage(room, r.user.uid, now)) {
                return Http.fail(403, "只有房主或管理员可以操作");
            }
            return action.run(room);
        });
    }

    private Object owning(Http.Request r, long now, RoomAction action) throws Exception {
        return withRoom(r, now, room -> {
            if (room.owUid != r.user.uid) {
                return Http.fail(403, "只有房主可以操作");
            }
            return action.run(room);
        });
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- lists ----

    /** bean/room/RoomTabBean: {list: [SecondTabBean]}; each tab's fragment then asks its own list */
    private Object index(Http.Request r, long now) {
        JSONArray list = new JSONArray();
        for (Seed.RoomTab tab : Seed.ROOM_TABS) {
            JSONObject o = Http.obj();
            o.put("title", tab.title);
            o.put("style", tab.style);
            o.put("subTabs", new JSONArray());
            o.put("banners", banners());
            list.add(o);
        }
        JSONObject data = Http.obj();
        data.put("list", list);
        return Http.ok(data);
    }

    private JSONArray banners() {
        JSONArray a = new JSONArray();
        for (String[] b : Seed.roomBanners(store.base)) {
            JSONObject o = Http.obj();
            o.put("img", b[0]);
            o.put("link", b[1]);
            a.add(o);
        }
        return a;
    }

    private List<Store.RoomRec> sortedRooms(int catgory, boolean hot, long now) {
        List<Store.RoomRec> rooms = new ArrayList<>();
        for (Store.RoomRec room : store.rooms.values()) {
            store.tidyRoom(room, now);
            if (catgory <= 0 || room.catgory == catgory) {
                rooms.add(room);
            }
        }
        if (hot) {
            rooms.sort(Comparator.comparingInt((Store.RoomRec x) -> x.online.size()).reversed()
                    .thenComparing(Comparator.comparingLong((Store.RoomRec x) -> x.updateTime).reversed()));
        } else {
            rooms.sort(Comparator.comparingLong((Store.RoomRec x) -> x.createTime).reversed());
        }
        return rooms;
    }

    /** {pageData: SecondTabBean}: one sub-tab holding the page of rooms; no sub-tab past the last page */
    private Object list(Http.Request r, long now, boolean hot) {
        int pageNo = r.page();
        List<Store.RoomRec> page = SocialApi.page(sortedRooms(r.num("catgory", 0), hot, now), pageNo,
                SocialApi.PAGE_SIZE);
        JSONArray subTabs = new JSONArray();
        if (!page.isEmpty()) {
            JSONArray rooms = new JSONArray();
            for (Store.RoomRec room : page) {
                rooms.add(views.roomBean(room));
            }
            JSONObject sub = Http.obj();
            sub.put("title", hot ? "热门房间" : "最新房间");
            sub.put("rooms", rooms);
            subTabs.add(sub);
        }
        JSONObject pageData = Http.obj();
        pageData.put("title", hot ? "热门" : "最新");
        pageData.put("style", hot ? 2 : 1);
        pageData.put("subTabs", subTabs);
        pageData.put("banners", pageNo == 1 ? banners() : new JSONArray());
        JSONObject data = Http.obj();
        data.put("pageData", pageData);
        return Http.ok(data);
    }

    private Object plainList(Http.Request r, long now) {
        int pageNo = Math.max(1, r.num("page", 1));
        JSONArray rooms = new JSONArray();
        for (Store.RoomRec room : SocialApi.page(sortedRooms(0, true, now), pageNo, SocialApi.PAGE_SIZE)) {
            rooms.add(views.roomBean(room));
        }
        JSONObject data = Http.obj();
        data.put("rooms", rooms);
        return Http.ok(data);
    }

    // ---- my room ----

    private Object myRoomInfo(Http.Request r, long now) {
        Store.RoomRec room = store.roomOf(r.user.uid);
        JSONObject data = Http.obj();
        data.put("room", room == null ? null : views.roomInfo(room));
        return Http.ok(data);
    }

    /** creates my room, or changes its name and notice when I have one (the app uses it for both) */
    private Object create(Http.Request r, long now) {
        String name = r.text("name");
        String intro = r.text("intro");
        Store.RoomRec room = store.roomOf(r.user.uid);
        if (name.isEmpty() && room != null) {
            name = room.title;
        }
        if (name.isEmpty()) {
            return Http.fail(400, "请输入房间名称");
        }
        if (name.length() > 10) {
            return Http.fail(400, "房间名称最多10个字");
        }
        String bad = SystemApi.sensitiveWordIn(name + " " + intro);
        if (bad != null) {
            return Http.fail(400, "房间信息含有敏感词：" + bad);
        }
        boolean edited = room != null;
        if (room == null) {
            room = new Store.RoomRec();
            room.roomId = store.nextRoomId++;
            room.owUid = r.user.uid;
            room.createTime = now;
            store.rooms.put(room.roomId, room);
        }
        room.title = name;
        room.intro = intro;
        room.catgory = r.num("catgory", room.catgory);
        room.updateTime = now;
        if (edited) {
            JSONObject cmd = ImApi.cmd("updateRoomInfo");
            cmd.put("roomInfo", views.roomInfo(room));
            ImApi.roomCmd(store, room.roomId, r.user.uid, cmd, now);
        }
        JSONObject data = Http.obj();
        data.put("room", views.roomInfo(room));
        return Http.ok(data);
    }

    /** {room: VoiceRoomInfo, chatLockTimeInSeconds: how long I may not chat} */
    private Object info(Http.Request r, long now) throws Exception {
        return withRoom(r, now, room -> {
            JSONObject data = Http.obj();
            data.put("room", views.roomInfo(room));
            data.put("chatLockTimeInSeconds", lockSeconds(room, r.user.uid, now));
            return Http.ok(data);
        });
    }

    private static int lockSeconds(Store.RoomRec room, long uid, long now) {
        Long until = room.chatLockUntil.get(uid);
        return until == null || until <= now ? 0 : (int) ((until - now + 999) / 1000);
    }

    /**
     * Enters a room. A locked room wants the md5 of its password (its owner and managers go in
     * without); a wrong one is answered with code 401, on which the app asks for the password.
     * data.noticeContent is the JSON text the app plays as my entry: nick, notice, mount, nameplate.
     */
    private Object enter(Http.Request r, long now) throws Exception {
        return withRoom(r, now, room -> {
            Store.UserRec u = r.user;
            if (room.passwordMd5 != null && !store.canManage(room, u.uid, now)) {
                String given = r.text("password").toLowerCase();
                if (!given.equals(room.passwordMd5)) {
                    return Http.fail(401, given.isEmpty() || given.equals(EMPTY_PASSWORD_MD5)
                            ? "该房间已上锁，请输入房间密码" : "房间密码错误");
                }
            }
            if (u.inRoomId != 0 && u.inRoomId != room.roomId) {
                Store.RoomRec old = store.room(u.inRoomId);
                if (old != null) {
                    store.leaveRoom(old, u.uid);
                }
            }
            boolean already = room.online.containsKey(u.uid);
            room.online.remove(u.uid);
            room.online.put(u.uid, now);
            u.inRoomId = room.roomId;
            JSONObject notice = Http.obj();
            notice.put("uid", u.uid);
            notice.put("nick", u.nick);
            notice.put("enterNotice", u.nick + " 进入了房间");
            Store.OwnedPrivilege mount = store.inUse(u, 1, now);
            notice.put("mounts", mount == null ? null : views.privilege(mount, now));
            Store.OwnedPrivilege plate = store.inUse(u, 3, now);
            notice.put("admissionNameplate", plate == null ? null : views.privilege(plate, now));
            if (!already) {
                JSONObject entered = ImApi.cmd("enterVoiceRoom");
                entered.putAll(notice);
                ImApi.roomCmd(store, room.roomId, u.uid, entered, now);
                if (u.uid == room.owUid) {
                    JSONObject owEntry = views.seatUser(u, 0, now);
                    owEntry.put("action", "owEntry");
                    ImApi.roomCmd(store, room.roomId, u.uid, owEntry, now);
                }
                countUser(room, u.uid, now);
            }
            JSONObject data = Http.obj();
            data.put("noticeContent", JSON.toJSONString(notice, SerializerFeature.WriteMapNullValue));
            data.put("room", views.roomInfo(room));
            return Http.ok(data);
        });
    }

    private Object leave(Http.Request r, long now) throws Exception {
        return withRoom(r, now, room -> {
            long uid = r.user.uid;
            if (!room.online.containsKey(uid)) {
                return Http.ok();
            }
            int seat = store.seatOf(room, uid);
            store.leaveRoom(room, uid);
            if (seat > 0) {
                leftSeat(room, seat, uid, now);
            }
            JSONObject left = ImApi.cmd("leaveVoiceRoom");
            left.put("uid", String.valueOf(uid));
            ImApi.roomCmd(store, room.roomId, uid, left, now);
            if (uid == room.owUid) {
                ImApi.roomCmd(store, room.roomId, uid, ImApi.cmd("owLeave"), now);
            }
            countUser(room, uid, now);
            return Http.ok();
        });
    }

    /** the room's online count, to everybody in it */
    private void countUser(Store.RoomRec room, long fromUid, long now) {
        JSONObject cmd = ImApi.cmd("countUser");
        cmd.put("count", room.online.size());
        ImApi.roomCmd(store, room.roomId, fromUid, cmd, now);
    }

    private void leftSeat(Store.RoomRec room, int index, long uid, long now) {
        JSONObject cmd = ImApi.cmd("leaveSeat");
        cmd.put("index", index);
        cmd.put("uid", uid);
        ImApi.roomCmd(store, room.roomId, uid, cmd, now);
    }

    private Object count(Http.Request r, long now) throws Exception {
        return withRoom(r, now, room -> {
            JSONObject data = Http.obj();
            data.put("count", room.online.size());
            return Http.ok(data);
        });
    }

    /** {members: [User]}: the users in the room, the owner first, then by time of entering */
    private Object members(Http.Request r, long now) throws Exception {
        return withRoom(r, now, room -> {
            JSONArray members = new JSONArray();
            if (room.online.containsKey(room.owUid)) {
                members.add(views.user(room.owUid));
            }
            for (long uid : room.online.keySet()) {
                if (uid != room.owUid) {
                    JSONObject u = views.user(uid);
                    if (u != null) {
                        members.add(u);
                    }
                }
            }
            JSONObject data = Http.obj();
            data.put("members", members);
            return Http.ok(data);
        });
    }

    // ---- seats ----

    /** {info: {seat_ow, seat_guest}, seatRightsMap: {seat_1..seat_8: {roomId, index, block, music, mute}}} */
    private Object seatInfo(Http.Request r, long now) throws Exception {
        return withRoom(r, now, room -> {
            JSONObject info = Http.obj();
            Store.UserRec owner = store.user(room.owUid);
            info.put("seat_ow", owner == null ? null : views.seatUser(owner, 0, now));
            JSONArray guests = new JSONArray();
            for (int i = 1; i <= 8; i++) {
                Store.UserRec u = room.seatUid[i] == 0 ? null : store.user(room.seatUid[i]);
                if (u != null) {
                    guests.add(views.seatUser(u, i, now));
                }
            }
            info.put("seat_guest", guests);
            JSONObject rights = Http.obj();
            for (int i = 1; i <= 8; i++) {
                JSONObject s = Http.obj();
                s.put("roomId", room.roomId);
                s.put("index", i);
                s.put("block", room.block[i]);
                s.put("music", room.music[i]);
                s.put("mute", room.mute[i]);
                rights.put("seat_" + i, s);
            }
            JSONObject data = Http.obj();
            data.put("info", info);
            data.put("seatRightsMap", rights);
            return Http.ok(data);
        });
    }

    private static int seatIndex(Http.Request r) {
        int index = r.num("index", -1);
        return index >= 1 && index <= 8 ? index : -1;
    }

    /** puts the user on the seat (off any other seat) and tells the room */
    private Object seat(Store.RoomRec room, long uid, int index, long now, String action) {
        if (index < 0) {
            return Http.fail(400, "麦位不存在");
        }
        if (uid == room.owUid) {
            return Http.fail(400, "房主在房主麦位上");
        }
        if (!room.online.containsKey(uid)) {
            return Http.fail(404, "该用户不在房间内");
        }
        if (room.block[index] == 2) {
            return Http.fail(403, "该麦位已被封禁");
        }
        if (room.seatUid[index] != 0 && room.seatUid[index] != uid) {
            return Http.fail(409, "该麦位已有人");
        }
        for (int i = 1; i <= 8; i++) {
            if (room.seatUid[i] == uid && i != index) {
                room.seatUid[i] = 0;
                leftSeat(room, i, uid, now);
            }
        }
        room.seatUid[index] = uid;
        room.seatBeat[index] = now;
        JSONObject cmd = views.seatUser(store.user(uid), index, now);
        cmd.put("action", action);
        ImApi.roomCmd(store, room.roomId, uid, cmd, now);
        return Http.ok();
    }

    private Object takeSeat(Http.Request r, long now) throws Exception {
        return withRoom(r, now, room -> {
            long uid = r.lng("uid", r.user.uid);
            if (uid != r.user.uid && !store.canManage(room, r.user.uid, now)) {
                return Http.fail(403, "只能自己上麦");
            }
            return seat(room, uid, seatIndex(r), now, "takeSeat");
        });
    }

    private Object leaveSeat(Http.Request r, long now) throws Exception {
        return withRoom(r, now, room -> {
            int index = seatIndex(r);
            if (index < 0 || room.seatUid[index] != r.user.uid) {
                return Http.fail(404, "你不在该麦位上");
            }
            room.seatUid[index] = 0;
            leftSeat(room, index, r.user.uid, now);
            return Http.ok();
        });
    }

    private Object seatHeartbeat(Http.Request r, long now) throws Exception {
        return withRoom(r, now, room -> {
            int index = r.num("index", -1);
            if (index == 0 && room.owUid == r.user.uid) {
                return Http.ok();
            }
            if (index < 1 || index > 8 || room.seatUid[index] != r.user.uid) {
                return Http.fail(404, "你不在该麦位上");
            }
            room.seatBeat[index] = now;
            return Http.ok();
        });
    }

    private Object userMute(Http.Request r, long now) throws Exception {
        return managing(r, now, room -> {
            int index = seatIndex(r);
            if (index < 0) {
                return Http.fail(400, "麦位不存在");
            }
            room.mute[index] = r.bool("isMute", false);
            JSONObject cmd = ImApi.cmd("mute");
            cmd.put("index", index);
            cmd.put("isMute", room.mute[index]);
            ImApi.roomCmd(store, room.roomId, r.user.uid, cmd, now);
            return Http.ok();
        });
    }

    /** blocking a seat takes its user off */
    private Object blockSeat(Http.Request r, long now) throws Exception {
        return managing(r, now, room -> {
            int index = seatIndex(r);
            if (index < 0) {
                return Http.fail(400, "麦位不存在");
            }
            boolean block = r.bool("isBlock", false);
            room.block[index] = block ? 2 : 1;
            if (block && room.seatUid[index] != 0) {
                leftSeat(room, index, room.seatUid[index], now);
                room.seatUid[index] = 0;
            }
            JSONObject cmd = ImApi.cmd("blockSeat");
            cmd.put("index", index);
            cmd.put("block", room.block[index]);
            ImApi.roomCmd(store, room.roomId, r.user.uid, cmd, now);
            return Http.ok();
        });
    }

    private Object switchMusic(Http.Request r, long now) throws Exception {
        return managing(r, now, room -> {
            int index = seatIndex(r);
            if (index < 0) {
                return Http.fail(400, "麦位不存在");
            }
            room.music[index] = r.bool("isOpen", false) ? 2 : 1;
            JSONObject cmd = ImApi.cmd("switchMusic");
            cmd.put("index", index);
            cmd.put("music", room.music[index]);
            ImApi.roomCmd(store, room.roomId, r.user.uid, cmd, now);
            return Http.ok();
        });
    }

    private Object owTakeOffSeat(Http.Request r, long now) throws Exception {
        return managing(r, now, room -> {
            int index = seatIndex(r);
            if (index < 0 || room.seatUid[index] == 0) {
                return Http.fail(404, "该麦位上没有人");
            }
            leftSeat(room, index, room.seatUid[index], now);
            room.seatUid[index] = 0;
            return Http.ok();
        });
    }

    private Object owTakeOffRoom(Http.Request r, long now) throws Exception {
        return managing(r, now, room -> {
            long target = r.lng("targetUid", 0);
            if (target == room.owUid) {
                return Http.fail(403, "不能把房主踢出房间");
            }
            if (store.isManager(room, target, now) && room.owUid != r.user.uid) {
                return Http.fail(403, "管理员不能踢出其他管理员");
            }
            if (!room.online.containsKey(target)) {
                return Http.fail(404, "该用户不在房间内");
            }
            int seat = store.seatOf(room, target);
            store.leaveRoom(room, target);
            if (seat > 0) {
                leftSeat(room, seat, target, now);
            }
            JSONObject kicked = ImApi.cmd("owTakeOffRoom");
            kicked.put("uid", target);
            ImApi.roomCmd(store, room.roomId, r.user.uid, kicked, now);
            JSONObject left = ImApi.cmd("leaveVoiceRoom");
            left.put("uid", String.valueOf(target));
            ImApi.roomCmd(store, room.roomId, target, left, now);
            countUser(room, target, now);
            return Http.ok();
        });
    }

    /** the owner or a manager puts a user (by user number) of the room on a seat */
    private Object owPullSeat(Http.Request r, long now) throws Exception {
        return managing(r, now, room -> {
            Store.UserRec target = store.userByNum(r.lng("userNum", -1));
            if (target == null) {
                return Http.fail(404, "用户不存在");
            }
            return seat(room, target.uid, seatIndex(r), now, "owPullSeat");
        });
    }

    // ---- chat, password, theme, decorations ----

    private Object lockRoomChat(Http.Request r, long now) throws Exception {
        return managing(r, now, room -> {
            room.chatStatus = r.bool("lock", false) ? 2 : 1;
            JSONObject cmd = ImApi.cmd("lockRoomChat");
            cmd.put("lock", room.chatStatus == 2);
            ImApi.roomCmd(store, room.roomId, r.user.uid, cmd, now);
            return Http.ok();
        });
    }

    private Object lockRoomUserChat(Http.Request r, long now) throws Exception {
        return managing(r, now, room -> {
            long uid = r.lng("lockUid", 0);
            if (store.user(uid) == null) {
                return Http.fail(404, "用户不存在");
            }
            if (uid == room.owUid) {
                return Http.fail(403, "不能禁言房主");
            }
            if (r.bool("lock", false)) {
                long seconds = r.lng("lockSeconds", 0);
                if (seconds <= 0) {
                    return Http.fail(400, "请选择禁言时长");
                }
                room.chatLockUntil.put(uid, now + seconds * 1000);
            } else {
                room.chatLockUntil.remove(uid);
            }
            JSONObject cmd = ImApi.cmd("lockRoomUserChat");
            cmd.put("lock", room.chatLockUntil.containsKey(uid));
            cmd.put("lockUid", uid);
            ImApi.roomCmd(store, room.roomId, r.user.uid, cmd, now);
            return Http.ok();
        });
    }

    private Object chatLockTime(Http.Request r, long now) throws Exception {
        return withRoom(r, now, room -> {
            JSONObject data = Http.obj();
            data.put("chatLockTimeInSeconds", lockSeconds(room, r.lng("targetUid", 0), now));
            return Http.ok(data);
        });
    }

    /** the password comes RSA-encrypted and Base64-encoded (see RoomKeys); "" opens the room */
    private Object setPassword(Http.Request r, long now) throws Exception {
        return owning(r, now, room -> {
            String encrypted = r.text("password");
            if (encrypted.isEmpty()) {
                room.passwordMd5 = null;
                roomInfoChanged(room, r.user.uid, now);
                return Http.ok();
            }
            String password = RoomKeys.decrypt(encrypted);
            if (password == null) {
                return Http.fail(400, "密码无法解析");
            }
            if (password.isEmpty() || password.length() > 10) {
                return Http.fail(400, "密码为1到10位");
            }
            room.passwordMd5 = md5(password);
            roomInfoChanged(room, r.user.uid, now);
            return Http.ok();
        });
    }

    /** the room's new info (lock, theme, decorations) to everybody in it */
    private void roomInfoChanged(Store.RoomRec room, long fromUid, long now) {
        JSONObject cmd = ImApi.cmd("updateRoomInfo");
        cmd.put("roomInfo", views.roomInfo(room));
        ImApi.roomCmd(store, room.roomId, fromUid, cmd, now);
    }

    /** themeId 0 takes the theme off; the mic decorations of the old theme go with it */
    private Object setTheme(Http.Request r, long now) throws Exception {
        return owning(r, now, room -> {
            int themeId = r.num("themeId", -1);
            if (themeId != 0) {
                Seed.Ad theme = Seed.ad(themeId);
                if (theme == null || theme.groupId != Seed.GROUP_THEMES) {
                    return Http.fail(404, "主题不存在");
                }
            }
            if (room.themeId != themeId) {
                room.microDecorates.clear();
            }
            room.themeId = themeId;
            room.updateTime = now;
            // the app reads themeInfo.id: no theme is told as a theme of id 0
            JSONObject cmd = ImApi.cmd("setTheme");
            Seed.Ad theme = themeId > 0 ? Seed.ad(themeId) : null;
            JSONObject none = Http.obj();
            none.put("id", 0);
            cmd.put("themeInfo", theme == null ? none : views.ad(theme));
            ImApi.roomCmd(store, room.roomId, r.user.uid, cmd, now);
            return Http.ok();
        });
    }

    /** a seated user shows an expression on their seat; nothing is kept */
    private Object setMicIcon(Http.Request r, long now) throws Exception {
        return withRoom(r, now, room -> {
            int index = r.num("index", -1);
            if (store.seatOf(room, r.user.uid) != index) {
                return Http.fail(403, "你不在该麦位上");
            }
            Seed.Ad icon = Seed.ad(r.num("iconId", 0));
            if (icon == null || icon.groupId != Seed.GROUP_EXPRESSIONS) {
                return Http.fail(404, "表情不存在");
            }
            JSONObject data = Http.obj();
            data.put("index", index);
            data.put("iconInfo", views.ad(icon));
            JSONObject cmd = ImApi.cmd("setMicIcon");
            cmd.putAll(data);
            ImApi.roomCmd(store, room.roomId, r.user.uid, cmd, now);
            return Http.ok(data);
        });
    }

    /** microDecorates[i].id / microDecorates[i].index for the nine seats; id 0 is none */
    private Object setMicroDecorate(Http.Request r, long now) throws Exception {
        return owning(r, now, room -> {
            Seed.Ad theme = room.themeId > 0 ? Seed.ad(room.themeId) : null;
            int group = 0;
            if (theme != null && theme.info != null && !theme.info.isEmpty()) {
                group = JSON.parseObject(theme.info).getIntValue("groupId");
            }
            Map<Integer, Integer> chosen = new java.util.LinkedHashMap<>();
            for (int i = 0; i < 9; i++) {
                String idKey = "microDecorates[" + i + "].id";
                if (!r.has(idKey)) {
                    continue;
                }
                int id = r.num(idKey, 0);
                int index = r.num("microDecorates[" + i + "].index", i);
                if (index < 0 || index > 8) {
                    return Http.fail(400, "麦位不存在");
                }
                if (id != 0) {
                    Seed.Ad dec = Seed.ad(id);
                    if (dec == null || dec.groupId != group) {
                        return Http.fail(404, "麦位装饰不属于当前主题");
                    }
                    chosen.put(index, id);
                }
            }
            room.microDecorates.clear();
            room.microDecorates.putAll(chosen);
            room.updateTime = now;
            JSONObject cmd = ImApi.cmd("setMicroDecorate");
            cmd.put("microDecorates", views.roomInfo(room).getJSONArray("microDecorates"));
            ImApi.roomCmd(store, room.roomId, r.user.uid, cmd, now);
            return Http.ok();
        });
    }

    private Object playDice(Http.Request r, long now) throws Exception {
        return withRoom(r, now, room -> {
            JSONObject data = Http.obj();
            data.put("point", 1 + dice.nextInt(6));
            return Http.ok(data);
        });
    }

    /** {ads: [RoomActInfoBean]}: the room activities on offer */
    private Object activities(Http.Request r, long now) {
        JSONArray ads = new JSONArray();
        for (Seed.Ad a : Seed.ADS) {
            if (a.groupId == Seed.GROUP_ROOM_ACTIVITIES) {
                ads.add(views.ad(a));
            }
        }
        JSONObject data = Http.obj();
        data.put("ads", ads);
        return Http.ok(data);
    }

    // ---- managers ----

    private Object managerList(Http.Request r, long now) throws Exception {
        return withRoom(r, now, room -> {
            JSONArray list = new JSONArray();
            for (Store.Manager m : room.managers.values()) {
                list.add(views.manager(room, m, now));
            }
            JSONObject data = Http.obj();
            data.put("roleList", list);
            return Http.ok(data);
        });
    }

    /** makes a user manager for timeout seconds (0: for good) */
    private Object setManager(Http.Request r, long now) throws Exception {
        return owning(r, now, room -> {
            Store.UserRec target = store.user(r.lng("targetUid", 0));
            if (target == null) {
                return Http.fail(404, "用户不存在");
            }
            if (target.uid == room.owUid) {
                return Http.fail(400, "房主不需要设为管理员");
            }
            long seconds = r.lng("timeout", -1);
            if (seconds < 0) {
                return Http.fail(400, "请选择管理时长");
            }
            Store.Manager m = room.managers.get(target.uid);
            if (m == null) {
                m = new Store.Manager();
                m.id = (int) store.nextManagerId++;
                m.uid = target.uid;
                room.managers.put(target.uid, m);
            }
            m.during = (int) seconds;
            m.expireTime = seconds == 0 ? Long.MAX_VALUE : now + seconds * 1000;
            store.addSysMsg(target, "房间管理员", "你被设为房间「" + room.title + "」的管理员", now);
            roleCmd(room, m, "roomRoleSetManagerTime", r.user.uid, now);
            return Http.ok();
        });
    }

    private Object removeManager(Http.Request r, long now) throws Exception {
        return owning(r, now, room -> {
            Store.Manager m = room.managers.remove(r.lng("targetUid", 0));
            if (m == null) {
                return Http.fail(404, "该用户不是管理员");
            }
            roleCmd(room, m, "roomRoleRemoveManagerTime", r.user.uid, now);
            return Http.ok();
        });
    }

    private Object addManagerTime(Http.Request r, long now) throws Exception {
        return owning(r, now, room -> {
            Store.Manager m = room.managers.get(r.lng("targetUid", 0));
            if (m == null) {
                return Http.fail(404, "该用户不是管理员");
            }
            long seconds = r.lng("addtime", 0);
            if (seconds <= 0) {
                return Http.fail(400, "请选择增加的时长");
            }
            m.during += (int) seconds;
            if (m.expireTime != Long.MAX_VALUE) {
                m.expireTime += seconds * 1000;
            }
            roleCmd(room, m, "roomRoleAddManagerTime", r.user.uid, now);
            return Http.ok();
        });
    }

    /** a manager's new role to everybody in the room: {action, role: VoiceRoomManagerInfo} */
    private void roleCmd(Store.RoomRec room, Store.Manager m, String action, long fromUid, long now) {
        JSONObject cmd = ImApi.cmd(action);
        cmd.put("role", views.manager(room, m, now));
        ImApi.roomCmd(store, room.roomId, fromUid, cmd, now);
    }

    private Object isManager(Http.Request r, long now) throws Exception {
        return withRoom(r, now, room -> {
            JSONObject data = Http.obj();
            data.put("isManager", store.isManager(room, r.user.uid, now));
            data.put("isOwner", room.owUid == r.user.uid);
            return Http.ok(data);
        });
    }

    // ---- PK ----

    private List<Long> uids(String csv) {
        List<Long> list = new ArrayList<>();
        for (String s : csv.split(",")) {
            s = s.trim();
            if (s.isEmpty()) {
                continue;
            }
            try {
                long uid = Long.parseLong(s);
                if (store.user(uid) != null && !list.contains(uid)) {
                    list.add(uid);
                }
            } catch (NumberFormatException ignored) {
                // not a user id
            }
        }
        return list;
    }

    /** a new PK replaces the one running (the app asks the owner first): the old one ends now */
    private Object startPk(Http.Request r, long now) throws Exception {
        return managing(r, now, room -> {
            int type = r.num("type", 1);
            if (type != 1 && type != 2) {
                return Http.fail(400, "PK方式不正确");
            }
            int seconds = r.num("seconds", 0);
            if (seconds <= 0) {
                return Http.fail(400, "请设置PK时长");
            }
            List<Long> a = uids(r.text("groupAUids"));
            List<Long> b = uids(r.text("groupBUids"));
            if (a.isEmpty() || b.isEmpty()) {
                return Http.fail(400, "两队都需要有成员");
            }
            for (long uid : a) {
                if (b.contains(uid)) {
                    return Http.fail(400, "同一个人不能同时在两队");
                }
            }
            if (room.currentPk != null) {
                Store.Pk old = room.currentPk;
                room.currentPk = null;
                room.pkHistory.add(0, old);
                pkStopped(room, old, now);
            }
            Store.Pk pk = new Store.Pk();
            pk.id = store.nextPkId++;
            pk.roomId = room.roomId;
            pk.type = type;
            pk.seconds = seconds;
            pk.startTime = now;
            pk.groupA.addAll(a);
            pk.groupB.addAll(b);
            room.currentPk = pk;
            ImApi.roomCmd(store, room.roomId, r.user.uid, ImApi.cmd("roompk_start"), now);
            long roomId = room.roomId;
            timer.schedule(() -> {
                synchronized (lock) {
                    Store.RoomRec rr = store.room(roomId);
                    if (rr != null) {
                        store.tidyRoom(rr, System.currentTimeMillis());
                        if (rr.pkHistory.contains(pk)) {
                            pkStopped(rr, pk, System.currentTimeMillis());
                        }
                    }
                }
            }, Math.max(0, pk.endTime() - now), java.util.concurrent.TimeUnit.MILLISECONDS);
            JSONObject data = Http.obj();
            data.put("roomPk", views.pk(pk, now));
            return Http.ok(data);
        });
    }

    /** PKs whose end the room has been told of */
    private final java.util.Set<Long> stoppedPks = new java.util.HashSet<>();

    /** tells the room, once, that the PK is over and how it ended */
    private void pkStopped(Store.RoomRec room, Store.Pk pk, long now) {
        if (stoppedPks.add(pk.id)) {
            JSONObject cmd = ImApi.cmd("roompk_stop");
            cmd.put("groupAScore", pk.groupAScore);
            cmd.put("groupBScore", pk.groupBScore);
            cmd.put("leftSeconds", 0);
            ImApi.roomCmd(store, room.roomId, room.owUid, cmd, now);
        }
    }

    private Object currentPk(Http.Request r, long now) throws Exception {
        return withRoom(r, now, room -> {
            JSONObject data = Http.obj();
            data.put("roomPk", room.currentPk == null ? null : views.pk(room.currentPk, now));
            return Http.ok(data);
        });
    }

    /** {roomPks}: the finished PKs of the room, newest first, count per page */
    private Object pkList(Http.Request r, long now) throws Exception {
        return withRoom(r, now, room -> {
            int count = r.num("count", SocialApi.PAGE_SIZE);
            JSONArray list = new JSONArray();
            for (Store.Pk pk : SocialApi.page(room.pkHistory, r.page(), count < 1 ? SocialApi.PAGE_SIZE : count)) {
                list.add(views.pk(pk, now));
            }
            JSONObject data = Http.obj();
            data.put("roomPks", list);
            return Http.ok(data);
        });
    }
}
