/*
 * Part of the stand-in for the app's REST server (see StubServer): the version check, sensitive
 * words, provinces and cities, ad groups (themes, expressions, mic decorations), banners, and what is served
 * by GET: uploaded files (/files/<id>), the seed pictures, animations and tones (/static/...), the
 * package of the release on offer (/download/...) and the web pages the app opens (/page/<name>.html).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

final class SystemApi {

    private final Store store;
    private final Views views;
    private final Media media;
    /** the seed words count as added when the server started */
    private final long wordsAddedTime = System.currentTimeMillis();

    SystemApi(Store store, Views views, Media media) {
        this.store = store;
        this.views = views;
        this.media = media;
    }

    void register(StubServer.Routes routes) {
        routes.open("system/checkVersion", this::checkVersion);
        routes.open("system/androidAuditConfig", this::auditConfig);
        routes.user("system/chat", this::chat);
        routes.open("sensitivekeywords/loadnew", this::loadWords);
        routes.open("location/provinces", this::provinces);
        routes.open("location/cities", this::cities);
        routes.open("ad/adList", this::adList);
        routes.open("ad/banner", this::banner);
    }

    /** the first sensitive word found in the text, or null */
    static String sensitiveWordIn(String text) {
        if (text == null) {
            return null;
        }
        for (String w : Seed.SENSITIVE_WORDS) {
            if (text.contains(w)) {
                return w;
            }
        }
        return null;
    }

    /** -1, 0, 1 as a is older, the same as, newer than b ("1.2.10" > "1.2.9") */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("[^0-9]+");
        String[] y = b.trim().split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    /** {update, showDialog, forceUpdate, newVersion, url, newFeatures} against the app's version */
    private Object checkVersion(Http.Request r, long now) {
        String version = r.text("version");
        boolean update = !version.isEmpty() && compareVersions(version, store.releaseVersion) < 0;
        JSONObject data = Http.obj();
        data.put("update", update);
        data.put("showDialog", update);
        data.put("forceUpdate", update && store.releaseForce);
        data.put("newVersion", store.releaseVersion);
        data.put("url", store.base + Seed.packagePath(store.releaseVersion));
        data.put("newFeatures", new JSONArray(new ArrayList<>(store.releaseFeatures)));
        return Http.ok(data);
    }

    private Object auditConfig(Http.Request r, long now) {
        JSONObject data = Http.obj();
        data.put("audit", false);
        return Http.ok(data);
    }

    /** chat goes through the IM service; this only checks the two users exist */
    private Object chat(Http.Request r, long now) {
        if (store.user(r.lng("toUid", 0)) == null) {
            return Http.fail(404, "用户不存在");
        }
        return Http.ok();
    }

    /** the words added after updateTime (at most count); updateTime, beside data, is the newest one's time */
    private Object loadWords(Http.Request r, long now) {
        long since = r.lng("updateTime", 0);
        int count = r.num("count", 500);
        JSONArray words = new JSONArray();
        long newest = since;
        if (wordsAddedTime > since) {
            for (String w : Seed.SENSITIVE_WORDS) {
                if (words.size() >= count) {
                    break;
                }
                words.add(w);
                newest = wordsAddedTime;
            }
        }
        JSONObject data = Http.obj();
        data.put("keywords", words);
        JSONObject reply = Http.ok(data);
        reply.put("updateTime", newest);
        return reply;
    }

    /** {provinces: [ProvinceInfo]} */
    private Object provinces(Http.Request r, long now) {
        JSONArray a = new JSONArray();
        for (Seed.Province p : Seed.PROVINCES) {
            JSONObject o = Http.obj();
            o.put("pid", p.pid);
            o.put("province", p.province);
            o.put("provinceid", p.provinceid);
            o.put("shortName", p.shortName);
            a.add(o);
        }
        JSONObject data = Http.obj();
        data.put("provinces", a);
        return Http.ok(data);
    }

    /** {cities: [CityInfo]} of the province pid */
    private Object cities(Http.Request r, long now) {
        int pid = r.num("pid", 0);
        Seed.Province province = null;
        for (Seed.Province p : Seed.PROVINCES) {
            if (p.pid == pid) {
                province = p;
            }
        }
        if (province == null) {
            return Http.fail(404, "省份不存在");
        }
        JSONArray a = new JSONArray();
        for (Seed.City c : Seed.CITIES) {
            if (c.pid == pid) {
                JSONObject o = Http.obj();
                o.put("cid", c.cid);
                o.put("city", c.city);
                o.put("cityid", c.cityid);
                o.put("pid", c.pid);
                o.put("provinceid", province.provinceid);
                a.add(o);
            }
        }
        JSONObject data = Http.obj();
        data.put("cities", a);
        return Http.ok(data);
    }

    /** {ads}: the items of an ad group (groupId) */
    private Object adList(Http.Request r, long now) {
        int groupId = r.num("groupId", 0);
        JSONArray a = new JSONArray();
        for (Seed.Ad ad : Seed.ADS) {
            if (ad.groupId == groupId) {
                a.add(views.ad(ad));
            }
        }
        JSONObject data = Http.obj();
        data.put("ads", a);
        return Http.ok(data);
    }

    /** {banners} of a named place: only the room lists have a place */
    private Object banner(Http.Request r, long now) {
        JSONArray a = new JSONArray();
        for (String[] b : Seed.roomBanners(store.base)) {
            JSONObject o = Http.obj();
            o.put("img", b[0]);
            o.put("link", b[1]);
            a.add(o);
        }
        JSONObject data = Http.obj();
        data.put("banners", a);
        return Http.ok(data);
    }

    // ---- GET: files, seed media, pages ----

    /** the file, picture or page of a GET path, or null when the path is not one of them */
    Object serveStatic(Http.Request r, long now) {
        if (!r.method.equals("GET") && !r.method.equals("HEAD")) {
            return null;
        }
        String p = r.path;
        if (p.startsWith("files/")) {
            Store.StoredFile f = store.files.get(p.substring("files/".length()));
            if (f == null) {
                return notFound();
            }
            return new Http.Raw(200, f.contentType == null ? "application/octet-stream" : f.contentType, f.bytes);
        }
        if (p.startsWith("static/img/") && p.endsWith(".png")) {
            String key = p.substring("static/img/".length(), p.length() - 4);
            return new Http.Raw(200, "image/png", media.image(key));
        }
        if (p.startsWith("static/svga/") && p.endsWith(".svga")) {
            String key = p.substring("static/svga/".length(), p.length() - 5);
            return new Http.Raw(200, "application/octet-stream", media.animation(key));
        }
        if (p.startsWith("static/music/") && p.endsWith(".wav")) {
            byte[] wav;
            try {
                wav = media.track(Long.parseLong(p.substring("static/music/".length(), p.length() - 4)));
            } catch (NumberFormatException e) {
                wav = null;
            }
            return wav == null ? notFound() : new Http.Raw(200, "audio/wav", wav);
        }
        if (p.startsWith("download/")) {
            if (store.releasePackage == null || !p.equals(Seed.packagePath(store.releaseVersion))) {
                return notFound();
            }
            return new Http.Raw(200, "application/vnd.android.package-archive", store.releasePackage);
        }
        if (p.startsWith("page/")) {
            String name = p.substring("page/".length());
            String html = name.equals("systemMsg.html") ? systemMsgPage(r, now) : Seed.page(name);
            if (html == null) {
                return notFound();
            }
            return new Http.Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    private static Http.Raw notFound() {
        return new Http.Raw(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** the caller's system messages, newest first (the caller by the token header or ?token=); read marks them read */
    private String systemMsgPage(Http.Request r, long now) {
        Store.UserRec u = r.user != null ? r.user : store.userOfToken(r.str("token"), now);
        if (u == null) {
            return Seed.html("系统消息", "<p>请在冲鸭App内登录后查看系统消息。</p>");
        }
        List<Store.SysMsg> msgs = new ArrayList<>(u.sysMsgs);
        Collections.reverse(msgs);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        StringBuilder body = new StringBuilder();
        if (msgs.isEmpty()) {
            body.append("<p>暂无系统消息</p>");
        }
        for (Store.SysMsg m : msgs) {
            body.append("<div><b>").append(escape(m.name)).append("</b> <small>")
                    .append(f.format(new Date(m.createTime))).append("</small><p>")
                    .append(escape(m.content)).append("</p></div>");
        }
        u.sysMsgReadTime = now;
        return Seed.html("系统消息", body.toString());
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
