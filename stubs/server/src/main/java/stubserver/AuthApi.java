/*
 * Part of the stand-in for the app's REST server (see StubServer): login by SMS code, third-party
 * login and register, the token session (refresh, logout), the user's own profile and album,
 * uploads, the login / security mobiles and the privileges (mounts, medals, ...) a user holds.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class AuthApi {

    /**
     * The one shared state for all handlers: users, sessions, SMS codes, files, gift records. The
     * handlers here mutate its records in place, with no copies.
     */
    private final Store store;
    private final Views views;

    AuthApi(Store store, Views views) {
        this.store = store;
        this.views = views;
    }

    /**
     * Handlers registered with routes.user read r.user without a null check, so they rely on that
     * kind of route to supply the caller. Handlers registered with routes.open must not use
     * r.user; logout reads only r.token, which may be null.
     */
    void register(StubServer.Routes routes) {
        routes.open("loginCode", this::loginCode);
        // A second path for the same handler, so both code requests behave the same.
        routes.open("sms/validcode", this::loginCode);
        routes.open("verifyCode", this::verifyCode);
        routes.open("register", this::registerUser);
        routes.open("thirdLogin", this::thirdLogin);
        routes.open("refreshLoginToken", this::refreshLoginToken);
        routes.open("logout", this::logout);
        routes.user("updateDeviceId", this::updateDeviceId);

        routes.user("user/userInfo", this::userInfo);
        routes.user("user/userDetailInfo", this::userDetailInfo);
        routes.user("user/userCard", this::userCard);
        routes.open("user/tags", this::tags);
        routes.user("user/userEdit", this::userEdit);
        routes.user("user/uploadPicture", this::uploadPicture);
        routes.user("user/uploadAvatar", this::uploadAvatar);
        routes.user("user/deletePicture", this::deletePicture);
        // Both upload paths share one handler and reply in the same shape.
        routes.user("upload", this::upload);
        routes.user("upload/uploadFile", this::upload);
        // Only acknowledges the call; no state is read or changed.
        routes.user("user/heartBeat", (r, now) -> Http.ok());

        routes.user("user/getMyLoginMobile", this::getMyLoginMobile);
        routes.user("user/bindLoginMobile", this::bindLoginMobile);
        routes.user("user/getMySecMobile", this::getMySecMobile);
        routes.user("user/sendSecMobileVerifyCode", this::sendSecMobileVerifyCode);
        routes.user("user/verifySecMobile", this::verifySecMobile);
        routes.user("user/changeSecMobile", this::changeSecMobile);

        routes.user("userprivilege/userPagePrivilegeInfo", this::userPagePrivilegeInfo);
        routes.user("userprivilege/setPrivilegeUse", this::setPrivilegeUse);
        routes.user("userprivilege/listMyInUsePrivilegesByGroupIds", this::listMyInUsePrivileges);
    }

    // ---- login ----

    private Object loginCode(Http.Request r, long now) {
        // A code is issued for any well-formed mobile, whether or not an account already uses it.
        String mobile = r.text("mobile");
        if (!Store.isMobile(mobile)) {
            return Http.fail(400, "请输入正确的手机号");
        }
        store.issueSmsCode(mobile, now);
        return Http.ok();
    }

    /**
     * Logs in by mobile and SMS code, and creates the account on the first valid code for an
     * unknown mobile. The format and empty-code checks run before checkSmsCode, so malformed
     * requests never reach the code check.
     */
    private Object verifyCode(Http.Request r, long now) {
        String mobile = r.text("mobile");
        String code = r.text("code");
        if (!Store.isMobile(mobile)) {
            return Http.fail(400, "请输入正确的手机号");
        }
        if (code.isEmpty()) {
            return Http.fail(400, "请输入验证码");
        }
        if (!store.checkSmsCode(mobile, code, now)) {
            return Http.fail(403, "验证码错误或已过期");
        }
        Store.UserRec u = store.userByMobile(mobile);
        if (u == null) {
            u = store.newUser(now);
            u.mobile = mobile;
        }
        // Replaced unconditionally, even with an empty value. refreshLoginToken differs: it keeps
        // the old deviceId when the field is empty.
        u.deviceId = r.text("deviceId");
        return loggedIn(u, now);
    }

    /** register: a mobile account (with its SMS code) or a third-party account (thirdType + thirdName) */
    private Object registerUser(Http.Request r, long now) {
        String mobile = r.text("mobile");
        String thirdType = r.text("thirdType");
        String thirdName = r.text("thirdName");
        // Both thirdType and thirdName must be present. For example, a thirdType of "x" with an
        // empty thirdName and no mobile falls through to the 400 "请输入手机号" reply.
        boolean third = !thirdType.isEmpty() && !thirdName.isEmpty();
        if (!mobile.isEmpty()) {
            if (!Store.isMobile(mobile)) {
                return Http.fail(400, "请输入正确的手机号");
            }
            if (!store.checkSmsCode(mobile, r.text("code"), now)) {
                return Http.fail(403, "验证码错误或已过期");
            }
            // A taken mobile is refused only after its code has passed, so the 409 reply needs a
            // valid code.
            if (store.userByMobile(mobile) != null) {
                return Http.fail(409, "该手机号已注册，请直接登录");
            }
        } else if (!third) {
            return Http.fail(400, "请输入手机号");
        }
        // A request can carry both a mobile and a third-party pair, and then both must be unused.
        if (third && thirdUser(thirdType, thirdName) != null) {
            return Http.fail(409, "该账号已注册，请直接登录");
        }
        Store.UserRec u = store.newUser(now);
        // An empty mobile is stored as null, because getMyLoginMobile and bindLoginMobile test for
        // null, not for empty text.
        u.mobile = mobile.isEmpty() ? null : mobile;
        if (third) {
            u.thirdType = thirdType;
            u.thirdId = thirdName;
        }
        String password = r.text("password");
        // The value is stored as sent. Storing null when it is empty lets a later userEdit set a
        // password without giving the old one.
        u.passwordMd5 = password.isEmpty() ? null : password;
        if (!r.text("nick").isEmpty()) {
            // Truncated to the same 16-character limit that userEdit enforces by rejecting longer
            // nicks.
            u.nick = cut(r.text("nick"), 16);
        }
        u.avatar = r.text("avatar");
        // the register call sends "0" for male, anything else for female
        String gender = r.text("gender");
        if (!gender.isEmpty()) {
            // "0" gives sex 2, and any other non-empty value gives 1. An empty gender leaves
            // whatever newUser set.
            u.sex = gender.equals("0") ? 2 : 1;
        }
        u.intro = r.text("intro");
        // For this call the device id comes from aliasName, not from deviceId.
        u.deviceId = r.text("aliasName");
        return loggedIn(u, now);
    }

    /**
     * A linear scan over all users that returns the first match, or null. Accounts with a null
     * thirdType never match, because the equals call runs on the argument.
     */
    private Store.UserRec thirdUser(String thirdType, String id) {
        for (Store.UserRec u : store.users.values()) {
            if (thirdType.equals(u.thirdType) && id.equals(u.thirdId)) {
                return u;
            }
        }
        return null;
    }

    /** the app sends the account id it later registers with as aliasName, the platform uid as openId */
    private Object thirdLogin(Http.Request r, long now) {
        String thirdType = r.text("thirdType");
        Store.UserRec u = null;
        if (!r.text("aliasName").isEmpty()) {
            u = thirdUser(thirdType, r.text("aliasName"));
        }
        if (u == null && !r.text("openId").isEmpty()) {
            u = thirdUser(thirdType, r.text("openId"));
        }
        if (u == null) {
            return Http.fail(404, "账号未注册");
        }
        return loggedIn(u, now);
    }

    private Object refreshLoginToken(Http.Request r, long now) {
        Store.Session s = store.refreshTokens.get(r.text("refreshToken"));
        // A refresh token that expires exactly at `now` already counts as expired.
        if (s == null || s.refreshExpireTime <= now) {
            return Http.fail(401, "登录已失效，请重新登录");
        }
        Store.UserRec u = store.user(s.uid);
        // The old session is dropped before the user check, so each refresh token works once, even
        // when its user no longer exists.
        store.dropSession(s);
        if (u == null) {
            return Http.fail(401, "登录已失效，请重新登录");
        }
        if (!r.text("deviceId").isEmpty()) {
            u.deviceId = r.text("deviceId");
        }
        return loggedIn(u, now);
    }

    private Object logout(Http.Request r, long now) {
        // A missing or unknown token still gets ok, so logging out twice does no harm.
        Store.Session s = r.token == null ? null : store.sessions.get(r.token);
        if (s != null) {
            store.dropSession(s);
        }
        return Http.ok();
    }

    private Object updateDeviceId(Http.Request r, long now) {
        r.user.deviceId = r.text("deviceId");
        return Http.ok();
    }

    /** a new session, the daily login reward, and the reply the app's JWTAuthCallbackWrapper reads */
    private JSONObject loggedIn(Store.UserRec u, long now) {
        dailyLogin(u, now);
        Store.Session s = store.login(u, now);
        JSONObject data = Http.obj();
        data.put("token", s.token);
        data.put("refreshToken", s.refreshToken);
        data.put("expireTime", s.expireTime);
        // the IM stand-in takes the user id from the text before '@' (see Store.imToken)
        data.put("rongToken", store.imToken(u));
        data.put("user", views.user(u));
        return Http.ok(data);
    }

    /**
     * Rewards at most once per day number. For example, with lastLoginDay 100 and loginDays 4: a
     * login on day 101 makes loginDays 5, a login on day 103 resets it to 1, and a second login on
     * day 100 returns at once with no gold.
     */
    private void dailyLogin(Store.UserRec u, long now) {
        long day = Store.dayNumber(now);
        if (u.lastLoginDay == day) {
            return;
        }
        u.loginDays = u.lastLoginDay == day - 1 ? u.loginDays + 1 : 1;
        u.lastLoginDay = day;
        u.gold += Seed.DAILY_LOGIN_GOLD;
        store.addSysMsg(u, "登录奖励", "你已连续登录" + u.loginDays + "天，今天获得奖励+" + Seed.DAILY_LOGIN_GOLD + "金币", now);
    }

    // ---- profile ----

    private Store.UserRec target(Http.Request r) {
        // An absent or zero targetUid means the caller. Any other uid is looked up and may be
        // null, which the callers turn into a 404.
        long uid = r.lng("targetUid", 0);
        return uid == 0 ? r.user : store.user(uid);
    }

    private Object userInfo(Http.Request r, long now) {
        Store.UserRec u = target(r);
        if (u == null) {
            return Http.fail(404, "用户不存在");
        }
        JSONObject data = Http.obj();
        data.put("user", views.user(u));
        // withAlbum defaults to false here but to true in userDetailInfo.
        if (r.bool("withAlbum", false)) {
            data.put("album", views.albumList(u));
        }
        return Http.ok(data);
    }

    /** bean/room/UserDetail */
    private Object userDetailInfo(Http.Request r, long now) {
        Store.UserRec u = target(r);
        if (u == null) {
            return Http.fail(404, "用户不存在");
        }
        Store.UserRec me = r.user;
        JSONObject data = Http.obj();
        data.put("user", views.user(u));
        data.put("album", r.bool("withAlbum", true) ? views.albumList(u) : new JSONArray());
        data.put("giftCounts", giftCounts(u));
        // These three flags are read from the caller's own maps, keyed by the target's uid.
        data.put("isBlack", me.blacklist.containsKey(u.uid));
        data.put("subscrible", me.following.containsKey(u.uid));
        data.put("friend", me.friends.containsKey(u.uid));
        // Fans are counted by scanning every user's following map, so this costs one pass over all
        // users per request.
        long fans = 0;
        for (Store.UserRec other : store.users.values()) {
            if (other.following.containsKey(u.uid)) {
                fans++;
            }
        }
        data.put("fansCount", fans);
        // An inRoomId of 0 means not in a room. A room id that store.room cannot find gives the
        // same reply: roomId 0, room null, isLiving false.
        Store.RoomRec room = u.inRoomId == 0 ? null : store.room(u.inRoomId);
        data.put("roomId", room == null ? 0 : room.roomId);
        data.put("room", room == null ? null : views.roomBean(room));
        data.put("isLiving", room != null);
        return Http.ok(data);
    }

    /** the gift wall: each gift received, with how many and their total value */
    private JSONArray giftCounts(Store.UserRec u) {
        // A LinkedHashMap keeps gifts in the order they were first received. The two slots sum
        // amount and total; for example, two records of one gift with amounts 1 and 3 and totals
        // 10 and 30 give count 4 and allamount 40.
        Map<Long, long[]> counts = new java.util.LinkedHashMap<>();
        for (Store.GiftRecord g : store.giftRecords) {
            if (g.toUid == u.uid) {
                long[] c = counts.computeIfAbsent(g.giftId, k -> new long[2]);
                c[0] += g.amount;
                c[1] += g.total;
            }
        }
        JSONArray a = new JSONArray();
        for (Map.Entry<Long, long[]> e : counts.entrySet()) {
            Seed.GiftDef def = Seed.gift(e.getKey());
            // Gifts without a definition in Seed are left off the wall but were still counted
            // above.
            if (def == null) {
                continue;
            }
            JSONObject o = views.gift(def);
            o.put("count", e.getValue()[0]);
            o.put("allamount", e.getValue()[1]);
            a.add(o);
        }
        return a;
    }

    /** the old profile screen: the user and the album as {picId, url} */
    private Object userCard(Http.Request r, long now) {
        JSONObject data = Http.obj();
        data.put("user", views.user(r.user));
        JSONArray album = new JSONArray();
        for (Store.AlbumPic p : r.user.album) {
            JSONObject o = Http.obj();
            o.put("picId", p.picId);
            o.put("url", p.url);
            album.add(o);
        }
        data.put("album", album);
        return Http.ok(data);
    }

    private Object tags(Http.Request r, long now) {
        JSONArray tags = new JSONArray();
        for (String[] t : Seed.TAGS) {
            JSONObject o = Http.obj();
            // The first column of each Seed.TAGS row must be an integer string, otherwise parseInt
            // throws.
            o.put("value", Integer.parseInt(t[0]));
            o.put("text", t[1]);
            tags.add(o);
        }
        JSONObject data = Http.obj();
        data.put("tags", tags);
        return Http.ok(data);
    }

    /** changes the fields that come: nick, sex, birthday, label, city, intro, height, picIds (album order), password */
    private Object userEdit(Http.Request r, long now) {
        Store.UserRec u = r.user;
        if (r.has("nick")) {
            String nick = r.text("nick");
            if (nick.isEmpty()) {
                return Http.fail(400, "昵称不能为空");
            }
            // The limit counts UTF-16 chars, because it uses String.length.
            if (nick.length() > 16) {
                return Http.fail(400, "昵称最多16个字");
            }
            String bad = SystemApi.sensitiveWordIn(nick);
            if (bad != null) {
                return Http.fail(400, "昵称含有敏感词：" + bad);
            }
        }
        if (r.has("intro")) {
            String bad = SystemApi.sensitiveWordIn(r.text("intro"));
            if (bad != null) {
                return Http.fail(400, "简介含有敏感词：" + bad);
            }
        }
        Long birthday = null;
        // An empty birthday is ignored rather than clearing the stored one.
        if (r.has("birthday") && !r.text("birthday").isEmpty()) {
            birthday = parseDate(r.text("birthday"));
            if (birthday == null) {
                return Http.fail(400, "生日格式不正确");
            }
        }
        if (r.has("oldPassword") || r.has("newPassword")) {
            // When no password is stored, any oldPassword passes. Otherwise the comparison ignores
            // letter case.
            if (u.passwordMd5 != null && !u.passwordMd5.equalsIgnoreCase(r.text("oldPassword"))) {
                return Http.fail(403, "原密码不正确");
            }
            if (r.text("newPassword").isEmpty()) {
                return Http.fail(400, "新密码不能为空");
            }
            u.passwordMd5 = r.text("newPassword");
        }
        boolean nickSet = false;
        if (r.has("nick")) {
            u.nick = r.text("nick");
            nickSet = true;
        }
        if (r.has("sex")) {
            // The current value is passed as the fallback for r.num, and the same applies to
            // height below.
            u.sex = r.num("sex", u.sex);
        }
        if (birthday != null) {
            u.birthday = birthday;
        }
        if (r.has("label")) {
            u.label = r.text("label");
        }
        if (r.has("city")) {
            u.city = r.text("city");
        }
        if (r.has("intro")) {
            u.intro = r.text("intro");
        }
        if (r.has("height")) {
            u.height = r.num("height", u.height);
        }
        if (r.has("picIds")) {
            reorderAlbum(u, r.text("picIds"));
        }
        // the register screen fills in avatar, nick and birthday: after that the user is no longer new
        if (u.newUser && nickSet && !u.avatar.isEmpty() && u.birthday != 0) {
            u.newUser = false;
        }
        JSONObject data = Http.obj();
        data.put("user", views.user(u));
        return Http.ok(data);
    }

    /** "yyyy-MM-dd" (China time) or epoch millis */
    static Long parseDate(String text) {
        if (text.matches("-?\\d{9,}")) {
            return Long.parseLong(text);
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        f.setLenient(false);
        try {
            return f.parse(text).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Pictures named in picIds come first, in the listed order; the rest follow in their previous
     * order. For example, an album [3, 5, 8] with picIds "8, 3,8,x" becomes [8, 3, 5]: repeated
     * and unknown ids are ignored.
     */
    private static void reorderAlbum(Store.UserRec u, String picIds) {
        List<Store.AlbumPic> ordered = new ArrayList<>();
        for (String id : picIds.split(",")) {
            id = id.trim();
            if (id.isEmpty()) {
                continue;
            }
            for (Store.AlbumPic p : u.album) {
                if (String.valueOf(p.picId).equals(id) && !ordered.contains(p)) {
                    ordered.add(p);
                }
            }
        }
        for (Store.AlbumPic p : u.album) {
            if (!ordered.contains(p)) {
                ordered.add(p);
            }
        }
        u.album.clear();
        u.album.addAll(ordered);
    }

    private Object uploadPicture(Http.Request r, long now) {
        Http.Upload up = r.uploads.get("fileData");
        if (up == null || up.bytes.length == 0) {
            return Http.fail(400, "请选择图片");
        }
        Store.StoredFile f = store.putFile(up.fileName, up.contentType, up.bytes, r.user.uid);
        Store.AlbumPic p = new Store.AlbumPic();
        // Picture ids come from one counter for all users, narrowed to int.
        p.picId = (int) store.nextPicId++;
        p.uid = r.user.uid;
        p.url = store.fileUrl(f);
        p.createTime = now;
        r.user.album.add(p);
        JSONObject data = Http.obj();
        data.put("picId", p.picId);
        data.put("url", p.url);
        return Http.ok(data);
    }

    /** sets the avatar from an album picture (picId) or from an uploaded picture (fileData) */
    private Object uploadAvatar(Http.Request r, long now) {
        String url;
        Http.Upload up = r.uploads.get("fileData");
        if (up != null && up.bytes.length > 0) {
            url = store.fileUrl(store.putFile(up.fileName, up.contentType, up.bytes, r.user.uid));
        } else {
            int picId = r.num("picId", 0);
            Store.AlbumPic pic = null;
            // There is no break, so when ids repeat the last matching picture is used. A missing
            // picId is 0.
            for (Store.AlbumPic p : r.user.album) {
                if (p.picId == picId) {
                    pic = p;
                }
            }
            if (pic == null) {
                return Http.fail(404, "图片不存在");
            }
            url = pic.url;
        }
        r.user.avatar = url;
        JSONObject data = Http.obj();
        data.put("url", url);
        return Http.ok(data);
    }

    private Object deletePicture(Http.Request r, long now) {
        int picId = r.num("picId", 0);
        // Removes every picture with that id. The avatar is left alone even when it points to a
        // removed picture's url.
        boolean removed = r.user.album.removeIf(p -> p.picId == picId);
        if (!removed) {
            return Http.fail(404, "图片不存在");
        }
        return Http.ok();
    }

    /** a plain upload (ID card photos, pictures): the file is kept and its address returned */
    private Object upload(Http.Request r, long now) {
        Http.Upload up = r.uploads.get("fileData");
        if (up == null || up.bytes.length == 0) {
            return Http.fail(400, "请选择文件");
        }
        Store.StoredFile f = store.putFile(up.fileName, up.contentType, up.bytes, r.user.uid);
        JSONObject data = Http.obj();
        data.put("url", store.fileUrl(f));
        // The type field is only echoed back and does not affect how the file is stored.
        data.put("type", r.text("type"));
        return Http.ok(data);
    }

    // ---- mobiles ----

    private Object getMyLoginMobile(Http.Request r, long now) {
        if (r.user.mobile == null) {
            return Http.fail(404, "未绑定登录手机");
        }
        JSONObject data = Http.obj();
        data.put("loginMobile", r.user.mobile);
        return Http.ok(data);
    }

    private Object bindLoginMobile(Http.Request r, long now) {
        String mobile = r.text("mobile");
        if (!Store.isMobile(mobile)) {
            return Http.fail(400, "请输入正确的手机号");
        }
        // Only an account without a login mobile, such as a third-party account, can bind one. The
        // code is checked last, after the format, already-bound and taken checks.
        if (r.user.mobile != null) {
            return Http.fail(409, "已绑定登录手机");
        }
        Store.UserRec other = store.userByMobile(mobile);
        if (other != null) {
            return Http.fail(409, "该手机号已被其他账号使用");
        }
        if (!store.checkSmsCode(mobile, r.text("code"), now)) {
            return Http.fail(403, "验证码错误或已过期");
        }
        r.user.mobile = mobile;
        return Http.ok();
    }

    private Object getMySecMobile(Http.Request r, long now) {
        if (r.user.secMobile == null) {
            return Http.fail(404, "未绑定密保手机");
        }
        JSONObject data = Http.obj();
        data.put("userMobile", r.user.secMobile);
        return Http.ok(data);
    }

    private Object sendSecMobileVerifyCode(Http.Request r, long now) {
        String mobile = r.text("mobile");
        if (!Store.isMobile(mobile)) {
            return Http.fail(400, "请输入正确的手机号");
        }
        store.issueSmsCode(mobile, now);
        return Http.ok();
    }

    /** binds the first security mobile */
    private Object verifySecMobile(Http.Request r, long now) {
        String mobile = r.text("mobile");
        if (!Store.isMobile(mobile)) {
            return Http.fail(400, "请输入正确的手机号");
        }
        if (r.user.secMobile != null) {
            return Http.fail(409, "已绑定密保手机，请使用修改密保手机");
        }
        if (!store.checkSmsCode(mobile, r.text("code"), now)) {
            return Http.fail(403, "验证码错误或已过期");
        }
        r.user.secMobile = mobile;
        return Http.ok();
    }

    /**
     * Changing the security mobile takes two calls: first the current mobile with its code (which
     * opens a 10-minute window), then the new mobile with its code.
     */
    private Object changeSecMobile(Http.Request r, long now) {
        Store.UserRec u = r.user;
        String mobile = r.text("mobile");
        if (!Store.isMobile(mobile)) {
            return Http.fail(400, "请输入正确的手机号");
        }
        if (u.secMobile == null) {
            return Http.fail(404, "未绑定密保手机");
        }
        // The first step applies only while the window is closed. Once it is open, a call naming
        // the current mobile takes the second path and just sets the same number again.
        if (mobile.equals(u.secMobile) && u.secChangeAllowedUntil <= now) {
            if (!store.checkSmsCode(mobile, r.text("code"), now)) {
                return Http.fail(403, "验证码错误或已过期");
            }
            // The window is as long as Store.SMS_CODE_LIFE. For example, opened at now = 1000, it
            // is already closed for a call at exactly 1000 + SMS_CODE_LIFE, because both checks
            // use <=.
            u.secChangeAllowedUntil = now + Store.SMS_CODE_LIFE;
            return Http.ok();
        }
        if (u.secChangeAllowedUntil <= now) {
            return Http.fail(403, "请先验证原密保手机");
        }
        if (!store.checkSmsCode(mobile, r.text("code"), now)) {
            return Http.fail(403, "验证码错误或已过期");
        }
        u.secMobile = mobile;
        // Closing the window here means a further change has to start again from the current
        // mobile.
        u.secChangeAllowedUntil = 0;
        return Http.ok();
    }

    // ---- privileges ----

    /** bean/UserPrivilegeInfo: level (by diamonds given), medals and mounts of a user */
    private Object userPagePrivilegeInfo(Http.Request r, long now) {
        long uid = r.lng("uid", 0);
        Store.UserRec u = uid == 0 ? r.user : store.user(uid);
        if (u == null) {
            return Http.fail(404, "用户不存在");
        }
        // Every known user is seeded with 0, so users who gave nothing still count in the ranking.
        // Senders of giftType 1 records that are not in the user map are still added by merge.
        Map<Long, Long> given = new HashMap<>();
        for (Store.UserRec other : store.users.values()) {
            given.put(other.uid, 0L);
        }
        for (Store.GiftRecord g : store.giftRecords) {
            if (g.giftType == 1) {
                given.merge(g.fromUid, g.total, Long::sum);
            }
        }
        long score = given.getOrDefault(u.uid, 0L);
        int below = 0;
        for (long s : given.values()) {
            if (s < score) {
                below++;
            }
        }
        // beyond is the share of other users with a strictly lower score. For example, with scores
        // 0, 0, 10, 20, 50 and the user at 20, below is 3 and beyond is 3*100/4 = 75. With one
        // user or none, it is 100.
        int beyond = given.size() <= 1 ? 100 : (int) (below * 100L / (given.size() - 1));
        Seed.Level level = Seed.LEVELS.get(0);
        Seed.Level next = null;
        // Picks the last entry, in list order, whose min the score reaches, and next is the entry
        // after it. If no min is reached, level stays LEVELS[0], next stays null and distanceScore
        // is 0.
        for (int i = 0; i < Seed.LEVELS.size(); i++) {
            Seed.Level l = Seed.LEVELS.get(i);
            if (score >= l.min) {
                level = l;
                next = i + 1 < Seed.LEVELS.size() ? Seed.LEVELS.get(i + 1) : null;
            }
        }
        JSONObject data = Http.obj();
        data.put("userLevel", views.level(level, beyond));
        data.put("nextUserLevelEnum", next == null ? null : views.level(next, 0));
        data.put("distanceScore", next == null ? 0 : next.min - score);
        // Group 1 is reported as mounts and group 2 as medals.
        data.put("mounts", privilegesOf(u, 1, now));
        data.put("medal", privilegesOf(u, 2, now));
        return Http.ok(data);
    }

    /**
     * Lists only privileges that have a definition and have not expired (endTime after now).
     * Whether each is in use does not matter here.
     */
    private JSONArray privilegesOf(Store.UserRec u, int groupId, long now) {
        JSONArray a = new JSONArray();
        for (Store.OwnedPrivilege p : u.privileges.values()) {
            Seed.PrivilegeDef def = Seed.privilege(p.pid);
            if (def != null && def.groupId == groupId && p.endTime > now) {
                a.add(views.privilege(p, now));
            }
        }
        return a;
    }

    /** puts a privilege in use (the others of its group stop being used) or out of use */
    private Object setPrivilegeUse(Http.Request r, long now) {
        int pid = r.num("pid", 0);
        boolean use = r.bool("useStatus", false);
        Store.OwnedPrivilege p = r.user.privileges.get(pid);
        if (p == null) {
            return Http.fail(404, "你还没有这个特权");
        }
        // An expiry exactly at `now` counts as expired, the same boundary privilegesOf uses.
        if (p.endTime <= now) {
            return Http.fail(410, "特权已过期");
        }
        Seed.PrivilegeDef def = Seed.privilege(pid);
        if (use) {
            for (Store.OwnedPrivilege other : r.user.privileges.values()) {
                Seed.PrivilegeDef od = Seed.privilege(other.pid);
                if (od != null && od.groupId == def.groupId) {
                    other.useStatus = false;
                }
            }
        }
        p.useStatus = use;
        return Http.ok();
    }

    /** {userPrivilegeMap: {"<groupId>": privilege in use}} for the groups asked */
    private Object listMyInUsePrivileges(Http.Request r, long now) {
        JSONObject map = Http.obj();
        // Ids that are not integers are skipped silently, and groups with nothing in use are left
        // out. Keys are the parsed number, so " 02" becomes "2".
        for (String g : r.all("groupIds")) {
            int groupId;
            try {
                groupId = Integer.parseInt(g.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            Store.OwnedPrivilege p = store.inUse(r.user, groupId, now);
            if (p != null) {
                map.put(String.valueOf(groupId), views.privilege(p, now));
            }
        }
        JSONObject data = Http.obj();
        data.put("userPrivilegeMap", map);
        return Http.ok(data);
    }

    /**
     * Keeps the first max chars, counted in UTF-16 units, and returns shorter strings unchanged.
     */
    static String cut(String s, int max) {
        return s.length() <= max ? s : s.substring(0, max);
    }
}
