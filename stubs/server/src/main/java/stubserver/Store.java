/*
 * Part of the stand-in for the app's REST server (see StubServer): everything the server knows,
 * kept in memory for the run. All access happens under the server's single lock (the handlers run
 * one at a time), so nothing here is synchronized on its own.
 */
package stubserver;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {

    static final long SECOND = 1000L;
    static final long MINUTE = 60 * SECOND;
    static final long HOUR = 60 * MINUTE;
    static final long DAY = 24 * HOUR;

    /** a login token lives a day; its refresh token 30 days */
    static final long TOKEN_LIFE = DAY;
    static final long REFRESH_LIFE = 30 * DAY;
    /** an SMS code is good for 10 minutes */
    static final long SMS_CODE_LIFE = 10 * MINUTE;
    /** a seated user who sends no seat heartbeat (the app sends one every 30 s) loses the seat */
    static final long SEAT_TIMEOUT = 90 * SECOND;

    private final SecureRandom random = new SecureRandom();

    /** "http://127.0.0.1:<port>/", set when the server has its port */
    String base = "";

    /** the pay channels that confirm recharge orders (see PayChannel) */
    PayChannel payChannel = PayChannel.UNPAID;

    long nextUid = 10001;
    long nextUserNum = 1000001;
    long nextRoomId = 100001;
    long nextPicId = 1;
    long nextFileId = 1;
    long nextApplyId = 1;
    long nextRecordId = 1;
    long nextOrderId = 1;
    long nextMusicId = 1001;
    long nextPkId = 1;
    long nextManagerId = 1;
    long nextBankId = 1;
    long nextMsgId = 1;

    final Map<Long, UserRec> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Session> refreshTokens = new HashMap<>();
    final Map<String, SmsCode> smsCodes = new HashMap<>();
    final Map<String, StoredFile> files = new HashMap<>();
    final List<FriendApply> applies = new ArrayList<>();
    final List<ReportRec> reports = new ArrayList<>();
    final Map<Long, RoomRec> rooms = new LinkedHashMap<>();
    final List<GiftRecord> giftRecords = new ArrayList<>();
    final List<RechargeOrder> orders = new ArrayList<>();
    final List<WithdrawOrder> withdrawals = new ArrayList<>();
    final Map<Long, MusicRec> music = new LinkedHashMap<>();
    /** community articles: no app call writes one, so the list holds the seed articles (seedCommunity) */
    final List<ArticleRec> articles = new ArrayList<>();
    /** the app release on offer (system/checkVersion) and its package (null: none uploaded) */
    String releaseVersion = Seed.VERSION;
    boolean releaseForce = Seed.VERSION_FORCE_UPDATE;
    List<String> releaseFeatures = Seed.VERSION_FEATURES;
    byte[] releasePackage;
    /** the IM service (ImApi): IM token -> uid, chat room -> member uids, uid -> messages its client has not fetched */
    final Map<String, Long> imTokens = new HashMap<>();
    final Map<String, java.util.Set<Long>> chatRooms = new HashMap<>();
    final Map<Long, List<com.alibaba.fastjson.JSONObject>> imInbox = new HashMap<>();

    // ---- records ----

    static final class UserRec {
        long uid;
        long userNum;
        String mobile;          // login mobile, null when the account came from a third-party login
        String secMobile;       // security (password-protection) mobile
        long secChangeAllowedUntil; // set when the old security mobile has been verified for a change
        String thirdType;       // "3" WeChat, "8" QQ ...
        String thirdId;
        String passwordMd5;
        String nick = "";
        String avatar = "";
        int sex;                // 1 female, 2 male (as the profile screens read it), 0 unknown
        long birthday;          // epoch millis, 0 unknown
        String intro = "";
        String label = "";
        String city = "";
        int height;
        int userType;
        boolean newUser = true; // until the register screen has filled in the profile
        long createTime;
        String deviceId = "";
        // money
        int chargeDiamonds;     // bought diamonds
        int freeDiamonds;       // diamonds got by exchanging commission
        int gold;               // gold coins (daily login rewards, charge bonus)
        BigDecimal commission = BigDecimal.ZERO;            // red diamonds, in RMB, what can be withdrawn
        BigDecimal giftCommission = BigDecimal.ZERO;        // earned from gifts received
        BigDecimal inviteCommission = BigDecimal.ZERO;      // earned from invited users' gifts
        BigDecimal roomCommission = BigDecimal.ZERO;        // earned from gifts sent in my room
        // daily login reward
        long lastLoginDay = -1;
        int loginDays;
        // album
        final List<AlbumPic> album = new ArrayList<>();
        // social: uid -> since (insertion order = time order)
        final LinkedHashMap<Long, Long> following = new LinkedHashMap<>();
        final LinkedHashMap<Long, Long> friends = new LinkedHashMap<>();
        final LinkedHashMap<Long, Long> blacklist = new LinkedHashMap<>();
        // privileges owned: privilege id -> record
        final LinkedHashMap<Integer, OwnedPrivilege> privileges = new LinkedHashMap<>();
        // invitation
        long inviterUid;
        long invitedTime;
        int invitePointsUsed;
        // wallet extras
        BankCard bank;
        RealAuth realAuth;
        // system messages
        final List<SysMsg> sysMsgs = new ArrayList<>();
        long sysMsgReadTime;
        // the voice room the user is in, 0 when none
        long inRoomId;
    }

    static final class Session {
        final long uid;
        String token;
        String refreshToken;
        long expireTime;
        long refreshExpireTime;

        Session(long uid) {
            this.uid = uid;
        }
    }

    static final class SmsCode {
        final String code;
        final long time;

        SmsCode(String code, long time) {
            this.code = code;
            this.time = time;
        }
    }

    static final class StoredFile {
        final String id;
        final String name;
        final String contentType;
        final byte[] bytes;
        final long ownerUid;

        StoredFile(String id, String name, String contentType, byte[] bytes, long ownerUid) {
            this.id = id;
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
            this.ownerUid = ownerUid;
        }
    }

    static final class AlbumPic {
        int picId;
        long uid;
        String url;
        long createTime;
    }

    static final class FriendApply {
        long id;
        long fromUid;
        long toUid;
        String remark;
        int result;         // 0 waiting, 1 accepted, 2 refused
        long createTime;
        boolean clearedByReceiver;
    }

    static final class ReportRec {
        long reporterUid;
        long createTime;
        Map<String, String> fields = new LinkedHashMap<>();
    }

    static final class OwnedPrivilege {
        int pid;
        long uid;
        long createdTime;
        long startTime;
        long endTime;
        boolean useStatus;
    }

    static final class BankCard {
        int id;
        long uid;
        String account;
        String userName;
        String bankName;
        String subBankName;
        String province;
        String city;
        long createTime;
    }

    static final class RealAuth {
        String realName;
        String idCard;
        String idCardFront;
        String idCardBack;
        String idCardHand;
        String remark;
        int verifyStatus;   // 0 waiting, 1 passed, 2 refused
        long submitTime;
    }

    static final class SysMsg {
        long id;
        String name;
        String content;
        long createTime;
    }

    static final class RoomRec {
        long roomId;
        long owUid;
        String title = "";
        String intro = "";
        int catgory;
        long createTime;
        long updateTime;
        String passwordMd5;                 // md5 hex of the password, null when the room is open
        int themeId;
        final Map<Integer, Integer> microDecorates = new LinkedHashMap<>();   // seat index -> decoration id
        int chatStatus = 1;                 // 1 public chat open, 2 closed
        final long[] seatUid = new long[9]; // index 1..8 (0 is the owner's)
        final long[] seatBeat = new long[9];
        final int[] block = {1, 1, 1, 1, 1, 1, 1, 1, 1};    // 1 open, 2 blocked
        final int[] music = {1, 1, 1, 1, 1, 1, 1, 1, 1};    // 1 off, 2 on
        final boolean[] mute = new boolean[9];
        final LinkedHashMap<Long, Long> online = new LinkedHashMap<>();     // uid -> entered
        final LinkedHashMap<Long, Manager> managers = new LinkedHashMap<>();
        final Map<Long, Long> chatLockUntil = new HashMap<>();
        Pk currentPk;
        final List<Pk> pkHistory = new ArrayList<>();
    }

    static final class Manager {
        int id;
        long uid;
        int role = 1;
        int during;         // seconds granted in total
        long expireTime;
    }

    static final class Pk {
        long id;
        long roomId;
        int type;           // 1 by number of givers, 2 by diamond value
        int seconds;
        long startTime;
        final List<Long> groupA = new ArrayList<>();
        final List<Long> groupB = new ArrayList<>();
        int groupAScore;
        int groupBScore;
        final java.util.Set<Long> groupAGivers = new java.util.HashSet<>();
        final java.util.Set<Long> groupBGivers = new java.util.HashSet<>();

        long endTime() {
            return startTime + seconds * SECOND;
        }
    }

    static final class GiftRecord {
        long givenId;
        long roomId;
        long hostUid;
        long fromUid;
        long toUid;
        long giftId;
        int amount;
        long total;
        int giftType;
        double giftRatio;
        long createTime;
    }

    static final class RechargeOrder {
        long id;
        String orderNo;
        long uid;
        int productId;
        String payChannel;
        int money;
        int status;         // 0 unpaid, 1 paid (confirmed by the pay channel)
        long createTime;
    }

    static final class WithdrawOrder {
        long id;
        long uid;
        BigDecimal amount;
        int status;         // 0 submitted, waiting for the transfer
        String reason = "";
        long createTime;
    }

    static final class MusicRec {
        long id;
        String title;
        String author;
        String groupName;
        long size;
        long uploaderUid;   // 0: the seed list
        String uploaderNick;
        long createTime;
        String url;
        boolean hot;
    }

    static final class ArticleRec {
        long uid;
        String title;
        String content;
        String tags;
        String imgs;
        long createTime;
    }

    // ---- helpers ----

    /**
     * a new IM token for the user, as RongCloud's carry their navigation server after the '@':
     * "<uid>@<secret>;<address of the IM service>" (the IM client takes the user id before the '@')
     */
    String imToken(UserRec u) {
        String token = u.uid + "@" + randomHex(8) + ";" + base + "im/";
        imTokens.put(token, u.uid);
        return token;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    String randomDigits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    UserRec user(long uid) {
        return users.get(uid);
    }

    UserRec userByNum(long userNum) {
        for (UserRec u : users.values()) {
            if (u.userNum == userNum) {
                return u;
            }
        }
        return null;
    }

    UserRec userByMobile(String mobile) {
        for (UserRec u : users.values()) {
            if (mobile != null && mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    UserRec newUser(long now) {
        UserRec u = new UserRec();
        u.uid = nextUid++;
        u.userNum = nextUserNum++;
        u.createTime = now;
        u.nick = "用户" + u.userNum;
        users.put(u.uid, u);
        addSysMsg(u, "欢迎来到冲鸭", "欢迎来到冲鸭，快去房间里和大家聊聊吧！", now);
        return u;
    }

    /** the seed authors (users without a login) and their articles, an hour apart, with pictures the server serves */
    void seedCommunity(long now) {
        List<UserRec> authors = new ArrayList<>();
        for (Seed.Author a : Seed.AUTHORS) {
            UserRec u = newUser(now);
            u.nick = a.nick;
            u.sex = a.sex;
            u.intro = a.intro;
            u.avatar = Media.imageUrl(base, "author" + u.uid);
            u.newUser = false;
            authors.add(u);
        }
        for (int i = 0; i < Seed.ARTICLES.size(); i++) {
            Seed.Article a = Seed.ARTICLES.get(i);
            ArticleRec rec = new ArticleRec();
            rec.uid = authors.get(a.author).uid;
            rec.title = a.title;
            rec.content = a.content;
            rec.tags = a.tags;
            List<String> imgs = new ArrayList<>();
            for (int k = 1; k <= a.pictures; k++) {
                imgs.add(Media.imageUrl(base, "article" + (i + 1) + "-" + k));
            }
            rec.imgs = String.join(",", imgs);
            rec.createTime = now - (Seed.ARTICLES.size() - i) * HOUR;
            articles.add(rec);
        }
    }

    /** issues a new token pair for the user */
    Session login(UserRec u, long now) {
        Session s = new Session(u.uid);
        s.token = randomHex(24);
        s.refreshToken = randomHex(24);
        s.expireTime = now + TOKEN_LIFE;
        s.refreshExpireTime = now + REFRESH_LIFE;
        sessions.put(s.token, s);
        refreshTokens.put(s.refreshToken, s);
        return s;
    }

    void dropSession(Session s) {
        sessions.remove(s.token);
        refreshTokens.remove(s.refreshToken);
    }

    /** the user of a valid, unexpired token, or null */
    UserRec userOfToken(String token, long now) {
        if (token == null) {
            return null;
        }
        Session s = sessions.get(token);
        if (s == null || s.expireTime <= now) {
            return null;
        }
        return users.get(s.uid);
    }

    /** stands in for the SMS gateway: makes a 4-digit code for the mobile and prints it */
    String issueSmsCode(String mobile, long now) {
        String code = randomDigits(4);
        smsCodes.put(mobile, new SmsCode(code, now));
        System.out.println("[sms] " + mobile + " -> " + code);
        return code;
    }

    /** true when the code is the last one sent to the mobile and still fresh; a good code is used up */
    boolean checkSmsCode(String mobile, String code, long now) {
        if (mobile == null || code == null) {
            return false;
        }
        SmsCode sent = smsCodes.get(mobile);
        if (sent == null || now - sent.time > SMS_CODE_LIFE || !sent.code.equals(code.trim())) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    void addSysMsg(UserRec u, String name, String content, long now) {
        SysMsg m = new SysMsg();
        m.id = nextMsgId++;
        m.name = name;
        m.content = content;
        m.createTime = now;
        u.sysMsgs.add(m);
    }

    StoredFile putFile(String name, String contentType, byte[] bytes, long ownerUid) {
        String ext = "";
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot >= 0 && dot < name.length() - 1) {
            ext = name.substring(dot).toLowerCase();
            if (!ext.matches("\\.[a-z0-9]{1,5}")) {
                ext = "";
            }
        }
        String id = (nextFileId++) + ext;
        StoredFile f = new StoredFile(id, name, contentType, bytes, ownerUid);
        files.put(id, f);
        return f;
    }

    String fileUrl(StoredFile f) {
        return base + "files/" + f.id;
    }

    /** the room owned by the user, or null */
    RoomRec roomOf(long owUid) {
        for (RoomRec r : rooms.values()) {
            if (r.owUid == owUid) {
                return r;
            }
        }
        return null;
    }

    RoomRec room(long roomId) {
        return rooms.get(roomId);
    }

    /** frees the seats whose user stopped sending heartbeats or left the room; ends a PK whose time is up */
    void tidyRoom(RoomRec r, long now) {
        for (int i = 1; i <= 8; i++) {
            long uid = r.seatUid[i];
            if (uid != 0 && (now - r.seatBeat[i] > SEAT_TIMEOUT || !r.online.containsKey(uid))) {
                r.seatUid[i] = 0;
            }
        }
        r.managers.values().removeIf(m -> m.expireTime <= now);
        r.chatLockUntil.values().removeIf(t -> t <= now);
        if (r.currentPk != null && r.currentPk.endTime() <= now) {
            r.pkHistory.add(0, r.currentPk);
            r.currentPk = null;
        }
    }

    /** takes the user out of every seat and the online list of the room */
    void leaveRoom(RoomRec r, long uid) {
        r.online.remove(uid);
        for (int i = 1; i <= 8; i++) {
            if (r.seatUid[i] == uid) {
                r.seatUid[i] = 0;
            }
        }
        UserRec u = users.get(uid);
        if (u != null && u.inRoomId == r.roomId) {
            u.inRoomId = 0;
        }
    }

    int seatOf(RoomRec r, long uid) {
        if (uid == r.owUid) {
            return 0;
        }
        for (int i = 1; i <= 8; i++) {
            if (r.seatUid[i] == uid) {
                return i;
            }
        }
        return -1;
    }

    boolean isManager(RoomRec r, long uid, long now) {
        Manager m = r.managers.get(uid);
        return m != null && m.expireTime > now;
    }

    /** the owner, or a manager of the room */
    boolean canManage(RoomRec r, long uid, long now) {
        return r.owUid == uid || isManager(r, uid, now);
    }

    /** diamonds of the user: bought plus exchanged */
    static int diamonds(UserRec u) {
        return u.chargeDiamonds + u.freeDiamonds;
    }

    /** takes diamonds, the exchanged ones first (as the app's UserBalance.consume does) */
    static void spendDiamonds(UserRec u, int amount) {
        int fromFree = Math.min(amount, u.freeDiamonds);
        u.freeDiamonds -= fromFree;
        u.chargeDiamonds -= amount - fromFree;
    }

    /** the privilege in use of one group, or null */
    OwnedPrivilege inUse(UserRec u, int groupId, long now) {
        for (OwnedPrivilege p : u.privileges.values()) {
            Seed.PrivilegeDef def = Seed.privilege(p.pid);
            if (def != null && def.groupId == groupId && p.useStatus && p.endTime > now) {
                return p;
            }
        }
        return null;
    }

    static long dayNumber(long time) {
        return Math.floorDiv(time + 8 * HOUR, DAY); // days in China time
    }
}
