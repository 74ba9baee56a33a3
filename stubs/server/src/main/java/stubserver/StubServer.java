/*
 * A stand-in for the app's REST server, which cannot be had: a small working replacement written
 * from the app's own calls (remote/*Service.java, the paths the presenters and activities pass to
 * RoomService.request / BaseRequestPresenter, and the way each caller reads the reply). It is not
 * the real server and knows nothing beyond what those calls show.
 *
 * It runs on the JDK's built-in HTTP server, on 127.0.0.1 only (behind Front, which makes the
 * app's few malformed request targets acceptable to it), and keeps all its state in memory
 * for the run. Replies are JSON objects {code, desc, data} (code 200 on success) sent with HTTP 200;
 * an unknown path gets HTTP 404. A caller is known by the header "Authorization: Bearer <token>";
 * endpoints that need a user answer {code: 401} without a valid token. The SMS gateway is this
 * server's console: a verification code is printed as "[sms] <mobile> -> <code>".
 *
 * Areas: AuthApi (login, session, profile, privileges), SocialApi (follow, friends, blacklist,
 * reports, search, ranks, articles, system messages), RoomApi (voice rooms, seats, managers, PK),
 * GiftApi (catalogue, sending, records), WalletApi (balances, recharge, withdraw, exchange, bank card,
 * real-name, invitations), MusicApi (hot list, search, upload), SystemApi (version, sensitive words,
 * locations, ads, pages, files), ImApi (the IM service's chat rooms and
 * server-to-user messages). Fixed catalogues are in Seed.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** handles one request; returns a JSONObject reply or an Http.Raw */
    interface Handler {
        Object handle(Http.Request r, long now) throws Exception;
    }

    static final class Route {
        final boolean needsUser;
        final Handler handler;

        Route(boolean needsUser, Handler handler) {
            this.needsUser = needsUser;
            this.handler = handler;
        }
    }

    /** path -> route; a path is written without slashes at either end, e.g. "room/info" */
    static final class Routes {
        private final Map<String, Route> map = new HashMap<>();

        /** an endpoint that needs a logged-in caller */
        void user(String path, Handler h) {
            map.put(path, new Route(true, h));
        }

        /** an endpoint anyone may call (the caller is still known when a token comes) */
        void open(String path, Handler h) {
            map.put(path, new Route(false, h));
        }

        Route get(String path) {
            return map.get(path);
        }
    }

    private final HttpServer server;
    private final Front front;
    private final ExecutorService executor;
    private final Store store = new Store();
    private final Routes routes = new Routes();
    private final SystemApi systemApi;
    private final Object lock = new Object();

    private StubServer(int port) throws IOException {
        // the JDK server listens on a port of its own; Front takes the asked port and relays to it
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        try {
            front = new Front(port, server.getAddress().getPort());
        } catch (IOException e) {
            server.stop(0);
            throw e;
        }
        store.base = "http://127.0.0.1:" + front.port() + "/";
        store.seedCommunity(System.currentTimeMillis());
        Views views = new Views(store);
        Media media = new Media();
        new AuthApi(store, views).register(routes);
        new SocialApi(store, views).register(routes);
        GiftApi giftApi = new GiftApi(store, views);
        giftApi.register(routes);
        new RoomApi(store, views, lock).register(routes);
        new ImApi(store).register(routes);
        new WalletApi(store, views).register(routes);
        new MusicApi(store, views).register(routes);
        systemApi = new SystemApi(store, views, media);
        systemApi.register(routes);
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
    }

    /** Starts the server on 127.0.0.1:port; port 0 takes a free port (see {@link #port()}). */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.server.start();
            s.front.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stub server on port " + port, e);
        }
    }

    public int port() {
        return front.port();
    }

    /** The SMS outbox: the last code sent to the mobile and not yet used (what its owner reads on the phone), or null. */
    public String lastSmsCode(String mobile) {
        synchronized (lock) {
            Store.SmsCode sent = store.smsCodes.get(mobile);
            return sent == null ? null : sent.code;
        }
    }

    /** Tests only: the pay channels that confirm recharge orders (null: none, every order stays unpaid). */
    public void setPayChannel(PayChannel channel) {
        synchronized (lock) {
            store.payChannel = channel == null ? PayChannel.UNPAID : channel;
        }
    }

    /**
     * The back office publishes an app release: the version check offers it from now on, and its
     * package (null: none) is served at the address the check gives.
     */
    public void publishRelease(String version, boolean force, List<String> features, byte[] apk) {
        synchronized (lock) {
            store.releaseVersion = version;
            store.releaseForce = force;
            store.releaseFeatures = features;
            store.releasePackage = apk;
        }
    }

    public void stop() {
        front.stop();
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Object reply;
            try {
                reply = dispatch(ex);
            } catch (Exception e) {
                System.err.println("[stub-server] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " failed: " + e);
                e.printStackTrace();
                reply = new Http.Raw(500, "application/json; charset=utf-8",
                        Http.fail(500, "服务器错误").toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            Http.Raw raw;
            if (reply instanceof Http.Raw) {
                raw = Http.range((Http.Raw) reply, ex.getRequestHeaders().getFirst("Range"), ex.getResponseHeaders());
            } else {
                String json = JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue,
                        SerializerFeature.DisableCircularReferenceDetect);
                raw = new Http.Raw(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
            boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
            ex.getResponseHeaders().set("Content-Type", raw.contentType);
            ex.getResponseHeaders().set("Connection", "close"); // one request per connection (see Front)
            ex.sendResponseHeaders(raw.status, head ? -1 : (raw.bytes.length == 0 ? -1 : raw.bytes.length));
            if (!head && raw.bytes.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(raw.bytes);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Object dispatch(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod().toUpperCase();
        // "//room/index" (REST_SERVER + "/room/index") must stay a path: java.net.URI would read "room" as
        // a host, so the target is split by hand unless it is in absolute form
        URI uri = ex.getRequestURI();
        String rawPath;
        String rawQuery;
        if (uri.getScheme() != null) {
            rawPath = uri.getRawPath();
            rawQuery = uri.getRawQuery();
        } else {
            String target = uri.toString();
            int hash = target.indexOf('#');
            if (hash >= 0) {
                target = target.substring(0, hash);
            }
            int q = target.indexOf('?');
            rawPath = q < 0 ? target : target.substring(0, q);
            rawQuery = q < 0 ? null : target.substring(q + 1);
        }
        String path = Http.normalizePath(rawPath == null ? "" : rawPath);
        Map<String, List<String>> params = new LinkedHashMap<>();
        Map<String, Http.Upload> uploads = new LinkedHashMap<>();
        Http.parsePairs(rawQuery, false, params);
        byte[] body = readAll(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && body.length > 0) {
            String ct = contentType.toLowerCase();
            if (ct.startsWith("application/x-www-form-urlencoded")) {
                Http.parsePairs(new String(body, StandardCharsets.UTF_8), true, params);
            } else if (ct.startsWith("multipart/")) {
                Http.parseMultipart(body, contentType, params, uploads);
            }
        }
        String token = null;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            token = auth.substring(7).trim();
        }
        Http.Request r = new Http.Request(method, path, params, uploads, token, store.base);

        synchronized (lock) {
            long now = System.currentTimeMillis();
            r.user = store.userOfToken(token, now);
            Object file = systemApi.serveStatic(r, now);
            if (file != null) {
                return file;
            }
            Route route = routes.get(path);
            if (route == null) {
                return new Http.Raw(404, "application/json; charset=utf-8",
                        Http.fail(404, "没有这个接口: " + path).toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            if (route.needsUser && r.user == null) {
                return Http.fail(401, "登录已失效，请重新登录");
            }
            return route.handler.handle(r, now);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
