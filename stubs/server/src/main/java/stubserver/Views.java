/*
 * Part of the stand-in for the app's REST server (see StubServer): the JSON shapes of the records,
 * with the field names of the app's beans (bean/User, bean/room/*, core/room/bean/*, bean/User*Info).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

final class Views {

    private final Store store;

    Views(Store store) {
        this.store = store;
    }

    /** bean/User */
    JSONObject user(Store.UserRec u) {
        JSONObject o = Http.obj();
        o.put("uid", u.uid);
        o.put("userNum", u.userNum);
        o.put("nick", u.nick);
        o.put("avatar", u.avatar);
        o.put("sex", u.sex);
        o.put("birthday", u.birthday);
        o.put("age", age(u.birthday));
        o.put("intro", u.intro);
        o.put("label", u.label);
        o.put("city", u.city);
        o.put("height", u.height);
        // the room the user is in now ("0": none); the app reads it with Long.decode
        o.put("roomId", String.valueOf(u.inRoomId));
        o.put("userType", u.userType);
        o.put("newUser", u.newUser);
        o.put("isNewUser", u.newUser);
        return o;
    }

    JSONObject user(long uid) {
        Store.UserRec u = store.user(uid);
        return u == null ? null : user(u);
    }

    static int age(long birthday) {
        if (birthday == 0) {
            return 0;
        }
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Calendar born = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        born.setTimeInMillis(birthday);
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return Math.max(age, 0);
    }

    /** bean/FollowItemBean */
    JSONObject followItem(Store.UserRec u) {
        JSONObject o = Http.obj();
        o.put("uid", u.uid);
        o.put("nick", u.nick);
        o.put("avatar", u.avatar);
        o.put("intro", u.intro);
        o.put("roomId", u.inRoomId);
        return o;
    }

    /** bean/AlbumItem (and bean/AlbumPicture, which reads picId and url) */
    JSONObject album(Store.AlbumPic p) {
        JSONObject o = Http.obj();
        o.put("picId", p.picId);
        o.put("uid", p.uid);
        o.put("url", p.url);
        o.put("createTime", p.createTime);
        o.put("verifyStatus", 1);
        o.put("hasDel", 0);
        return o;
    }

    JSONArray albumList(Store.UserRec u) {
        JSONArray a = new JSONArray();
        for (Store.AlbumPic p : u.album) {
            a.add(album(p));
        }
        return a;
    }

    /** bean/room/RoomBean: a row of the room lists */
    JSONObject roomBean(Store.RoomRec r) {
        Store.UserRec owner = store.user(r.owUid);
        JSONObject o = Http.obj();
        o.put("roomId", r.roomId);
        o.put("title", r.title);
        o.put("cover", owner == null ? "" : owner.avatar);
        o.put("owner", owner == null ? null : user(owner));
        o.put("owUid", r.owUid);
        o.put("locked", r.passwordMd5 != null);
        o.put("isLive", r.online.isEmpty() ? 0 : 1);
        o.put("count", r.online.size());
        return o;
    }

    /** core/room/bean/VoiceRoomInfo */
    JSONObject roomInfo(Store.RoomRec r) {
        Store.UserRec owner = store.user(r.owUid);
        JSONObject o = Http.obj();
        o.put("roomId", r.roomId);
        o.put("roomNum", r.roomId);
        o.put("title", r.title);
        o.put("cover", owner == null ? "" : owner.avatar);
        o.put("owUid", r.owUid);
        o.put("status", 1);
        o.put("createTime", r.createTime);
        o.put("updateTime", r.updateTime);
        o.put("count", r.online.size());
        o.put("nice", 0);
        o.put("intro", r.intro);
        o.put("isLive", r.online.isEmpty() ? 0 : 1);
        o.put("catgory", r.catgory);
        o.put("themeId", r.themeId);
        Seed.Ad theme = r.themeId > 0 ? Seed.ad(r.themeId) : null;
        o.put("theme", theme == null ? null : ad(theme));
        JSONArray decorates = new JSONArray();
        for (java.util.Map.Entry<Integer, Integer> e : r.microDecorates.entrySet()) {
            Seed.Ad dec = Seed.ad(e.getValue());
            if (dec == null) {
                continue;
            }
            JSONObject d = Http.obj();
            d.put("index", e.getKey());
            d.put("id", dec.id);
            d.put("ad", ad(dec));
            decorates.add(d);
        }
        o.put("microDecorates", decorates);
        o.put("chatStatus", r.chatStatus);
        o.put("locked", r.passwordMd5 != null);
        return o;
    }

    /** an item of an ad group: VoiceRoomThemeInfo, VoiceRoomMicExpressionInfo, VoiceRoomMicDecDetailInfo, RoomActInfoBean */
    JSONObject ad(Seed.Ad a) {
        String key = "ad" + a.id;
        JSONObject o = Http.obj();
        o.put("id", a.id);
        o.put("groupId", a.groupId);
        o.put("name", a.name);
        o.put("img", Media.imageUrl(store.base, key));
        o.put("link", a.groupId == Seed.GROUP_ROOM_ACTIVITIES ? Seed.webLink(store.base, "activity.html")
                : a.animated ? Media.animationUrl(store.base, key) : Media.imageUrl(store.base, key));
        o.put("info", a.info);
        o.put("adType", 0);
        return o;
    }

    /** core/room/bean/VoiceRoomGiftInfo (and the gift fields of bean/room/UserGiftInfoItem) */
    JSONObject gift(Seed.GiftDef g) {
        JSONObject o = Http.obj();
        o.put("giftId", g.giftId);
        o.put("name", g.name);
        o.put("price", g.price);
        o.put("icon", Media.imageUrl(store.base, "gift" + g.giftId));
        o.put("image", Media.imageUrl(store.base, "gift" + g.giftId));
        o.put("unit", g.unit);
        o.put("type", g.type);
        o.put("state", 1);
        o.put("conf", "");
        return o;
    }

    /** core/room/bean/VoiceRoomGiftRecordInfo */
    JSONObject giftRecord(Store.GiftRecord g) {
        JSONObject o = Http.obj();
        o.put("givenId", g.givenId);
        o.put("roomId", g.roomId);
        o.put("hostUid", g.hostUid);
        o.put("hostUser", g.hostUid == 0 ? null : user(g.hostUid));
        o.put("fromUid", g.fromUid);
        o.put("fromUser", user(g.fromUid));
        o.put("toUid", g.toUid);
        o.put("toUser", user(g.toUid));
        o.put("giftId", g.giftId);
        Seed.GiftDef def = Seed.gift(g.giftId);
        o.put("gift", def == null ? null : gift(def));
        o.put("amount", g.amount);
        o.put("total", g.total);
        o.put("giftRatio", g.giftRatio);
        o.put("giftType", g.giftType);
        o.put("createTime", g.createTime);
        return o;
    }

    /** bean/UserMountInfo, UserMedalInfo, UserChat*Info, UserMicBackgroudInfo, MyRewardItemInfo */
    JSONObject privilege(Store.OwnedPrivilege p, long now) {
        Seed.PrivilegeDef def = Seed.privilege(p.pid);
        JSONObject o = Http.obj();
        o.put("pid", p.pid);
        o.put("uid", p.uid);
        o.put("groupId", def.groupId);
        o.put("groupid", def.groupId);
        o.put("name", def.name);
        o.put("img", Media.imageUrl(store.base, "privilege" + def.id));
        o.put("link", def.animated() ? Media.animationUrl(store.base, "privilege" + def.id)
                : Media.imageUrl(store.base, "privilege" + def.id));
        o.put("info", def.info);
        o.put("type", def.groupId);
        o.put("useStatus", p.useStatus);
        o.put("createdTime", p.createdTime);
        o.put("startTime", p.startTime);
        o.put("endTime", p.endTime);
        o.put("leftDays", Math.max(0, (int) Math.ceil((p.endTime - now) / (double) Store.DAY)));
        return o;
    }

    /** bean/AppStoreItemInfo */
    JSONObject storeItem(Seed.PrivilegeDef def) {
        JSONObject o = Http.obj();
        o.put("id", def.id);
        o.put("groupId", def.groupId);
        o.put("name", def.name);
        o.put("img", Media.imageUrl(store.base, "privilege" + def.id));
        o.put("link", def.animated() ? Media.animationUrl(store.base, "privilege" + def.id)
                : Media.imageUrl(store.base, "privilege" + def.id));
        o.put("days", def.days);
        o.put("price", def.price);
        o.put("type", def.groupId);
        return o;
    }

    /** bean/UserLevelInfo */
    JSONObject level(Seed.Level l, int beyondPercent) {
        JSONObject o = Http.obj();
        o.put("topLevel", l.topLevel);
        o.put("subLevel", l.subLevel);
        o.put("name", l.name);
        o.put("min", l.min);
        o.put("max", l.max);
        o.put("icon", Media.imageUrl(store.base, "level" + l.topLevel + "-" + l.subLevel));
        o.put("beyondPercent", beyondPercent);
        return o;
    }

    /** core/room/bean/VoiceRoomPkInfo */
    JSONObject pk(Store.Pk p, long now) {
        JSONObject o = Http.obj();
        o.put("id", p.id);
        o.put("roomId", p.roomId);
        o.put("roomNum", p.roomId);
        o.put("type", p.type);
        o.put("groupAScore", p.groupAScore);
        o.put("groupBScore", p.groupBScore);
        o.put("groupAUsers", users(p.groupA));
        o.put("groupBUsers", users(p.groupB));
        o.put("seconds", p.seconds);
        o.put("leftSeconds", Math.max(0, (int) ((p.endTime() - now + 999) / 1000)));
        o.put("startTime", p.startTime);
        return o;
    }

    JSONArray users(List<Long> uids) {
        JSONArray a = new JSONArray();
        for (long uid : uids) {
            JSONObject u = user(uid);
            if (u != null) {
                a.add(u);
            }
        }
        return a;
    }

    /** core/room/bean/VoiceRoomManagerInfo */
    JSONObject manager(Store.RoomRec r, Store.Manager m, long now) {
        Store.UserRec u = store.user(m.uid);
        JSONObject o = Http.obj();
        o.put("id", m.id);
        o.put("roomId", r.roomId);
        o.put("uid", m.uid);
        o.put("role", m.role);
        o.put("during", m.during);
        o.put("userNick", u == null ? "" : u.nick);
        o.put("userAvatar", u == null ? "" : u.avatar);
        // a manager for good (expireTime never) has no time left to count
        o.put("leftTime", m.expireTime == Long.MAX_VALUE ? 0 : Math.max(0, m.expireTime - now));
        return o;
    }

    /** a seat occupant as VoiceRoomCore.parseUserInfo reads it */
    JSONObject seatUser(Store.UserRec u, int index, long now) {
        JSONObject o = Http.obj();
        o.put("uid", u.uid);
        o.put("nick", u.nick);
        o.put("avatar", u.avatar);
        o.put("index", index);
        // aperture: 1 when the user has an aperture privilege in use; decoration: the mic background picture
        o.put("aperture", store.inUse(u, 4, now) != null ? 1 : 0);
        Store.OwnedPrivilege micBg = store.inUse(u, 7, now);
        o.put("decoration", micBg == null ? "" : Media.imageUrl(store.base, "privilege" + micBg.pid));
        return o;
    }

    static BigDecimal money(BigDecimal v) {
        return v.setScale(2, java.math.RoundingMode.DOWN);
    }
}
