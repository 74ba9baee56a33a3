/*
 * Part of the stand-in for the app's REST server (see StubServer): room background music. The
 * list without a keyword is the hot list (the seed tracks, then uploads, newest first); a keyword
 * searches titles and authors. Uploaded music is kept and served back from /files/.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class MusicApi {

    private final Store store;
    private final Views views;
    private boolean seeded;

    MusicApi(Store store, Views views) {
        this.store = store;
        this.views = views;
    }

    void register(StubServer.Routes routes) {
        routes.user("music/search", this::search);
        routes.user("music/uploadMusic", this::upload);
    }

    /** the seed tracks join the list on first use, when the server's address is known */
    private void seed(long now) {
        if (seeded) {
            return;
        }
        seeded = true;
        for (Seed.Track t : Seed.HOT_MUSIC) {
            Store.MusicRec m = new Store.MusicRec();
            m.id = t.id;
            m.title = t.title;
            m.author = t.author;
            m.groupName = "热门";
            m.size = Media.trackSize(t);
            m.uploaderNick = Seed.SEED_MUSIC_UPLOADER;
            m.createTime = now;
            m.url = Media.trackUrl(store.base, t.id);
            m.hot = true;
            store.music.put(m.id, m);
        }
    }

    private JSONObject music(Store.MusicRec m) {
        JSONObject o = Http.obj();
        o.put("id", m.id);
        o.put("title", m.title);
        o.put("author", m.author);
        o.put("groupName", m.groupName);
        o.put("size", m.size);
        o.put("createTime", m.createTime);
        o.put("url", m.url);
        JSONObject user;
        Store.UserRec u = m.uploaderUid == 0 ? null : store.user(m.uploaderUid);
        if (u != null) {
            user = views.user(u);
        } else {
            user = Http.obj();
            user.put("uid", 0);
            user.put("nick", m.uploaderNick);
        }
        o.put("user", user);
        return o;
    }

    /** {musicList}: keyWord, roomId, pageNo */
    private Object search(Http.Request r, long now) {
        seed(now);
        String key = r.text("keyWord");
        List<Store.MusicRec> hot = new ArrayList<>();
        List<Store.MusicRec> uploaded = new ArrayList<>();
        for (Store.MusicRec m : store.music.values()) {
            if (!key.isEmpty() && !m.title.contains(key) && !m.author.contains(key)) {
                continue;
            }
            if (m.hot) {
                hot.add(m);
            } else {
                uploaded.add(0, m);
            }
        }
        hot.addAll(uploaded);
        JSONArray list = new JSONArray();
        for (Store.MusicRec m : SocialApi.page(hot, r.page(), SocialApi.PAGE_SIZE)) {
            list.add(music(m));
        }
        JSONObject data = Http.obj();
        data.put("musicList", list);
        return Http.ok(data);
    }

    /** multipart: fileData, title, author, groupName, size */
    private Object upload(Http.Request r, long now) {
        seed(now);
        Http.Upload up = r.uploads.get("fileData");
        if (up == null || up.bytes.length == 0) {
            return Http.fail(400, "请选择音乐文件");
        }
        String title = r.text("title");
        if (title.isEmpty()) {
            title = up.fileName;
        }
        String bad = SystemApi.sensitiveWordIn(title + " " + r.text("author"));
        if (bad != null) {
            return Http.fail(400, "歌曲信息含有敏感词：" + bad);
        }
        Store.StoredFile f = store.putFile(up.fileName, up.contentType, up.bytes, r.user.uid);
        Store.MusicRec m = new Store.MusicRec();
        m.id = store.nextMusicId++;
        m.title = title;
        m.author = r.text("author");
        m.groupName = r.text("groupName");
        m.size = up.bytes.length;
        m.uploaderUid = r.user.uid;
        m.uploaderNick = r.user.nick;
        m.createTime = now;
        m.url = store.fileUrl(f);
        store.music.put(m.id, m);
        JSONObject data = Http.obj();
        data.put("music", music(m));
        return Http.ok(data);
    }
}
