/*
 * Wraps room operations as HTTP calls to REST_SERVER, which comes from RestService, by way of
 * OkHttpClientUtil. Each static method packs its arguments into a form-encoded body, or into a
 * query string, and hands the URL, body and caller's callback to doPost or doGet. Every method
 * returns void, so results reach the caller only through the callback. The class keeps no state
 * between calls and imposes no call order. Any sequencing, such as taking a seat before sending
 * its heartbeat, is left to callers and the server.
 */
package com.talrevo.mm.remote;

import com.talrevo.mm.util.OkHttpClientUtil;
import com.orhanobut.logger.Logger;

import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

/**
 * Has no fields of its own; every URL is the inherited REST_SERVER prefix followed by a relative
 * path such as room/count.
 */
public class RoomService implements RestService {

    /**
     * Single-field form: roomId goes out unchanged under the same name.
     */
    public static void getRoomVactors(String roomId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/vactors", formBody, callback);
    }

    /**
     * The uid argument is sent under the roomId form field, so the server receives it as a room
     * id.
     */
    public static void isRoomManager(String uid, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", uid)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/isManager", formBody, callback);
    }

    public static void countRoomUsers(String roomId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/count", formBody, callback);
    }

    /**
     * Sends both ids as given; no check is made here that either is non-empty.
     */
    public static void sendEntryNotify(String uid, String roomId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("uid", uid)
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/sendEntryNotify", formBody, callback);
    }

    /**
     * The room password travels as an ordinary form field named password, alongside nick and
     * roomId.
     */
    public static void sendEntryVoiceRoomNotify(String nick, String roomId, String roomPwd, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("nick", nick)
                .add("roomId", roomId)
                .add("password", roomPwd)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/enterVoiceRoom", formBody, callback);
    }

    /**
     * Leave notice mirrors sendEntryNotify but posts to room/leaveVoiceRoom.
     */
    public static void sendLeaveVoiceRoomNotify(String uid, String roomId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("uid", uid)
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/leaveVoiceRoom", formBody, callback);
    }

    public static void getVoiceRoomSeatInfo(String roomId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/seatInfo", formBody, callback);
    }

    /**
     * The seat index is already a string and is sent as is, with no parsing or range check here,
     * so seat validation rests with the server.
     */
    public static void takeSeat(String uid, String index, String roomId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("uid", uid)
                .add("index", index)
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/takeSeat", formBody, callback);
    }

    /**
     * Only index and roomId identify the seat; no user id is sent.
     */
    public static void leaveSeat(String index, String roomId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("index", index)
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/leaveSeat", formBody, callback);
    }

    /**
     * GET request; roomId is concatenated straight into the query string without encoding.
     */
    public static void voiceRoomGifts(String roomId, RestRequestCallback callback) {
        OkHttpClientUtil.doGet(REST_SERVER + "gift/giftInfo?roomId=" + roomId, callback);
    }

    /**
     * The int arguments become decimal text through "" + value. For example, giftId 7 and num 3
     * are sent as "7" and "3".
     */
    public static void sendGift(String toUid, int giftId, int num, String vactorId, String roomId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("toUid", toUid)
                .add("giftId", "" + giftId)
                .add("num", "" + num)
                .add("vactorId", vactorId)
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/sendGift", formBody, callback);
    }

    /**
     * Sends one gift to several users by repeating the toUids field once per id.
     */
    public static void sendGifts(List<Long> uids, int giftId, int num, String vactorId, String roomId, RestRequestCallback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        // For uids [101, 102] the body starts toUids=101&toUids=102 before giftId. An empty list
        // sends no toUids field at all. A null element throws at toString before any request is
        // made.
        for (Long uid : uids) {
            builder.add("toUids", uid.toString());
        }
        builder.add("giftId", "" + giftId);
        builder.add("num", "" + num);
        builder.add("vactorId", vactorId);
        builder.add("roomId", roomId);

        OkHttpClientUtil.doPost(REST_SERVER + "room/sendGifts", builder.build(), callback);
    }

    /**
     * String.format with %s turns a null roomId into the text "null", so a request is still sent.
     */
    public static void getRoomInfo(String roomId, RestRequestCallback callback) {
        OkHttpClientUtil.doGet(REST_SERVER + String.format("room/info?roomId=%s", roomId), callback);
    }

    /**
     * isMute is forwarded as the caller's string, with no conversion from a boolean.
     */
    public static void userMute(String index, String isMute, String roomId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("index", index)
                .add("isMute", isMute)
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/userMute", formBody, callback);
    }

    public static void playDice(String roomId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/playDice", formBody, callback);
    }

    /**
     * page is sent as its decimal text, for example 2 becomes "2".
     */
    public static void list(int page, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("page", "" + page)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/list", formBody, callback);
    }

    /**
     * The form field name keeps the same spelling as the parameter, catgory, and its value is the
     * int in decimal.
     */
    public static void createRoom(String name, String intro, int catgory, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("name", name)
                .add("intro", intro)
                .add("catgory", String.valueOf(catgory))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/create", formBody, callback);
    }

    /**
     * Keeps the builder open and builds it only at the call, which gives the same body as the
     * chained form used elsewhere.
     */
    public static void queryGiftRecord(String roomId, int pageNo, RestRequestCallback callback) {
        FormBody.Builder fb = new FormBody.Builder()
                .add("roomId", roomId)
                .add("pageNo", String.valueOf(pageNo));
        OkHttpClientUtil.doPost(REST_SERVER + "room/roomGiftList", fb.build(), callback);
    }

    /**
     * Generic POST with an empty form. url is a path relative to REST_SERVER, and any query string
     * inside it is sent unchanged.
     */
    public static void request(String url, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + url, formBody, callback);
    }

    /**
     * The group id is fixed in the URL rather than the body; the empty form body keeps the request
     * a POST.
     */
    public static void queryRoomThemeList(RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "ad/adList?groupId=10003", formBody, callback);
    }

    public static void setRoomThemeId(String roomId, String imageId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("themeId", imageId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/setTheme", formBody, callback);
    }

    /**
     * Same pattern as queryRoomThemeList, with a different fixed groupId in the query string.
     */
    public static void queryRoomMicExpressionList(RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "ad/adList?groupId=10004", formBody, callback);

    }

    /**
     * imageId is sent under the iconId field, and index selects the seat.
     */
    public static void sendMicExpression(String roomId, String imageId, String index, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("index", index)
                .add("iconId", imageId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/setMicIcon", formBody, callback);
    }

    /**
     * Sends no room or user id; the request carries only whatever OkHttpClientUtil adds.
     */
    public static void queryMyRoomInfo(RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/myRoomInfo", formBody, callback);
    }

    /**
     * The uid argument is sent as roomId, as in isRoomManager.
     */
    public static void queryOnlineUserList(String uid, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", uid)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/members", formBody, callback);
    }

    /**
     * The uid argument goes out as roomId, and the int index is sent as decimal text.
     */
    public static void seatHeartbeat(String uid, int index, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", uid)
                .add("index", String.valueOf(index))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/seatHeartbeat", formBody, callback);
    }

    /**
     * typeId becomes the groupId query value, so callers choose the group that the fixed-id
     * queries above hard-code.
     */
    public static void queryRoomMicDecorationList(int typeId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "ad/adList?groupId=" + typeId, formBody, callback);
    }

    /**
     * Requires ids and indices to each hold at least nine entries. Entries past the ninth are
     * ignored. A shorter array throws ArrayIndexOutOfBoundsException before any request is sent,
     * and a null roomid is appended as the text "null".
     */
    public static void setRoomMicDecoration(String roomid, int[] ids, int[] indices, RestRequestCallback callback) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // The decorations for all nine seats are sent as query parameters; the form body stays empty
        StringBuilder urlBuilder = new StringBuilder(REST_SERVER + "room/setMicroDecorate");
        urlBuilder.append("?roomId=");
        urlBuilder.append(roomid);
        for (int i = 0; i < 9; i++) {
            // Locale.ENGLISH keeps %d as ASCII digits whatever the device locale. For example,
            // i=2, ids[2]=15 and indices[2]=2 append
            // &microDecorates[2].id=15&microDecorates[2].index=2.
            urlBuilder.append(String.format(Locale.ENGLISH, "&microDecorates[%d].id=%d", i, ids[i]));
            urlBuilder.append(String.format(Locale.ENGLISH, "&microDecorates[%d].index=%d", i, indices[i]));
        }
        String url = urlBuilder.toString();
        // Logs the complete URL, including roomId and all eighteen decoration values, before
        // sending.
        Logger.d("setRoomMicDecoration url = " + url);
        // The form body is empty; all data travels in the URL built above.
        OkHttpClientUtil.doPost(url, formBuilder.build(), callback);
    }

    /**
     * The password is sent as a plain form field named password.
     */
    public static void setRoomPassword(String roomId, String password, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("password", password)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/setPassword", formBody, callback);
    }

    /**
     * The boolean is sent as "true" or "false" via String.valueOf.
     */
    public static void blockSeat(String roomId, int index, boolean isBlock, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("index", String.valueOf(index))
                .add("isBlock", String.valueOf(isBlock))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/blockSeat", formBody, callback);
    }

    /**
     * The isOn argument is sent under the field name isOpen.
     */
    public static void switchMusic(String roomId, int index, boolean isOn, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("index", String.valueOf(index))
                .add("isOpen", String.valueOf(isOn))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/switchMusic", formBody, callback);
    }

    /**
     * Identifies the seat by roomId and numeric index only, as leaveSeat does.
     */
    public static void owTakeOffSeat(String roomId, int index, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("index", String.valueOf(index))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/owTakeOffSeat", formBody, callback);
    }

    /**
     * The long uid becomes decimal text under targetUid.
     */
    public static void owTakeOffRoom(String roomId, long uid, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("targetUid", String.valueOf(uid))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/owTakeOffRoom", formBody, callback);
    }

    /**
     * The lock state is sent as "true" or "false" in the lock field.
     */
    public static void lockRoomChat(String roomId, boolean isLocked, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("lock", String.valueOf(isLocked))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/lockRoomChat", formBody, callback);
    }

    /**
     * The long duration is sent as lockSeconds. The same lock field carries true or false, so one
     * call both sets and clears a user's chat lock.
     */
    public static void lockRoomUserChat(String roomId, long targetUid, boolean isBlock, long duration, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("lockUid", String.valueOf(targetUid))
                .add("lock", String.valueOf(isBlock))
                .add("lockSeconds", String.valueOf(duration))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/lockRoomUserChat", formBody, callback);
    }

    /**
     * Sends roomId and targetUid; the lock time comes back only through the callback.
     */
    public static void getRoomUserChatLockTimeInSeconds(String roomId, long targetUid, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("targetUid", String.valueOf(targetUid))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/getRoomUserChatLockTimeInSeconds", formBody, callback);
    }

    /**
     * The target user's id is sent under the field userNum, not targetUid.
     */
    public static void owPullSeat(String roomId, long targetUid, int index, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("userNum", String.valueOf(targetUid))
                .add("index", String.valueOf(index))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/owPullSeat", formBody, callback);
    }

    /**
     * groupAUids and groupBUids are sent as already-formatted strings. This method neither joins
     * nor splits them, so the caller decides their layout. mode is sent as type.
     */
    public static void startPk(String roomId, int mode, int timeInSeconds, String groupAUids, String groupBUids, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("type", String.valueOf(mode))
                .add("seconds", String.valueOf(timeInSeconds))
                .add("groupAUids", groupAUids)
                .add("groupBUids", groupBUids)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "roompk/startPk", formBody, callback);
    }

    /**
     * PK calls use the roompk/ path prefix instead of room/.
     */
    public static void getCurrentPkInfo(String roomId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "roompk/getCurrentPkInfo", formBody, callback);
    }

    /**
     * Both paging values are sent as decimal text.
     */
    public static void queryRoomPkHistory(String roomId, int pageNo, int count, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("pageNo", String.valueOf(pageNo))
                .add("count", String.valueOf(count))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "roompk/roomPkList", formBody, callback);
    }

    /**
     * The time in seconds is sent under the field timeout.
     */
    public static void setManager(String roomId, long userId, long timeInSecond, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("targetUid", String.valueOf(userId))
                .add("timeout", String.valueOf(timeInSecond))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/setManager", formBody, callback);
    }

    public static void queryManagerList(String roomId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/managerList", formBody, callback);
    }

    /**
     * Needs only roomId and targetUid; unlike setManager, no duration is sent.
     */
    public static void removeManager(String roomId, long userId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("targetUid", String.valueOf(userId))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/removeManager", formBody, callback);
    }

    /**
     * The extension in seconds is sent under the field addtime.
     */
    public static void addManagerTime(String roomId, long userId, int timeInSecond, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("targetUid", String.valueOf(userId))
                .add("addtime", String.valueOf(timeInSecond))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/addManagerTime", formBody, callback);
    }

    /**
     * Posts roomId to the nested path room/activity/list.
     */
    public static void roomActList(String roomId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/activity/list", formBody, callback);
    }
}
