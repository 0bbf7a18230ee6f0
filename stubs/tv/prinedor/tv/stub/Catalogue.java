/*
 * Stand-in data for the app's backends: the small video catalogue that BackendServer (the
 * replacement of the api/sg/videoserver/static/img hosts) computes its answers from.
 * Seven videos (video 2 has 15 episodes, video 3 has a P2P ".trt" source beside a plain one, video 6
 * only a P2P one, video 7 first a source on a gone line, whose media address nothing serves, beside a
 * good plain one), two albums and a few push messages of each kind.
 */
package prinedor.tv.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Catalogue {

    public static final String VIDEO_HOST = "http://videoserver.example";
    /** Media host of the gone line ("老线路"): the backend replacement does not serve it. */
    public static final String GONE_HOST = "http://oldline.example";
    private static final String PLAY_ADDR = VIDEO_HOST + "/IFS/DataGet/PlayAddr.aspx?v=%d&ji=%d";

    public static final class Video {
        public final int id, typeId, areaId, infoId, episodes, plays;
        public final String name, py, pingfen, group, area, year, info, zhuyan, synopsis;
        public final boolean p2p;

        Video(int id, String name, String py, String pingfen, int typeId, String group, int areaId, String area,
              String year, int infoId, String info, String zhuyan, int episodes, int plays, boolean p2p, String synopsis) {
            this.id = id; this.name = name; this.py = py; this.pingfen = pingfen; this.typeId = typeId;
            this.group = group; this.areaId = areaId; this.area = area; this.year = year; this.infoId = infoId;
            this.info = info; this.zhuyan = zhuyan; this.episodes = episodes; this.plays = plays; this.p2p = p2p;
            this.synopsis = synopsis;
        }

        public String cover() { return "/img/v" + id + ".png"; }

        public String imgs() { return cover() + ",/img/v" + id + "b.png"; }

        public boolean hasActor(String actor) {
            for (String a : zhuyan.split(",")) if (a.trim().equals(actor.trim())) return true;
            return false;
        }
    }

    public static final class Album {
        public final int id;
        public final String name;
        public final int[] videos;

        Album(int id, String name, int... videos) { this.id = id; this.name = name; this.videos = videos; }
    }

    public static final List<Video> VIDEOS = List.of(
            new Video(1, "山海行", "shx", "8.1", 1, "电影", 1, "内地", "2025", 11, "动作", "张伟,李娜", 1, 900, false,
                    "一支小队穿越群山寻找失踪的向导。"),
            new Video(2, "长河谣", "chy", "7.6", 2, "电视剧", 1, "内地", "2024", 21, "古装", "王芳,刘洋", 15, 1500, false,
                    "长河两岸三代人的悲欢离合。"),
            new Video(3, "星夜归途", "xygt", "7.9", 1, "电影", 2, "香港", "2023", 11, "动作", "李娜,陈杰", 1, 1200, true,
                    "退役车手在除夕夜护送证人回家。"),
            new Video(4, "春风十里", "cfsl", "8.4", 2, "电视剧", 1, "内地", "2025", 22, "都市", "赵敏", 6, 700, false,
                    "几个年轻人在小城开了一家书店。"),
            new Video(5, "深海之境", "shzj", "9.0", 3, "纪录片", 3, "美国", "2022", 31, "自然", "大卫", 1, 300, false,
                    "跟随潜水器探访深海的生灵。"),
            new Video(6, "雪域孤城", "xygc", "7.2", 1, "电影", 2, "香港", "2021", 11, "动作", "孙丽", 1, 400, true,
                    "风雪封山，一座孤城里的七天七夜。"),
            new Video(7, "旧港迷踪", "jgmz", "7.4", 1, "电影", 3, "美国", "2020", 12, "悬疑", "周宁", 1, 100, false,
                    "一封旧信把侦探带回了废弃的港口。"));

    /** Videos whose only source is the P2P one. */
    public static final List<Integer> P2P_ONLY = List.of(6);

    /** Videos whose first source is on the gone line. */
    public static final List<Integer> GONE_FIRST = List.of(7);

    public static final List<Album> ALBUMS = List.of(
            new Album(1, "热门推荐", 1, 2, 3),
            new Album(2, "经典剧集", 2, 4, 5));

    /** Push messages: {text, date}; "ts" = recommendations, "sys" = system notices, "pay" = payment notices. */
    public static final String[][] MSG_TS = {
            {"新片《星夜归途》上线", "2026-12-01T10:00:00"},
            {"《长河谣》全集更新完毕", "2026-11-20T09:30:00"}};
    public static final String[][] MSG_SYS = {
            {"系统将于本周日凌晨维护", "2026-11-28T08:00:00"},
            {"新版本1.1已发布", "2026-11-15T12:00:00"}};
    public static final String[][] MSG_PAY = {
            {"月卡限时优惠", "2026-11-10T18:00:00"}};

    public static final String[][] KA = {{"1", "月卡", "30"}};
    public static final String[][] PAYTYPES = {{"wx", "微信支付"}, {"zfb", "支付宝"}};

    private Catalogue() {
    }

    public static Video video(int id) {
        for (Video v : VIDEOS) if (v.id == id) return v;
        return null;
    }

    public static Album album(int id) {
        for (Album a : ALBUMS) if (a.id == id) return a;
        return null;
    }

    /** Item of the list endpoints. */
    public static Map<String, Object> item(Video v) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", v.id);
        m.put("nameStr", v.name);
        m.put("pingfen", v.pingfen);
        m.put("coverLocal", v.cover());
        return m;
    }

    /** _datastatic/video/{id}.json: "video" details plus the play sources ("addr") with their episodes. */
    public static Map<String, Object> videoJson(Video v) {
        Map<String, Object> video = item(v);
        video.put("imgs", v.imgs());
        video.put("vGroupName", v.group);
        video.put("areaName", v.area);
        video.put("shangying", v.year);
        video.put("infoName", v.info);
        video.put("zhuyan", v.zhuyan);
        video.put("synopsis", v.synopsis);
        video.put("tvTypeId", v.typeId);
        video.put("tvTypeAreaId", v.areaId);
        video.put("tvTypeInfoId", v.infoId);
        List<Object> addr = new ArrayList<>();
        if (v.p2p) addr.add(source(v, "P2P高清", "/img/src/p2p.png", VIDEO_HOST + "/p2p/%d-%d.trt"));
        if (GONE_FIRST.contains(v.id)) addr.add(source(v, "老线路", "/img/src/plain.png", PLAY_ADDR + "&line=old"));
        if (!P2P_ONLY.contains(v.id)) addr.add(source(v, "标清", "/img/src/plain.png", PLAY_ADDR));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("video", video);
        m.put("addr", addr);
        return m;
    }

    /** A play source; addrUrl is the episode's address format (video id, episode number). */
    private static Map<String, Object> source(Video v, String name, String picimg, String addrUrl) {
        List<Object> arr = new ArrayList<>();
        for (int ji = 1; ji <= v.episodes; ji++) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("catpion", v.episodes > 1 ? v.name + " 第" + ji + "集" : v.name);
            e.put("addrUrl", String.format(addrUrl, v.id, ji));
            arr.add(e);
        }
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("name", name);
        s.put("picimg", picimg);
        s.put("addrarr", arr);
        return s;
    }

    /** _datastatic/album/{id}.json */
    public static Map<String, Object> albumJson(Album a) {
        List<Object> sub = new ArrayList<>();
        for (int id : a.videos) {
            Video v = video(id);
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("dataId", v.id);
            s.put("Name", v.name);
            s.put("imgs", v.imgs());
            s.put("pingfen", v.pingfen);
            s.put("jianjie", v.synopsis);
            sub.add(s);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("dataId", a.id);
        m.put("Name", a.name);
        m.put("imgs", video(a.videos[0]).imgs());
        m.put("subAblum", sub);
        return m;
    }

    /** Item of the album list (VideoData.aspx?t=album). */
    public static Map<String, Object> albumItem(Album a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("dataId", a.id);
        m.put("Name", a.name);
        m.put("imgs", video(a.videos[0]).imgs());
        return m;
    }
}
