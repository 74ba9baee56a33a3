/*
 * Part of the stand-in for the app's REST server (see StubServer): follows, friends and friend
 * requests, the blacklist, reports and feedback, search, the diamond ranks, the community articles
 * and the system messages.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class SocialApi {

    static final int PAGE_SIZE = 20;
    static final int RANK_SIZE = 50;

    private final Store store;
    private final Views views;

    SocialApi(Store store, Views views) {
        this.store = store;
        this.views = views;
    }

    void register(StubServer.Routes routes) {
        routes.user("follow/follow", this::follow);
        routes.user("follow/unfollow", this::unfollow);
        routes.user("follow/follows", this::follows);

        routes.user("friend/addFriendApply", this::addFriendApply);
        routes.user("friend/myFriendApplies", this::myFriendApplies);
        routes.user("friend/updateApplyStatus", this::updateApplyStatus);
        routes.user("friend/cleanFreindApplies", this::cleanApplies);
        routes.user("friend/myFriends", this::myFriends);
        routes.user("friend/deleteFriend", this::deleteFriend);

        routes.user("user/addToBlacklist", this::addToBlacklist);
        routes.user("user/removeFromBlacklist", this::removeFromBlacklist);
        routes.user("user/getBlacklist", this::getBlacklist);
        routes.user("user/checkBlacklist", this::checkBlacklist);
        routes.user("user/report", this::report);

        routes.user("user/searchByUserNum", this::searchByUserNum);
        routes.user("room/search", this::search);

        routes.open("diamonrank/weeklyReceiveDiamonRank", (r, now) -> rank(r, now, true, true));
        routes.open("diamonrank/receiveDiamonRank", (r, now) -> rank(r, now, true, false));
        routes.open("diamonrank/weeklySendDiamonRank", (r, now) -> rank(r, now, false, true));
        routes.open("diamonrank/sendDiamonRank", (r, now) -> rank(r, now, false, false));

        routes.open("article/list", this::articles);

        routes.user("sysmsg/checkunread", this::checkUnread);
        routes.user("sysmsg/list", this::sysMsgList);

        // private messages go through the IM service, not this server: these only check the users exist
        routes.user("user/sayHello", this::knownUsers);
        routes.user("user/sayToVactorRobot", this::knownUsers);
        routes.user("user/sayToNormalUser", this::knownUsers);
    }

    static <T> List<T> page(List<T> all, int pageNo, int size) {
        int from = (pageNo - 1) * size;
        if (from >= all.size()) {
            return Collections.emptyList();
        }
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private Store.UserRec other(Http.Request r, String param) {
        return store.user(r.lng(param, 0));
    }

    // ---- follow ----

    private Object follow(Http.Request r, long now) {
        Store.UserRec to = other(r, "toUid");
        if (to == null) {
            return Http.fail(404, "用户不存在");
        }
        if (to.uid == r.user.uid) {
            return Http.fail(400, "不能关注自己");
        }
        if (to.blacklist.containsKey(r.user.uid)) {
            return Http.fail(403, "对方已将你拉黑，无法关注");
        }
        if (!r.user.following.containsKey(to.uid)) {
            r.user.following.put(to.uid, now);
        }
        return Http.ok();
    }

    private Object unfollow(Http.Request r, long now) {
        r.user.following.remove(r.lng("toUid", 0));
        return Http.ok();
    }

    /** {page: {records: [FollowItemBean]}}, newest first */
    private Object follows(Http.Request r, long now) {
        return userPage(r.user.following, r.page());
    }

    private JSONObject userPage(Map<Long, Long> since, int pageNo) {
        List<Long> uids = new ArrayList<>(since.keySet());
        Collections.reverse(uids);
        JSONArray records = new JSONArray();
        for (long uid : page(uids, pageNo, PAGE_SIZE)) {
            Store.UserRec u = store.user(uid);
            if (u != null) {
                records.add(views.followItem(u));
            }
        }
        JSONObject page = Http.obj();
        page.put("pageNo", pageNo);
        page.put("pageSize", PAGE_SIZE);
        page.put("total", uids.size());
        page.put("records", records);
        JSONObject data = Http.obj();
        data.put("page", page);
        return Http.ok(data);
    }

    // ---- friends ----

    private Object addFriendApply(Http.Request r, long now) {
        Store.UserRec to = other(r, "toUid");
        if (to == null) {
            return Http.fail(404, "用户不存在");
        }
        if (to.uid == r.user.uid) {
            return Http.fail(400, "不能添加自己为好友");
        }
        if (r.user.friends.containsKey(to.uid)) {
            return Http.fail(409, "你们已经是好友了");
        }
        if (to.blacklist.containsKey(r.user.uid)) {
            return Http.fail(403, "对方已将你拉黑，无法添加好友");
        }
        if (r.user.blacklist.containsKey(to.uid)) {
            return Http.fail(403, "对方在你的黑名单中，请先移出黑名单");
        }
        String remark = r.text("remark");
        for (Store.FriendApply a : store.applies) {
            if (a.fromUid == r.user.uid && a.toUid == to.uid && a.result == 0 && !a.clearedByReceiver) {
                // a request still waiting: it is sent again with the new remark
                a.remark = remark;
                a.createTime = now;
                store.applies.remove(a);
                store.applies.add(a);
                applyCmd(a, to.uid, r.user.uid, now);
                return Http.ok();
            }
        }
        Store.FriendApply a = new Store.FriendApply();
        a.id = store.nextApplyId++;
        a.fromUid = r.user.uid;
        a.toUid = to.uid;
        a.remark = remark;
        a.createTime = now;
        store.applies.add(a);
        applyCmd(a, to.uid, r.user.uid, now);
        return Http.ok();
    }

    /** the request as message/ApplayFriendMessage ("VA:ApplayCmd"), sent by fromUid to toUid through the IM service */
    private void applyCmd(Store.FriendApply a, long toUid, long fromUid, long now) {
        JSONObject body = Http.obj();
        body.put("id", a.id);
        body.put("fromUid", a.fromUid);
        body.put("toUid", a.toUid);
        body.put("result", a.result);
        body.put("remark", a.remark);
        body.put("createTime", a.createTime);
        ImApi.toUser(store, toUid, fromUid, "VA:ApplayCmd", body, now);
    }

    /** {list: [FriendApplayItemBean]}: the requests sent to me, newest first */
    private Object myFriendApplies(Http.Request r, long now) {
        List<Store.FriendApply> mine = new ArrayList<>();
        for (Store.FriendApply a : store.applies) {
            if (a.toUid == r.user.uid && !a.clearedByReceiver) {
                mine.add(a);
            }
        }
        Collections.reverse(mine);
        JSONArray list = new JSONArray();
        for (Store.FriendApply a : page(mine, r.page(), PAGE_SIZE)) {
            JSONObject o = Http.obj();
            o.put("id", String.valueOf(a.id));
            o.put("fromUid", a.fromUid);
            o.put("fromUser", views.user(a.fromUid));
            o.put("toUid", a.toUid);
            o.put("remark", a.remark);
            o.put("result", a.result);
            o.put("createTime", a.createTime);
            list.add(o);
        }
        JSONObject data = Http.obj();
        data.put("list", list);
        return Http.ok(data);
    }

    private Object updateApplyStatus(Http.Request r, long now) {
        long id = r.lng("id", 0);
        Store.FriendApply apply = null;
        for (Store.FriendApply a : store.applies) {
            if (a.id == id && a.toUid == r.user.uid) {
                apply = a;
            }
        }
        if (apply == null) {
            return Http.fail(404, "好友申请不存在");
        }
        if (apply.result != 0) {
            return Http.fail(409, "该申请已处理");
        }
        Store.UserRec from = store.user(apply.fromUid);
        if (r.bool("accept", false)) {
            if (from == null) {
                return Http.fail(404, "用户不存在");
            }
            apply.result = 1;
            r.user.friends.put(from.uid, now);
            from.friends.put(r.user.uid, now);
            applyCmd(apply, from.uid, r.user.uid, now);
        } else {
            apply.result = 2;
        }
        return Http.ok();
    }

    private Object cleanApplies(Http.Request r, long now) {
        for (Store.FriendApply a : store.applies) {
            if (a.toUid == r.user.uid) {
                a.clearedByReceiver = true;
            }
        }
        return Http.ok();
    }

    private Object myFriends(Http.Request r, long now) {
        return userPage(r.user.friends, r.page());
    }

    private Object deleteFriend(Http.Request r, long now) {
        Store.UserRec other = other(r, "toUid");
        if (other == null || !r.user.friends.containsKey(other.uid)) {
            return Http.fail(404, "你们不是好友");
        }
        r.user.friends.remove(other.uid);
        other.friends.remove(r.user.uid);
        return Http.ok();
    }

    // ---- blacklist ----

    /** blocking someone also ends the friendship and the follows between the two */
    private Object addToBlacklist(Http.Request r, long now) {
        Store.UserRec other = other(r, "blockId");
        if (other == null) {
            return Http.fail(404, "用户不存在");
        }
        if (other.uid == r.user.uid) {
            return Http.fail(400, "不能拉黑自己");
        }
        r.user.blacklist.put(other.uid, now);
        r.user.friends.remove(other.uid);
        other.friends.remove(r.user.uid);
        r.user.following.remove(other.uid);
        other.following.remove(r.user.uid);
        return Http.ok();
    }

    private Object removeFromBlacklist(Http.Request r, long now) {
        r.user.blacklist.remove(r.lng("blockId", 0));
        return Http.ok();
    }

    /** bean/BlackListDataBean */
    private Object getBlacklist(Http.Request r, long now) {
        JSONArray list = new JSONArray();
        List<Long> uids = new ArrayList<>(r.user.blacklist.keySet());
        Collections.reverse(uids);
        for (long uid : uids) {
            JSONObject u = views.user(uid);
            if (u != null) {
                list.add(u);
            }
        }
        JSONObject data = Http.obj();
        data.put("blackList", list);
        return Http.ok(data);
    }

    /** {check, type}: type 1 = I am in the other's blacklist, 2 = the other is in mine */
    private Object checkBlacklist(Http.Request r, long now) {
        Store.UserRec other = other(r, "targetId");
        JSONObject data = Http.obj();
        if (other != null && other.blacklist.containsKey(r.user.uid)) {
            data.put("check", true);
            data.put("type", 1);
        } else if (other != null && r.user.blacklist.containsKey(other.uid)) {
            data.put("check", true);
            data.put("type", 2);
        } else {
            data.put("check", false);
            data.put("type", 0);
        }
        return Http.ok(data);
    }

    /** a report of a user or a room, or feedback: every field that comes is kept */
    private Object report(Http.Request r, long now) {
        Store.ReportRec rec = new Store.ReportRec();
        rec.reporterUid = r.user.uid;
        rec.createTime = now;
        for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
            rec.fields.put(e.getKey(), String.join(",", e.getValue()));
        }
        if (rec.fields.isEmpty()) {
            return Http.fail(400, "请填写内容");
        }
        store.reports.add(rec);
        System.out.println("[report] from " + r.user.uid + ": " + rec.fields);
        return Http.ok();
    }

    // ---- search ----

    private Object searchByUserNum(Http.Request r, long now) {
        Store.UserRec u = store.userByNum(r.lng("userNum", -1));
        if (u == null) {
            return Http.fail(404, "用户不存在");
        }
        JSONObject data = Http.obj();
        data.put("user", views.user(u));
        return Http.ok(data);
    }

    /** bean/SearchDataBean: rooms by name or id, users by nick or user number */
    private Object search(Http.Request r, long now) {
        String key = r.text("keyword");
        JSONArray rooms = new JSONArray();
        JSONArray users = new JSONArray();
        if (!key.isEmpty()) {
            for (Store.RoomRec room : store.rooms.values()) {
                if (room.title.contains(key) || String.valueOf(room.roomId).equals(key)) {
                    rooms.add(views.roomBean(room));
                }
            }
            for (Store.UserRec u : store.users.values()) {
                if (u.nick.contains(key) || String.valueOf(u.userNum).equals(key)) {
                    users.add(views.user(u));
                }
            }
        }
        JSONObject data = Http.obj();
        data.put("rooms", rooms);
        data.put("users", users);
        if (rooms.isEmpty() && users.isEmpty()) {
            data.put("desc", key.isEmpty() ? "请输入搜索内容" : "没有找到相关的房间或用户");
        }
        return Http.ok(data);
    }

    // ---- ranks ----

    /** Monday 00:00 China time of the week holding the time */
    static long weekStart(long time) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int dow = c.get(Calendar.DAY_OF_WEEK);
        int back = (dow + 5) % 7; // Monday -> 0, Sunday -> 6
        c.add(Calendar.DAY_OF_MONTH, -back);
        return c.getTimeInMillis();
    }

    /** uid -> diamond value given (send) or received, for gifts in [from, to) */
    private List<long[]> ranking(boolean receive, long from, long to) {
        Map<Long, Long> sums = new HashMap<>();
        for (Store.GiftRecord g : store.giftRecords) {
            if (g.giftType != 1 || g.createTime < from || g.createTime >= to) {
                continue;
            }
            sums.merge(receive ? g.toUid : g.fromUid, g.total, Long::sum);
        }
        List<long[]> list = new ArrayList<>();
        for (Map.Entry<Long, Long> e : sums.entrySet()) {
            list.add(new long[]{e.getKey(), e.getValue()});
        }
        list.sort((a, b) -> a[1] != b[1] ? Long.compare(b[1], a[1]) : Long.compare(a[0], b[0]));
        return list;
    }

    private static int rankOf(List<long[]> list, long uid) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i)[0] == uid) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * bean/room/RankTopDataBean: the top users by diamond value, my place, and how many places I
     * moved: for a weekly rank against last week's, for the total rank against the total before
     * this week.
     */
    private Object rank(Http.Request r, long now, boolean receive, boolean weekly) {
        long week = weekStart(now);
        List<long[]> current;
        List<long[]> before;
        if (weekly) {
            current = ranking(receive, week, Long.MAX_VALUE);
            before = ranking(receive, weekStart(week - 1), week);
        } else {
            current = ranking(receive, 0, Long.MAX_VALUE);
            before = ranking(receive, 0, week);
        }
        JSONArray rank = new JSONArray();
        for (long[] e : page(current, 1, RANK_SIZE)) {
            JSONObject o = Http.obj();
            o.put("uid", e[0]);
            o.put("coinSum", e[1]);
            o.put("user", views.user(e[0]));
            rank.add(o);
        }
        int userRank = 0;
        int changed = 0;
        if (r.user != null) {
            userRank = rankOf(current, r.user.uid);
            int previous = rankOf(before, r.user.uid);
            if (userRank > 0 && previous > 0) {
                changed = previous - userRank;
            }
        }
        JSONObject data = Http.obj();
        data.put("rank", rank);
        data.put("userRank", userRank);
        data.put("changed", changed);
        return Http.ok(data);
    }

    // ---- community ----

    /** bean/room/CommunityData1: {articles: [CommunityItemBean1]}, newest first */
    private Object articles(Http.Request r, long now) {
        List<Store.ArticleRec> all = new ArrayList<>(store.articles);
        Collections.reverse(all);
        JSONArray list = new JSONArray();
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        for (Store.ArticleRec a : page(all, r.page(), PAGE_SIZE)) {
            JSONObject o = Http.obj();
            o.put("uid", a.uid);
            o.put("user", views.user(a.uid));
            o.put("title", a.title);
            o.put("content", a.content);
            o.put("tags", a.tags);
            o.put("imgs", a.imgs);
            o.put("formatTime", f.format(new java.util.Date(a.createTime)));
            list.add(o);
        }
        JSONObject data = Http.obj();
        data.put("articles", list);
        return Http.ok(data);
    }

    // ---- system messages ----

    private JSONObject sysMsg(Store.SysMsg m) {
        JSONObject o = Http.obj();
        o.put("id", m.id);
        o.put("name", m.name);
        o.put("content", m.content);
        o.put("createTime", m.createTime);
        return o;
    }

    /** {hasUnread, sysMsg: the newest message} */
    private Object checkUnread(Http.Request r, long now) {
        Store.UserRec u = r.user;
        Store.SysMsg last = u.sysMsgs.isEmpty() ? null : u.sysMsgs.get(u.sysMsgs.size() - 1);
        JSONObject data = Http.obj();
        data.put("hasUnread", last != null && last.createTime > u.sysMsgReadTime);
        data.put("sysMsg", last == null ? null : sysMsg(last));
        return Http.ok(data);
    }

    /** the messages, newest first; reading them marks them read */
    private Object sysMsgList(Http.Request r, long now) {
        List<Store.SysMsg> all = new ArrayList<>(r.user.sysMsgs);
        Collections.reverse(all);
        JSONArray list = new JSONArray();
        for (Store.SysMsg m : page(all, r.page(), PAGE_SIZE)) {
            list.add(sysMsg(m));
        }
        r.user.sysMsgReadTime = now;
        JSONObject data = Http.obj();
        data.put("list", list);
        return Http.ok(data);
    }

    private Object knownUsers(Http.Request r, long now) {
        for (String param : new String[]{"fromUid", "toUid"}) {
            if (r.has(param) && store.user(r.lng(param, 0)) == null) {
                return Http.fail(404, "用户不存在");
            }
        }
        return Http.ok();
    }
}
