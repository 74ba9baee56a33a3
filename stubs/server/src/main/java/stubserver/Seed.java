/*
 * Part of the stand-in for the app's REST server (see StubServer): the fixed data the app reads and
 * that no app call can create (catalogues, lists, configuration, the community's authors and
 * articles). Small and plain, all in one place. Other users, rooms and activity come only from the
 * app's own calls.
 */
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Seed {

    private Seed() {
    }

    // ---- home: the room tab set (room/index). style 1 = list of latest rooms, other = grid of hot rooms ----

    static final class RoomTab {
        final String title;
        final int style;
        final String listPath;

        RoomTab(String title, int style, String listPath) {
            this.title = title;
            this.style = style;
            this.listPath = listPath;
        }
    }

    static final List<RoomTab> ROOM_TABS = Arrays.asList(
            new RoomTab("热门", 2, "room/listHotWithBanner"),
            new RoomTab("最新", 1, "room/listLatestWithBanner"));

    /** banners of the room lists: {img, link}, one for each kind of link BannerUtil opens */
    static List<String[]> roomBanners(String base) {
        return Arrays.asList(
                new String[]{Media.imageUrl(base, "banner1"), webLink(base, "activity.html")},
                // the first room that gets created
                new String[]{Media.imageUrl(base, "banner2"), "mm://Action/Room?roomId=100001"},
                new String[]{Media.imageUrl(base, "banner3"), "mm://Action/Community"},
                new String[]{Media.imageUrl(base, "banner4"), "mm://Action/Message?childTab=Friend"});
    }

    /** a link BannerUtil opens as a web page: the page's address, encoded, is the path */
    static String webLink(String base, String page) {
        try {
            return "mm://Web/" + URLEncoder.encode(base + "page/" + page, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- gifts (gift/giftInfo): type 1 is paid with diamonds, type 2 with gold coins ----

    static final class GiftDef {
        final long giftId;
        final String name;
        final int price;
        final int type;
        final String unit;

        GiftDef(long giftId, String name, int price, int type, String unit) {
            this.giftId = giftId;
            this.name = name;
            this.price = price;
            this.type = type;
            this.unit = unit;
        }
    }

    static final List<GiftDef> GIFTS = Arrays.asList(
            new GiftDef(1, "玫瑰", 1, 1, "朵"),
            new GiftDef(2, "棒棒糖", 10, 1, "个"),
            new GiftDef(3, "爱心", 52, 1, "个"),
            new GiftDef(4, "跑车", 1314, 1, "辆"),
            new GiftDef(5, "城堡", 5200, 1, "座"));

    static final List<GiftDef> FREE_GIFTS = Arrays.asList(
            new GiftDef(101, "小花", 10, 2, "朵"),
            new GiftDef(102, "掌声", 50, 2, "次"),
            new GiftDef(103, "啤酒", 100, 2, "杯"));

    static GiftDef gift(long giftId) {
        for (GiftDef g : GIFTS) {
            if (g.giftId == giftId) {
                return g;
            }
        }
        for (GiftDef g : FREE_GIFTS) {
            if (g.giftId == giftId) {
                return g;
            }
        }
        return null;
    }

    // ---- ad groups (ad/adList?groupId=): room themes, mic expressions, mic decorations per theme, room activities ----

    static final int GROUP_THEMES = 10003;
    static final int GROUP_EXPRESSIONS = 10004;
    static final int GROUP_ROOM_ACTIVITIES = 10005;

    static final class Ad {
        final int id;
        final int groupId;
        final String name;
        /** "img": link is the picture; "svga": link is an animation */
        final boolean animated;
        final String info;

        Ad(int id, int groupId, String name, boolean animated, String info) {
            this.id = id;
            this.groupId = groupId;
            this.name = name;
            this.animated = animated;
            this.info = info;
        }
    }

    static final List<Ad> ADS = Arrays.asList(
            // themes; info names the group of mic decorations that go with the theme
            new Ad(1, GROUP_THEMES, "星空", false, "{\"groupId\":10101}"),
            new Ad(2, GROUP_THEMES, "海洋", false, "{\"groupId\":10102}"),
            new Ad(3, GROUP_THEMES, "森林", false, "{\"groupId\":10103}"),
            // mic expressions
            new Ad(11, GROUP_EXPRESSIONS, "开心", true, ""),
            new Ad(12, GROUP_EXPRESSIONS, "鼓掌", true, ""),
            new Ad(13, GROUP_EXPRESSIONS, "比心", true, ""),
            new Ad(14, GROUP_EXPRESSIONS, "大哭", true, ""),
            // mic decorations of each theme
            new Ad(101, 10101, "星环", false, ""),
            new Ad(102, 10101, "月牙", false, ""),
            new Ad(111, 10102, "贝壳", false, ""),
            new Ad(112, 10102, "浪花", false, ""),
            new Ad(121, 10103, "藤蔓", false, ""),
            new Ad(122, 10103, "花环", false, ""),
            // room activities; their link is the activity's web page
            new Ad(21, GROUP_ROOM_ACTIVITIES, "周末狂欢", false, ""));

    static Ad ad(int id) {
        for (Ad a : ADS) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    // ---- products (recharge/products): chargeMoney in RMB, freeCoin = bonus gold coins ----

    static final class Product {
        final int id;
        final int diamonds;
        final int chargeMoney;
        final int freeCoin;

        Product(int id, int diamonds, int chargeMoney, int freeCoin) {
            this.id = id;
            this.diamonds = diamonds;
            this.chargeMoney = chargeMoney;
            this.freeCoin = freeCoin;
        }

        String name() {
            return diamonds + "钻石";
        }
    }

    static final List<Product> PRODUCTS = Arrays.asList(
            new Product(1, 60, 6, 0),
            new Product(2, 300, 30, 30),
            new Product(3, 980, 98, 100),
            new Product(4, 1980, 198, 300),
            new Product(5, 5180, 518, 800),
            new Product(6, 9980, 998, 1500));

    static Product product(int id) {
        for (Product p : PRODUCTS) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    // ---- money rules ----

    /** 10 diamonds are 1 RMB */
    static final int DIAMONDS_PER_RMB = 10;
    /** share of a diamond gift's value the receiver earns as commission */
    static final String GIFT_COMMISSION_RATIO = "0.5";
    /** share of a diamond gift's value the owner of the room it was sent in earns */
    static final String ROOM_COMMISSION_RATIO = "0.05";
    /** share of an invited user's diamond gifts the inviter earns, for INVITE_COMMISSION_DAYS */
    static final String INVITE_COMMISSION_RATIO = "0.05";
    static final int INVITE_COMMISSION_DAYS = 30;
    /** gold coins given for the first login of a day */
    static final int DAILY_LOGIN_GOLD = 100;

    // ---- provinces and cities (location/provinces, location/cities) ----

    static final class Province {
        final int pid;
        final String province;
        final String provinceid;
        final String shortName;

        Province(int pid, String province, String provinceid, String shortName) {
            this.pid = pid;
            this.province = province;
            this.provinceid = provinceid;
            this.shortName = shortName;
        }
    }

    static final class City {
        final int cid;
        final String city;
        final String cityid;
        final int pid;

        City(int cid, String city, String cityid, int pid) {
            this.cid = cid;
            this.city = city;
            this.cityid = cityid;
            this.pid = pid;
        }
    }

    static final List<Province> PROVINCES = new ArrayList<>();
    static final List<City> CITIES = new ArrayList<>();

    private static void province(int pid, String name, String id, String shortName, String... cities) {
        PROVINCES.add(new Province(pid, name, id, shortName));
        int n = 1;
        for (String c : cities) {
            String cityId = id.substring(0, 2) + String.format("%02d", n) + "00";
            CITIES.add(new City(pid * 100 + n, c, cityId, pid));
            n++;
        }
    }

    static {
        province(1, "北京市", "110000", "北京", "北京市");
        province(2, "天津市", "120000", "天津", "天津市");
        province(3, "河北省", "130000", "河北", "石家庄市", "唐山市", "保定市");
        province(4, "山西省", "140000", "山西", "太原市", "大同市");
        province(5, "内蒙古自治区", "150000", "内蒙古", "呼和浩特市", "包头市");
        province(6, "辽宁省", "210000", "辽宁", "沈阳市", "大连市");
        province(7, "吉林省", "220000", "吉林", "长春市", "吉林市");
        province(8, "黑龙江省", "230000", "黑龙江", "哈尔滨市", "大庆市");
        province(9, "上海市", "310000", "上海", "上海市");
        province(10, "江苏省", "320000", "江苏", "南京市", "苏州市", "无锡市");
        province(11, "浙江省", "330000", "浙江", "杭州市", "宁波市", "温州市");
        province(12, "安徽省", "340000", "安徽", "合肥市", "芜湖市");
        province(13, "福建省", "350000", "福建", "福州市", "厦门市", "泉州市");
        province(14, "江西省", "360000", "江西", "南昌市", "赣州市");
        province(15, "山东省", "370000", "山东", "济南市", "青岛市", "烟台市");
        province(16, "河南省", "410000", "河南", "郑州市", "洛阳市");
        province(17, "湖北省", "420000", "湖北", "武汉市", "宜昌市");
        province(18, "湖南省", "430000", "湖南", "长沙市", "株洲市");
        province(19, "广东省", "440000", "广东", "广州市", "深圳市", "珠海市", "东莞市");
        province(20, "广西壮族自治区", "450000", "广西", "南宁市", "桂林市");
        province(21, "海南省", "460000", "海南", "海口市", "三亚市");
        province(22, "重庆市", "500000", "重庆", "重庆市");
        province(23, "四川省", "510000", "四川", "成都市", "绵阳市");
        province(24, "贵州省", "520000", "贵州", "贵阳市", "遵义市");
        province(25, "云南省", "530000", "云南", "昆明市", "大理白族自治州");
        province(26, "西藏自治区", "540000", "西藏", "拉萨市");
        province(27, "陕西省", "610000", "陕西", "西安市", "宝鸡市");
        province(28, "甘肃省", "620000", "甘肃", "兰州市", "天水市");
        province(29, "青海省", "630000", "青海", "西宁市");
        province(30, "宁夏回族自治区", "640000", "宁夏", "银川市");
        province(31, "新疆维吾尔自治区", "650000", "新疆", "乌鲁木齐市", "克拉玛依市");
        province(32, "台湾省", "710000", "台湾", "台北市", "高雄市");
        province(33, "香港特别行政区", "810000", "香港", "香港");
        province(34, "澳门特别行政区", "820000", "澳门", "澳门");
    }

    // ---- the app version on offer when the server starts (system/checkVersion; StubServer.publishRelease replaces it) ----

    static final String VERSION = "1.0";
    static final boolean VERSION_FORCE_UPDATE = false;
    static final List<String> VERSION_FEATURES = Arrays.asList("语音房间", "好友与关注", "礼物与排行榜");

    /** where the package of a version is downloaded (served while the server holds that release's package) */
    static String packagePath(String version) {
        return "download/talrevo-mm-" + version + ".apk";
    }

    // ---- sensitive words (sensitivekeywords/loadnew) ----

    static final List<String> SENSITIVE_WORDS = Arrays.asList("赌博", "毒品", "代开发票", "色情", "枪支");

    // ---- profile tags (user/tags) ----

    static final String[][] TAGS = {
            {"1", "游戏"}, {"2", "音乐"}, {"3", "电影"}, {"4", "旅行"}, {"5", "美食"}, {"6", "运动"}};

    // ---- the community (article/list): its authors (users of the server) and their articles ----

    static final class Author {
        final String nick;
        final int sex;          // 1 female, 2 male
        final String intro;

        Author(String nick, int sex, String intro) {
            this.nick = nick;
            this.sex = sex;
            this.intro = intro;
        }
    }

    static final List<Author> AUTHORS = Arrays.asList(
            new Author("冲鸭小编", 1, "冲鸭官方小编"),
            new Author("阿杰", 2, "爱唱歌，也爱开黑"),
            new Author("小鹿", 1, "周末常在房间里"));

    static final class Article {
        final int author;       // index in AUTHORS
        final String title;
        final String content;
        final String tags;
        final int pictures;

        Article(int author, String title, String content, String tags, int pictures) {
            this.author = author;
            this.title = title;
            this.content = content;
            this.tags = tags;
            this.pictures = pictures;
        }
    }

    /** oldest first */
    static final List<Article> ARTICLES = Arrays.asList(
            new Article(0, "欢迎来到冲鸭社区", "在这里分享你的开黑日常，认识新朋友。", "#官方 #新人", 1),
            new Article(1, "今晚八点歌房见", "新学了几首歌，来房间里听我唱吧。", "#音乐 #K歌", 3),
            new Article(2, "周末开黑缺一人", "王者荣耀五排还差一位，会打野的来！", "#游戏 #开黑", 5));

    // ---- the hot music list (music/search with no keyword): short tones made by the server ----

    static final class Track {
        final long id;
        final String title;
        final String author;
        final int seconds;
        final double frequency;

        Track(long id, String title, String author, int seconds, double frequency) {
            this.id = id;
            this.title = title;
            this.author = author;
            this.seconds = seconds;
            this.frequency = frequency;
        }
    }

    static final String SEED_MUSIC_UPLOADER = "冲鸭音乐";

    static final List<Track> HOT_MUSIC = Arrays.asList(
            new Track(1, "标准音 A4", "测试音", 8, 440.0),
            new Track(2, "中央 C", "测试音", 8, 261.63),
            new Track(3, "高音 E5", "测试音", 8, 659.25));

    // ---- user levels (userprivilege/userPagePrivilegeInfo); the score is the diamonds a user has given ----

    static final class Level {
        final int topLevel;
        final int subLevel;
        final String name;
        final int min;
        final int max;

        Level(int topLevel, int subLevel, String name, int min, int max) {
            this.topLevel = topLevel;
            this.subLevel = subLevel;
            this.name = name;
            this.min = min;
            this.max = max;
        }
    }

    static final List<Level> LEVELS = Arrays.asList(
            new Level(1, 1, "青铜1", 0, 99),
            new Level(1, 2, "青铜2", 100, 499),
            new Level(2, 1, "白银1", 500, 1999),
            new Level(2, 2, "白银2", 2000, 4999),
            new Level(3, 1, "黄金1", 5000, 19999),
            new Level(3, 2, "黄金2", 20000, 49999),
            new Level(4, 1, "铂金", 50000, 199999),
            new Level(5, 1, "钻石", 200000, 999999),
            new Level(6, 1, "王者", 1000000, Integer.MAX_VALUE));

    // ---- privileges to exchange with invitation points (userinvitation/exchangeGiftList) ----
    // groups: 1 mount, 2 medal, 3 admission nameplate, 4 aperture, 5 chat medal, 6 gold nick, 7 mic background

    static final class PrivilegeDef {
        final int id;
        final int groupId;
        final String name;
        final int days;
        final int price;    // invitation points
        final String info;

        PrivilegeDef(int id, int groupId, String name, int days, int price, String info) {
            this.id = id;
            this.groupId = groupId;
            this.name = name;
            this.days = days;
            this.price = price;
            this.info = info;
        }

        /** mounts and animated things are played as SVGA animations, the rest are pictures */
        boolean animated() {
            return groupId == 1;
        }
    }

    static final List<PrivilegeDef> PRIVILEGES = Arrays.asList(
            new PrivilegeDef(1, 1, "小黄鸭座驾", 7, 3, ""),
            new PrivilegeDef(2, 1, "火箭座驾", 30, 10, ""),
            new PrivilegeDef(3, 2, "新星勋章", 30, 2, ""),
            new PrivilegeDef(4, 3, "闪耀入场铭牌", 7, 3, ""),
            new PrivilegeDef(5, 4, "金色光圈", 7, 2, ""),
            new PrivilegeDef(6, 5, "公屏铭牌", 7, 2, ""),
            new PrivilegeDef(7, 6, "金色昵称", 7, 2, "#FFAF30"),
            new PrivilegeDef(8, 7, "星光麦位背景", 7, 3, ""));

    static PrivilegeDef privilege(int id) {
        for (PrivilegeDef p : PRIVILEGES) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    /** invitation points a user earns for each user who names them as inviter */
    static final int POINTS_PER_INVITATION = 1;

    // ---- web pages (AppURLProvider) ----

    static String page(String name) {
        switch (name) {
            case "userLicense.html":
                return html("用户协议", "<p>欢迎使用冲鸭。使用本应用即表示你同意遵守本协议。</p>"
                        + "<p>请文明发言，不得发布违法违规内容。</p>");
            case "privacyLicense.html":
                return html("隐私政策", "<p>我们仅收集提供服务所需的信息（手机号、设备标识、你填写的资料），"
                        + "不会向第三方出售你的个人信息。</p>");
            case "contentProviderLicense.html":
                return html("内容提供者协议", "<p>你上传的音乐、图片等内容须拥有合法权利，并对其负责。</p>");
            case "chargeLicense.html":
                return html("充值协议", "<p>钻石为虚拟物品，10 钻石 = 1 元，充值后不予退还。</p>");
            case "activity.html":
                return html("周末狂欢", "<p>周末来房间里送礼物、上麦聊天，和好友一起狂欢！</p>");
            case "share.html":
                return html("冲鸭", "<p>快来冲鸭，和好友一起开黑约玩！</p>");
            default:
                return null;
        }
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }
}
