/*
 * Stand-in for the app's backends (api.example, sg.example, videoserver.example, static.example,
 * img.example) plus "phone.example", the phone a person uses beside the TV (follow the public
 * account). A small HTTP server on 127.0.0.1 (ephemeral port); the app reaches it
 * through the JVM proxy settings http.proxyHost/http.proxyPort, so requests carry absolute URIs and
 * a Host header, and are dispatched on host + path. Every answer is computed from the Catalogue and
 * from the server's own state (sessions per device, subscriptions, followed/activated/paid users,
 * error reports, client-info reports). Payment (VIP, and activating a CDK, a paid card) happens only
 * through the Java calls pay(uid) and activate(uid); a user without VIP gets a trial of TRIAL_MINUTES.
 */
package prinedor.tv.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendServer {

    /** System properties: port of the running server, requests in flight, requests served. */
    public static final String PORT_PROPERTY = "tv.backend.port";
    public static final String INFLIGHT_PROPERTY = "tv.backend.inflight";
    public static final String SERVED_PROPERTY = "tv.backend.served";

    private static final long DAY = 24L * 3600 * 1000;

    /** Minutes of a video a user without VIP may watch (the config's p2pseenum.mintime; VIP users: -1). */
    public static final int TRIAL_MINUTES = 2;

    private static final class User {
        final String uid, mac;
        final int userid;
        String sources = "";
        boolean followed, activated;
        long vipUntil;
        final List<String[]> payLog = new ArrayList<>();
        final LinkedHashSet<Integer> subs = new LinkedHashSet<>();

        User(String uid, String mac, int userid) { this.uid = uid; this.mac = mac; this.userid = userid; }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> byUid = new HashMap<>();
    private final Map<String, User> byMac = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>(); // sid -> uid
    private final List<String> errorReports = new ArrayList<>();
    private final List<Map<String, String>> clientInfos = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, Object> seeNum = new HashMap<>();
    private final AtomicInteger inflight = new AtomicInteger(), served = new AtomicInteger();
    private String lastUid;
    private volatile int version = 2;
    private final int port;

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        port = http.getAddress().getPort();
    }

    /** Starts a server with fresh state and points the JVM's http proxy (and PORT_PROPERTY) at it. */
    public static BackendServer start() throws IOException {
        BackendServer s = new BackendServer();
        s.http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        System.setProperty(PORT_PROPERTY, String.valueOf(s.port()));
        s.publish();
        return s;
    }

    public int port() { return port; }

    /** Stops the server; clears the proxy settings when they still point at it. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (String.valueOf(port()).equals(System.getProperty(PORT_PROPERTY))) {
            System.clearProperty(PORT_PROPERTY);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.setProperty(INFLIGHT_PROPERTY, "0");
        }
    }

    // ---- Java API (tests and the phone) ----

    /** A new session for the device with this MAC (as Login.aspx): {uid, sid}. */
    public synchronized String[] login(String mac) {
        User u = byMac.get(mac);
        if (u == null) {
            int userid = 10001 + byUid.size();
            u = new User("u" + userid, mac, userid);
            byMac.put(mac, u);
            byUid.put(u.uid, u);
        }
        String sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Integer.toHexString(random.nextInt(1 << 20));
        sessions.put(sid, u.uid);
        lastUid = u.uid;
        return new String[]{u.uid, sid};
    }

    /** For tests only: the versionCode Version.aspx reports (2 by default; its name is "1.<code - 1>"). */
    public void version(int v) { version = v; }

    /** uid of the last Login.aspx / login(mac); null when nobody logged in. */
    public synchronized String lastUid() { return lastUid; }

    /** The user follows the public account with the phone. */
    public synchronized boolean follow(String uid) {
        User u = byUid.get(uid);
        if (u == null) return false;
        u.followed = true;
        return true;
    }

    /** For tests only: the user activates a CDK (a paid card) in the public account (needs the account followed first). */
    public synchronized boolean activate(String uid) {
        User u = byUid.get(uid);
        if (u == null || !u.followed) return false;
        u.activated = true;
        return true;
    }

    /** For tests only: the user pays for the month card (pid "1"): 31 days of VIP. Not reachable over HTTP. */
    public synchronized void pay(String uid) {
        User u = byUid.get(uid);
        if (u == null) throw new IllegalArgumentException("no user " + uid);
        long now = now();
        u.vipUntil = Math.max(u.vipUntil, now) + 31 * DAY;
        u.payLog.add(new String[]{"充值成功:" + Catalogue.KA[0][1], iso(now)});
    }

    /** For tests only: overrides a value of the config's "p2pseenum" (mintime, minsize, mintext...). */
    public synchronized void seeNum(String key, Object value) { seeNum.put(key, value); }

    /** Ends every session of the user (its next session-checked request gets the session error). */
    public synchronized void expire(String uid) { sessions.values().removeIf(uid::equals); }

    public synchronized boolean subscribed(String uid, int tvid) {
        User u = byUid.get(uid);
        return u != null && u.subs.contains(tvid);
    }

    public synchronized boolean followed(String uid) { User u = byUid.get(uid); return u != null && u.followed; }

    public synchronized boolean activated(String uid) { User u = byUid.get(uid); return u != null && u.activated; }

    /** Error reports received: "tvid|type|url|uid". */
    public synchronized List<String> errorReports() { return new ArrayList<>(errorReports); }

    /** Client-info reports received (their query parameters). */
    public synchronized List<Map<String, String>> clientInfos() { return new ArrayList<>(clientInfos); }

    /** Every request served, "host/path?query", in order. */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    // ---- HTTP ----

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private void publish() {
        System.setProperty(INFLIGHT_PROPERTY, String.valueOf(inflight.get()));
        System.setProperty(SERVED_PROPERTY, String.valueOf(served.get()));
    }

    private void handle(HttpExchange ex) throws IOException {
        inflight.incrementAndGet();
        publish();
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            }
            host = host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            Map<String, String> q = query(uri.getRawQuery());
            Reply r;
            synchronized (this) {
                requests.add(host + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
            }
            try {
                r = route(host, path, q);
            } catch (RuntimeException e) {
                r = text(500, e.toString());
            }
            ex.getResponseHeaders().set("Content-Type", r.type);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(r.status, head ? -1 : r.body.length);
            if (!head) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(r.body);
                }
            }
        } finally {
            ex.close();
            served.incrementAndGet();
            inflight.decrementAndGet();
            publish();
        }
    }

    private Reply route(String host, String path, Map<String, String> q) {
        String p = path.toLowerCase();
        switch (host) {
            case "api.example":
                if (p.equals("/ifs/userlogin/login.aspx")) return loginPage(q);
                if (p.equals("/ifs/userlogin/cusstate.aspx")) return cusState(q);
                if (p.equals("/ifs/dataget/syscon.aspx")) return sysCon(q);
                if (p.equals("/ifs/userlogin/reg.aspx")) return regPage(q, true);
                if (p.equals("/ifs/pay/pay.aspx")) return payPage(q);
                break;
            case "sg.example":
                if (p.equals("/ifs/dataget/version.aspx")) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("version", version);
                    m.put("showver", "1." + (version - 1));
                    m.put("url", "http://sg.example/apk/prinedor.apk");
                    return json(m);
                }
                if (p.endsWith(".apk")) return new Reply(200, "application/vnd.android.package-archive", filler(path, 64));
                if (p.equals("/ifs/dataget/pushmsg.ashx")) return pushMsg(q);
                if (p.equals("/ifs/dataget/cusrss.ashx")) return subscriptionList(q);
                if (p.equals("/ifs/dataimport/clientinfo.aspx")) return clientInfo(q);
                break;
            case "videoserver.example":
                if (p.equals("/ifs/dataget/videodata.aspx")) return videoData(q);
                if (p.equals("/ifs/dataget/cusrss.ashx")) return toggleSubscription(q);
                if (p.equals("/ifs/dataget/cusrssnotlogin.ashx")) return isSubscribed(q);
                if (p.equals("/ifs/dataget/errreport.ashx")) return errReport(q);
                if (p.equals("/ifs/userlogin/reg.aspx")) return regPage(q, false);
                if (p.equals("/ifs/dataget/playaddr.aspx")) return playAddr(q);
                if (p.startsWith("/p2p/") && p.endsWith(".trt")) return trt(path);
                if (p.startsWith("/media/")) return new Reply(200, "video/mp4", filler(path, 2048));
                break;
            case "static.example":
                if (p.startsWith("/_datastatic/")) return staticJson(p);
                if (isImage(p)) return png(path);
                break;
            case "img.example":
                if (!p.equals("/")) return png(path);
                break;
            case "phone.example":
                if (p.equals("/follow")) return phoneFollow(q);
                break;
            default:
                break;
        }
        return text(404, "not found: " + host + path);
    }

    // ---- session ----

    private synchronized User session(Map<String, String> q) {
        String uid = q.get("uid"), sid = q.get("sid");
        if (uid == null || sid == null || !uid.equals(sessions.get(sid))) return null;
        return byUid.get(uid);
    }

    private static Reply sessionError() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", -2);
        m.put("data", "session error");
        return json(m);
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 1);
        m.put("data", data);
        return m;
    }

    // ---- api.example ----

    private Reply loginPage(Map<String, String> q) {
        String mac = q.get("mac");
        if (mac == null || mac.isEmpty()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", 0);
            m.put("data", "缺少设备号");
            return json(m);
        }
        String[] s = login(mac);
        synchronized (this) {
            byUid.get(s[0]).sources = q.getOrDefault("sources", "");
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("uid", s[0]);
        d.put("sid", s[1]);
        return json(ok(d));
    }

    private Reply cusState(Map<String, String> q) {
        User u = session(q);
        if (u == null) return sessionError();
        Map<String, Object> m = new LinkedHashMap<>();
        synchronized (this) {
            m.put("code", 1);
            m.put("openid", u.uid);
            m.put("userid", String.valueOf(u.userid));
            m.put("nickname", "用户" + u.userid);
            m.put("vipdate", u.vipUntil > now() ? day(u.vipUntil) : "");
            m.put("goldvipdate", "");
        }
        return json(m);
    }

    /**
     * System configuration. Public: a device without a live session (first start, before login)
     * gets the general configuration (shortuid ""), since MyActivity needs it before it logs in;
     * with a live session it is the user's (VIP users: no ads, many P2P plays, no trial limit).
     */
    private Reply sysCon(Map<String, String> q) {
        User u = session(q);
        boolean vip;
        synchronized (this) {
            vip = u != null && u.vipUntil > now();
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 1);
        m.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        m.put("showvip", 1);
        m.put("act", Map.of("playAct", 0));
        m.put("gg", Map.of("playopen", Map.of("open", vip ? 0 : 1)));
        List<Object> pays = new ArrayList<>();
        for (String[] t : Catalogue.PAYTYPES) {
            Map<String, Object> pt = new LinkedHashMap<>();
            pt.put("name", t[1]);
            pt.put("url", "http://api.example/IFS/Pay/Pay.aspx?type=" + t[0]);
            pays.add(pt);
        }
        m.put("paytype", Map.of("pay", pays));
        List<Object> ka = new ArrayList<>();
        for (String[] k : Catalogue.KA) {
            Map<String, Object> km = new LinkedHashMap<>();
            km.put("pid", k[0]);
            km.put("name", k[1]);
            ka.add(km);
        }
        m.put("ka", ka);
        // VIP users get many more P2P plays per day; the rest depend on the disk size.
        Map<String, Object> see = new LinkedHashMap<>();
        see.put("noadsize", 500);
        see.put("showtime", 10);
        see.put("playtime", 30);
        see.put("minsize", -1);
        see.put("mintext", "act");
        see.put("tipnocount", "act");
        int[][] seting = {{8, 1}, {32, 3}, {100000, 10}};
        List<Object> st = new ArrayList<>();
        for (int[] s : seting) {
            Map<String, Object> sm = new LinkedHashMap<>();
            sm.put("size", s[0]);
            sm.put("count", vip ? 999 : s[1]);
            st.add(sm);
        }
        see.put("seting", st);
        see.put("mintime", vip ? -1 : TRIAL_MINUTES);
        synchronized (this) {
            see.putAll(seeNum);
        }
        m.put("p2pseenum", see);
        List<Object> ads = new ArrayList<>();
        if (!vip) {
            Map<String, Object> ad = new LinkedHashMap<>();
            ad.put("t", 5);
            ad.put("id", 101);
            ad.put("cnt", 3);
            ad.put("addr", "http://img.example/ad/101.png");
            ads.add(ad);
        }
        m.put("p2pPlayConfig", ads);
        Map<String, Object> gp = new LinkedHashMap<>();
        gp.put("str", "新片《" + Catalogue.VIDEOS.get(2).name + "》上线，欢迎观看");
        gp.put("time", 3000);
        gp.put("showtime", 8000);
        gp.put("jgtime", 60000);
        m.put("gunping", gp);
        m.put("adplaynum", vip ? 0 : 5);
        m.put("adplay_interval", 180);
        m.put("shortuid", u == null ? "" : u.uid);
        m.put("charnum", 6);
        m.put("qqun", "QQ群:123456");
        return json(m);
    }

    /**
     * Follow page: who is asking is the session user, or (no uid) the last logged-in user. Like the
     * real page it refreshes itself every 3 s until the user has followed (untilActivated: and
     * activated a CDK).
     */
    private Reply regPage(Map<String, String> q, boolean untilActivated) {
        User u;
        if (q.containsKey("uid")) {
            u = session(q);
            if (u == null) return html("登录已失效", "请重新登录", 0);
        } else {
            synchronized (this) {
                u = lastUid == null ? null : byUid.get(lastUid);
            }
            if (u == null) return html("关注公众号", "请先登录", 3);
        }
        String title, body;
        boolean done;
        synchronized (this) {
            if (u.activated) {
                title = "已关注公众号,已激活";
                body = "用户" + u.userid + "已激活";
            } else if (u.followed) {
                title = "已关注公众号";
                body = "请在公众号中输入激活码 (用户" + u.userid + ")";
            } else {
                title = "关注公众号";
                body = "请用手机微信扫码关注公众号 (用户" + u.userid + ")";
            }
            done = untilActivated ? u.activated : u.followed;
        }
        return html(title, body, done ? 0 : 3);
    }

    private Reply payPage(Map<String, String> q) {
        String type = q.getOrDefault("type", "");
        String name = null;
        for (String[] t : Catalogue.PAYTYPES) if (t[0].equals(type)) name = t[1];
        if (name == null) return html("支付 - 不支持的支付方式", "不支持的支付方式: " + type, 0);
        User u = session(q);
        if (u == null) return html(name + " - 登录已失效", "请重新登录", 0);
        String[] ka = null;
        for (String[] k : Catalogue.KA) if (k[0].equals(q.get("pid"))) ka = k;
        if (ka == null) return html(name + " - 商品不存在", "商品不存在: " + q.get("pid"), 0);
        boolean paid;
        String until;
        synchronized (this) {
            paid = u.vipUntil > now();
            until = paid ? day(u.vipUntil) : "";
        }
        if (paid) return html(name + " - payed", "支付成功, 会员有效期至" + until, 0);
        return html(name + " - 未支付", "请用手机扫码支付 " + ka[1] + " " + ka[2] + "元 (用户" + u.userid + ")", 3);
    }

    // ---- sg.example ----

    private Reply pushMsg(Map<String, String> q) {
        User u = session(q);
        if (u == null) return sessionError();
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("ts", messages(List.of(Catalogue.MSG_TS), "msgInfo", "lDate"));
        d.put("sys", messages(List.of(Catalogue.MSG_SYS), "msgInfo", "lDate"));
        List<String[]> pay = new ArrayList<>();
        synchronized (this) {
            for (int i = u.payLog.size() - 1; i >= 0; i--) pay.add(u.payLog.get(i));
        }
        pay.addAll(List.of(Catalogue.MSG_PAY));
        d.put("pay", messages(pay, "caption", "cdate"));
        return json(ok(d));
    }

    private static List<Object> messages(Collection<String[]> msgs, String textKey, String dateKey) {
        List<Object> l = new ArrayList<>();
        for (String[] s : msgs) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put(textKey, s[0]);
            m.put(dateKey, s[1]);
            l.add(m);
        }
        return l;
    }

    /** Subscriptions of the user; with v=<id>: removes that one. */
    private Reply subscriptionList(Map<String, String> q) {
        User u = session(q);
        if (u == null) return sessionError();
        if (q.containsKey("v")) {
            int v = toInt(q.get("v"), -1);
            boolean removed;
            synchronized (this) {
                removed = u.subs.remove(v);
            }
            if (!removed) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("code", 0);
                m.put("data", "未订阅该影片");
                return json(m);
            }
            return json(ok("删除成功"));
        }
        List<Object> l = new ArrayList<>();
        List<Integer> subs;
        synchronized (this) {
            subs = new ArrayList<>(u.subs);
        }
        for (int id : subs) {
            Catalogue.Video v = Catalogue.video(id);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("tvid", v.id);
            m.put("name", v.name);
            m.put("pingfen", v.pingfen);
            m.put("picbase", "http://static.example" + v.cover());
            m.put("piclocal", v.cover());
            l.add(m);
        }
        return json(ok(l));
    }

    private Reply clientInfo(Map<String, String> q) {
        if (session(q) == null) return sessionError();
        synchronized (this) {
            clientInfos.add(new LinkedHashMap<>(q));
        }
        return text(200, "1");
    }

    // ---- videoserver.example ----

    private Reply videoData(Map<String, String> q) {
        if (q.containsKey("uid") && session(q) == null) return sessionError();
        String t = q.getOrDefault("t", "");
        int start = Math.max(0, toInt(q.get("i"), 0));
        int n = toInt(q.get("n"), 30);
        List<Object> items = new ArrayList<>();
        int total = 0;
        switch (t) {
            case "album": {
                for (Catalogue.Album a : Catalogue.ALBUMS) {
                    if (total >= start && items.size() < n) items.add(Catalogue.albumItem(a));
                    total++;
                }
                break;
            }
            case "getvideoinfo": {
                if (session(q) == null) return sessionError();
                Catalogue.Video v = Catalogue.video(toInt(q.get("v"), -1));
                if (v == null) return json(Map.of("code", 0, "data", "影片不存在"));
                return json(Catalogue.videoJson(v));
            }
            case "getdata":
            case "search":
            case "star": {
                List<Catalogue.Video> found = new ArrayList<>();
                for (Catalogue.Video v : Catalogue.VIDEOS) {
                    boolean match;
                    if (t.equals("getdata")) {
                        int vg = toInt(q.get("vg"), 0), tya = toInt(q.get("tya"), 0), tyi = toInt(q.get("tyi"), 0);
                        match = (vg <= 0 || v.typeId == vg) && (tya <= 0 || v.areaId == tya) && (tyi <= 0 || v.infoId == tyi);
                    } else if (t.equals("search")) {
                        String key = q.getOrDefault("key", "").trim().toLowerCase();
                        match = !key.isEmpty() && (v.name.contains(key) || v.py.contains(key));
                    } else {
                        match = v.hasActor(q.getOrDefault("name", ""));
                    }
                    if (match) found.add(v);
                }
                if ("play".equals(q.get("od")) || t.equals("search")) found.sort((a, b) -> b.plays - a.plays);
                total = found.size();
                for (int i = start; i < found.size() && items.size() < n; i++) items.add(Catalogue.item(found.get(i)));
                break;
            }
            default:
                return json(Map.of("code", 0, "data", "未知请求:" + t));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total", total);
        m.put("data", items);
        return json(m);
    }

    private Reply toggleSubscription(Map<String, String> q) {
        User u = session(q);
        if (u == null) return sessionError();
        Catalogue.Video v = Catalogue.video(toInt(q.get("v"), -1));
        if (v == null) return text(200, "影片不存在");
        synchronized (this) {
            if (u.subs.remove(v.id)) return text(200, "删除");
            u.subs.add(v.id);
        }
        return text(200, "添加");
    }

    private Reply isSubscribed(Map<String, String> q) {
        User u = session(q);
        if (u == null) return sessionError();
        synchronized (this) {
            return text(200, u.subs.contains(toInt(q.get("v"), -1)) ? "1" : "0");
        }
    }

    private Reply errReport(Map<String, String> q) {
        User u = session(q);
        if (u == null) return sessionError();
        synchronized (this) {
            errorReports.add(q.getOrDefault("tvid", "") + "|" + q.getOrDefault("type", "") + "|"
                    + q.getOrDefault("url", "") + "|" + u.uid);
        }
        return text(200, "1");
    }

    /** Plain (non-P2P) source: the media address of episode ji of video v (line=old: on the gone line's host). */
    private Reply playAddr(Map<String, String> q) {
        if (session(q) == null) return sessionError();
        Catalogue.Video v = Catalogue.video(toInt(q.get("v"), -1));
        int ji = toInt(q.get("ji"), 0);
        if (v == null || ji < 1 || ji > v.episodes) return json(Map.of("code", 0, "data", "片源不存在"));
        String host = "old".equals(q.get("line")) ? Catalogue.GONE_HOST : Catalogue.VIDEO_HOST;
        return json(ok(host + "/media/" + v.id + "-" + ji + ".mp4"));
    }

    private Reply trt(String path) {
        String[] parts = path.substring(path.lastIndexOf('/') + 1, path.length() - 4).split("-");
        Catalogue.Video v = parts.length == 2 ? Catalogue.video(toInt(parts[0], -1)) : null;
        if (v == null || !v.p2p || toInt(parts[1], 0) < 1 || toInt(parts[1], 0) > v.episodes) {
            return text(404, "not found: " + path);
        }
        return new Reply(200, "application/octet-stream", filler(path, 4096));
    }

    // ---- static.example ----

    private Reply staticJson(String p) {
        java.util.regex.Matcher mt = java.util.regex.Pattern.compile("/_datastatic/(album|video)/(\\d+)\\.json").matcher(p);
        if (mt.matches()) {
            int id = Integer.parseInt(mt.group(2));
            if (mt.group(1).equals("album")) {
                Catalogue.Album a = Catalogue.album(id);
                if (a != null) return json(Catalogue.albumJson(a));
            } else {
                Catalogue.Video v = Catalogue.video(id);
                if (v != null) return json(Catalogue.videoJson(v));
            }
        }
        return text(404, "not found: " + p);
    }

    // ---- phone.example ----

    private Reply phoneFollow(Map<String, String> q) {
        String uid = q.get("uid");
        if (uid == null || uid.isEmpty()) uid = lastUid();
        if (uid == null) return text(404, "没有用户");
        if (!follow(uid)) return text(404, "没有用户 " + uid);
        return text(200, "已关注公众号 " + uid);
    }

    // ---- helpers ----

    private static boolean isImage(String p) {
        return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif") || p.endsWith(".webp");
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** The server's own clock (real time, also when this class runs inside the Robolectric sandbox). */
    private static long now() { return java.time.Instant.now().toEpochMilli(); }

    private static String day(long t) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t)); }

    private static String iso(long t) { return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(t)); }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            // The request line arrives as ISO-8859-1; raw UTF-8 bytes are turned back into text.
            s = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Reply text(int status, String s) {
        return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return new Reply(200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An HTML page; refresh > 0: the page reloads itself after that many seconds (meta refresh). */
    private static Reply html(String title, String body, int refresh) {
        String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + (refresh > 0 ? "<meta http-equiv=\"refresh\" content=\"" + refresh + "\">" : "")
                + "<title>" + title + "</title></head><body><p>" + body + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object e : (Collection<?>) o) {
                if (!first) sb.append(',');
                first = false;
                write(sb, e);
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    /** A few bytes standing for a file (apk, media, .trt), derived from its path. */
    private static byte[] filler(String path, int size) {
        byte[] b = new byte[size];
        byte[] head = ("STANDIN " + path + "\n").getBytes(StandardCharsets.UTF_8);
        int h = path.hashCode();
        for (int i = 0; i < size; i++) {
            h = h * 1103515245 + 12345;
            b[i] = i < head.length ? head[i] : (byte) (h >>> 16);
        }
        return b;
    }

    /** A solid-colour PNG (48x64), colour derived from the path. */
    private static Reply png(String path) {
        int w = 48, h = 64, rgb = path.hashCode() & 0xffffff;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, o = 0; y < h; y++) {
            raw[o++] = 0;
            for (int x = 0; x < w; x++) {
                raw[o++] = (byte) (rgb >> 16);
                raw[o++] = (byte) (rgb >> 8);
                raw[o++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return new Reply(200, "image/png", out.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.writeBytes(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
