/*
 * Part of the stand-in for the app's REST server (see StubServer): the gift catalogue, sending
 * gifts (diamonds or gold coins leave the sender; the receiver, the room owner and the sender's
 * inviter earn commission; a running PK counts it) and the gift records. A gift sent in a room is
 * broadcast in the room's IM chat room as a RoomGiftMessage ("VA:RoomGift", see ImApi).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Maps the gift routes onto handlers that all end in sendGifts or a record listing over the shared
 * Store. sendGifts checks the gift, the count, every receiver (an unknown id, the sender, a
 * receiver who blacklisted the sender) and the room before it charges, so a rejected call changes
 * no balance. Duplicate ids collapse in the LinkedHashSet, and the cost is price × num ×
 * receivers: price 10, num 3 and two receivers give each 30 and cost 60. Only after charging does
 * it add one GiftRecord per receiver, credit diamond-gift commission to the receiver, the room
 * owner and an inviter still inside the commission window, and score a running PK; then it
 * broadcasts, may send a big-gift banner judged by the whole cost, and pushes the new PK scores.
 * share divides by DIAMONDS_PER_RMB to four places, multiplies by the ratio and truncates to
 * cents, while record lists are reversed so the newest come first, then cut by SocialApi.page.
 */
final class GiftApi {

    private final Store store;
    private final Views views;

    GiftApi(Store store, Views views) {
        this.store = store;
        this.views = views;
    }

    void register(StubServer.Routes routes) {
        routes.open("gift/giftInfo", this::giftInfo);
        routes.user("room/sendGifts", (r, now) -> send(r, now, r.all("toUids")));
        routes.user("room/sendGift", (r, now) -> send(r, now, r.all("toUid")));
        routes.user("gift/send", this::giftSend);
        routes.user("room/roomGiftList", this::roomGiftList);
        // my gift records, received / sent: GiftInfoActivity's paths ("...?pageNo=%d")
        routes.user("gift/myReceivedGiftList", (r, now) -> myGifts(r, true));
        routes.user("gift/mySentGiftList", (r, now) -> myGifts(r, false));
    }

    /** {gifts: paid with diamonds, freeGifts: paid with gold coins} */
    private Object giftInfo(Http.Request r, long now) {
        JSONArray gifts = new JSONArray();
        for (Seed.GiftDef g : Seed.GIFTS) {
            gifts.add(views.gift(g));
        }
        JSONArray free = new JSONArray();
        for (Seed.GiftDef g : Seed.FREE_GIFTS) {
            free.add(views.gift(g));
        }
        JSONObject data = Http.obj();
        data.put("gifts", gifts);
        data.put("freeGifts", free);
        return Http.ok(data);
    }

    /** the old single-receiver call: giftId, amount, vactorId (the receiver) */
    private Object giftSend(Http.Request r, long now) {
        return sendGifts(r.user, Collections.singletonList(r.str("vactorId", "")), r.lng("giftId", 0),
                r.num("amount", 0), 0, now);
    }

    private Object send(Http.Request r, long now, List<String> toUids) {
        return sendGifts(r.user, toUids, r.lng("giftId", 0), r.num("num", 0), r.lng("roomId", 0), now);
    }

    JSONObject sendGifts(Store.UserRec from, List<String> toUids, long giftId, int num, long roomId, long now) {
        Seed.GiftDef gift = Seed.gift(giftId);
        if (gift == null) {
            return Http.fail(404, "礼物不存在");
        }
        if (num < 1) {
            return Http.fail(400, "请选择礼物数量");
        }
        Set<Store.UserRec> receivers = new LinkedHashSet<>();
        for (String id : toUids) {
            Store.UserRec to;
            try {
                to = store.user(Long.parseLong(id.trim()));
            } catch (NumberFormatException e) {
                to = null;
            }
            if (to == null) {
                return Http.fail(404, "收礼用户不存在");
            }
            if (to.uid == from.uid) {
                return Http.fail(400, "不能给自己送礼物");
            }
            if (to.blacklist.containsKey(from.uid)) {
                return Http.fail(403, "对方已将你拉黑，无法送礼");
            }
            receivers.add(to);
        }
        if (receivers.isEmpty()) {
            return Http.fail(400, "请选择收礼的人");
        }
        Store.RoomRec room = null;
        if (roomId != 0) {
            room = store.room(roomId);
            if (room == null) {
                return Http.fail(404, "房间不存在");
            }
            store.tidyRoom(room, now);
        }
        long each = (long) gift.price * num;
        long cost = each * receivers.size();
        if (gift.type == 1) {
            if (Store.diamonds(from) < cost) {
                return Http.fail(402, "钻石余额不足，请先充值");
            }
            Store.spendDiamonds(from, (int) cost);
        } else {
            if (from.gold < cost) {
                return Http.fail(402, "金币余额不足");
            }
            from.gold -= (int) cost;
        }
        Store.UserRec inviter = from.inviterUid == 0 ? null : store.user(from.inviterUid);
        if (inviter != null && now - from.invitedTime > Seed.INVITE_COMMISSION_DAYS * Store.DAY) {
            inviter = null;
        }
        for (Store.UserRec to : receivers) {
            Store.GiftRecord g = new Store.GiftRecord();
            g.givenId = store.nextRecordId++;
            g.roomId = room == null ? 0 : room.roomId;
            g.hostUid = room == null ? 0 : room.owUid;
            g.fromUid = from.uid;
            g.toUid = to.uid;
            g.giftId = gift.giftId;
            g.amount = num;
            g.total = each;
            g.giftType = gift.type;
            g.giftRatio = gift.type == 1 ? Double.parseDouble(Seed.GIFT_COMMISSION_RATIO) : 0;
            g.createTime = now;
            store.giftRecords.add(g);
            if (gift.type == 1) {
                BigDecimal earned = share(each, Seed.GIFT_COMMISSION_RATIO);
                to.giftCommission = to.giftCommission.add(earned);
                to.commission = to.commission.add(earned);
                Store.UserRec owner = room == null ? null : store.user(room.owUid);
                if (owner != null) {
                    BigDecimal roomShare = share(each, Seed.ROOM_COMMISSION_RATIO);
                    owner.roomCommission = owner.roomCommission.add(roomShare);
                    owner.commission = owner.commission.add(roomShare);
                }
                if (inviter != null) {
                    BigDecimal inviteShare = share(each, Seed.INVITE_COMMISSION_RATIO);
                    inviter.inviteCommission = inviter.inviteCommission.add(inviteShare);
                    inviter.commission = inviter.commission.add(inviteShare);
                }
            }
            if (room != null && room.currentPk != null) {
                countPk(room.currentPk, from.uid, to.uid, gift.type == 1 ? each : 0);
            }
        }
        if (room != null) {
            broadcast(room, from, receivers, gift, num, now);
            if (gift.type == 1) {
                bigGift(room, from, receivers.iterator().next(), gift, num, cost, now);
            }
        }
        if (room != null && room.currentPk != null) {
            JSONObject pk = views.pk(room.currentPk, now);
            JSONObject cmd = ImApi.cmd("roompk_update");
            cmd.put("groupAScore", pk.getIntValue("groupAScore"));
            cmd.put("groupBScore", pk.getIntValue("groupBScore"));
            cmd.put("leftSeconds", pk.getIntValue("leftSeconds"));
            ImApi.roomCmd(store, room.roomId, from.uid, cmd, now);
        }
        JSONObject data = Http.obj();
        data.put("chargeBalance", from.chargeDiamonds);
        data.put("freeBalance", from.freeDiamonds);
        data.put("goldBalance", from.gold);
        return Http.ok(data);
    }

    /** message/RoomGiftMessage's JSON: who gave what to whom (toUids and count for several receivers) */
    private void broadcast(Store.RoomRec room, Store.UserRec from, Set<Store.UserRec> receivers, Seed.GiftDef gift,
                           int num, long now) {
        StringBuilder nicks = new StringBuilder();
        StringBuilder uids = new StringBuilder();
        for (Store.UserRec to : receivers) {
            nicks.append(nicks.length() == 0 ? "" : "、").append(to.nick);
            uids.append(uids.length() == 0 ? "" : ",").append(to.uid);
        }
        JSONObject body = Http.obj();
        body.put("nickFrom", from.nick);
        body.put("nickTo", nicks.toString());
        body.put("unit", gift.unit);
        body.put("num", num);
        body.put("gift", gift.name);
        body.put("icon", views.gift(gift).getString("icon"));
        body.put("template", "");
        body.put("hit", 1);
        body.put("fromUid", from.uid);
        body.put("toUid", receivers.iterator().next().uid);
        body.put("toUids", uids.toString());
        body.put("animationResUrl", "");
        body.put("count", receivers.size());
        ImApi.publish(store, room.roomId, from.uid, "VA:RoomGift", body, now);
    }

    /** diamond value of one sending from which every room hears of it (all-channel banner) */
    static final long ALL_CHANNEL_GIFT_VALUE = 1314;
    /** diamond value of one sending from which its room shows it in a stream-light banner */
    static final long STREAM_LIGHT_GIFT_VALUE = 520;

    /**
     * A big sending: message/RoomAllChannelGiftMessage to the chat room of every room (each member
     * app shows it in the room it is in), or message/RoomGiftStreamLightMessage to its own room.
     */
    private void bigGift(Store.RoomRec room, Store.UserRec from, Store.UserRec to, Seed.GiftDef gift, int num,
                         long value, long now) {
        if (value < STREAM_LIGHT_GIFT_VALUE) {
            return;
        }
        boolean allRooms = value >= ALL_CHANNEL_GIFT_VALUE;
        JSONObject body = Http.obj();
        body.put("nickFrom", from.nick);
        body.put("nickTo", to.nick);
        body.put("num", num);
        body.put("gift", gift.name);
        body.put("icon", views.gift(gift).getString("icon"));
        body.put("hit", 1);
        body.put("fromUid", from.uid);
        body.put("toUid", to.uid);
        body.put("fromUserAvatar", from.avatar);
        body.put("toUserAvatar", to.avatar);
        body.put("showTime", 5000);
        body.put("bannerBgResUrl", Media.imageUrl(store.base, allRooms ? "banner-all-rooms" : "banner-room"));
        if (!allRooms) {
            ImApi.publish(store, room.roomId, from.uid, "VA:CurrentRoomGift", body, now);
            return;
        }
        for (Store.RoomRec r : store.rooms.values()) {
            ImApi.publish(store, r.roomId, from.uid, "VA:AllRoomGift", body, now);
        }
    }

    /** RMB earned from a diamond value: value / 10 * ratio, to the cent */
    static BigDecimal share(long diamonds, String ratio) {
        return BigDecimal.valueOf(diamonds)
                .divide(BigDecimal.valueOf(Seed.DIAMONDS_PER_RMB), 4, RoundingMode.DOWN)
                .multiply(new BigDecimal(ratio))
                .setScale(2, RoundingMode.DOWN);
    }

    /** type 1: the number of different givers to a group; type 2: the diamond value it received */
    private static void countPk(Store.Pk pk, long fromUid, long toUid, long value) {
        boolean a = pk.groupA.contains(toUid);
        boolean b = pk.groupB.contains(toUid);
        if (!a && !b) {
            return;
        }
        if (pk.type == 1) {
            if (a && pk.groupAGivers.add(fromUid)) {
                pk.groupAScore++;
            }
            if (b && pk.groupBGivers.add(fromUid)) {
                pk.groupBScore++;
            }
        } else {
            if (a) {
                pk.groupAScore += (int) value;
            }
            if (b) {
                pk.groupBScore += (int) value;
            }
        }
    }

    /** {giftList} of a room, newest first; the app asks page 0 first, which is page 1 */
    private Object roomGiftList(Http.Request r, long now) {
        long roomId = r.lng("roomId", 0);
        if (store.room(roomId) == null) {
            return Http.fail(404, "房间不存在");
        }
        List<Store.GiftRecord> list = new ArrayList<>();
        for (Store.GiftRecord g : store.giftRecords) {
            if (g.roomId == roomId) {
                list.add(g);
            }
        }
        return recordPage(list, r.page());
    }

    private Object myGifts(Http.Request r, boolean received) {
        List<Store.GiftRecord> list = new ArrayList<>();
        for (Store.GiftRecord g : store.giftRecords) {
            if (received ? g.toUid == r.user.uid : g.fromUid == r.user.uid) {
                list.add(g);
            }
        }
        return recordPage(list, r.page());
    }

    private JSONObject recordPage(List<Store.GiftRecord> list, int pageNo) {
        Collections.reverse(list);
        JSONArray giftList = new JSONArray();
        for (Store.GiftRecord g : SocialApi.page(list, pageNo, SocialApi.PAGE_SIZE)) {
            giftList.add(views.giftRecord(g));
        }
        JSONObject data = Http.obj();
        data.put("giftList", giftList);
        return Http.ok(data);
    }
}
