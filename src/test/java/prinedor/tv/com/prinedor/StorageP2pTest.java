/*
 * Robolectric tests of the cache directory, USB mount handling, the choice of P2P source and the
 * download queue. A @Before hook records every data source given to a media player into srcs. The
 * tests use it to tell a direct HTTP file from a stream through the local address in LOCAL. seting
 * rewrites the server's table of disk size and play count, then makes Common reload its config, so
 * it must run before the code that reads the limit. play logs in, opens video 3 and waits for a
 * source to start. Queued downloads are read back from DownLoadP2pHelper in _id order.
 */
package prinedor.tv.com.prinedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import cn.dolit.p2ptrans.P2PTrans;
import prinedor.tv.com.prinedor.VideoPlay.PPeasyService;
import prinedor.tv.com.prinedor.common.Common;
import prinedor.tv.com.prinedor.common.DownLoadP2pHelper;
import prinedor.tv.com.prinedor.common.DownLoadP2pService;
import prinedor.tv.com.prinedor.common.SettingsHelper;

public class StorageP2pTest extends AppCase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Data sources in the order the players received them. JUnit makes a new test instance for
     * each test, so the list starts empty every time.
     */
    private final List<String> srcs = new ArrayList<>();
    /**
     * Prefix of a source streamed through the local P2P address, and the start of the plays-left
     * text.
     */
    private static final String LOCAL = "http://127.0.0.1:32000/", LEFT = "今日P2P剩余观看次数：";

    @Before
    public void sources() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            // The DataSource is read through reflection, and a 60-second clip with no preparation
            // delay is reported so that playback can prepare.
            srcs.add(ReflectionHelpers.getField(ds, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(60_000, 0);
        });
    }

    private String cfg() { return PPeasyService.getCfgValue("cachepath"); }

    /**
     * The latest source, or "" before any source has been set.
     */
    private String last() { return srcs.isEmpty() ? "" : srcs.get(srcs.size() - 1); }

    /** Server config: seting as size(GB),count pairs; the app reloads it. */
    private void seting(long... sc) {
        List<Object> l = new ArrayList<>();
        // Values are read in pairs. For example, seting(gb, 1, gb + 1, 3) sends
        // [{size:gb,count:1},{size:gb+1,count:3}], and an odd number of values throws on sc[i +
        // 1].
        for (int i = 0; i < sc.length; i += 2) l.add(Map.of("size", sc[i], "count", sc[i + 1]));
        server.seeNum("seting", l);
        // true forces a new config fetch, so the new table takes effect at once.
        Common.getInstance().getSysCon(true);
    }

    private PlayActivity play() {
        login();
        open("PlayActivity id=3");
        tv.waitSeconds(8);
        return (PlayActivity) tv.top();
    }

    private JSONArray rows() { return new DownLoadP2pHelper(app).select(null, null, "_id", null); }

    private String film(PlayActivity a) {
        // Plays source 0 again directly and returns the screen text that follows.
        a.playFilm(0);
        tv.settle();
        return tv.screen();
    }

    /**
     * True only for VISIBLE; GONE and INVISIBLE both count as hidden.
     */
    private static boolean shown(View v, int id) { return v.findViewById(id).getVisibility() == View.VISIBLE; }

    @Test
    public void appStartReadsChannelAndStorageStartsDownloadsAndFollowsUsb() {
        // The default cache path is prinedor_cache under the app cache directory, ending in a
        // slash.
        String home = new File(app.getCacheDir(), "prinedor_cache").getAbsolutePath() + "/";
        assertEquals(home, cfg());
        // The start-up config request carries the channel as sources=dangbei, and the download
        // service is started.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("SysCon") && r.contains("sources=dangbei")));
        assertEquals(DownLoadP2pService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        assertEquals(home, P2PTrans.getDataPath());
        // Plugging in USB moves the cache to that volume with a toast; unplugging restores the
        // default path.
        File ext = tv.usb(true);
        assertEquals(ext + "/prinedor_cache/", cfg());
        assertTrue(tv.screen().contains("[toast] U盘已插入"));
        tv.usb(false);
        assertEquals(home, cfg());
        assertTrue(tv.screen().contains("[toast] U盘已拔出"));
    }

    @Test
    public void dirSavesPlaceClearsCacheSwitchesSeedPathAndFollowsMounts() throws Exception {
        String home = cfg();
        File ext = app.getExternalFilesDirs(null)[0];
        // Marking the first external files directory as mounted makes DirActivity list it as
        // external storage 1.
        ShadowEnvironment.setExternalStorageState(ext, Environment.MEDIA_MOUNTED);
        Activity a = open("DirActivity");
        ViewGroup list = a.findViewById(R.id.ll_list);
        String s = tv.screen();
        // Each volume shows its free space and total size as a number and a unit; (?s) lets .*
        // span lines.
        assertTrue(s, s.matches("(?s).*本机存储\\n. 可用：[\\d.]+ \\w+\\n. 总容量：[\\d.]+ \\w+\\n. 外接存储1\\n. 可用：[\\d.]+ \\w+\\n. 总容量：.*"));
        assertTrue(shown(list.getChildAt(0), R.id.iv_select));
        // OK on the already selected built-in storage leaves the path as it was.
        keys("LEFT", "OK");
        assertEquals(home, cfg());
        // Choosing the external volume moves both the cache path and the selection mark.
        assertTrue(keys("RIGHT", "OK").contains("[toast] 缓存目录已更改"));
        assertEquals(ext + "/prinedor_cache/", cfg());
        assertTrue(shown(list.getChildAt(1), R.id.iv_select) && !shown(list.getChildAt(0), R.id.iv_select));
        File f = new File(cfg(), "a.dat");
        assertTrue(f.createNewFile());
        // Clearing the cache deletes the files in the current cache path.
        assertTrue(keys("DOWN", "DOWN", "RIGHT", "OK").contains("[toast] 缓存已清空"));
        assertFalse(f.exists());
        // Local seed path stores the app cache directory, ending in a slash, in setting 6;
        // choosing external leaves _sv1 empty.
        assertTrue(keys("DOWN", "LEFT", "OK").contains("[toast] 已设置种子路径为本机缓存"));
        assertEquals(app.getCacheDir() + "/", new SettingsHelper(a).getValue(6)._sv1);
        assertTrue(keys("OK").contains("[toast] 已设置种子路径为外接存储"));
        assertEquals("", new SettingsHelper(a).getValue(6)._sv1);
        // After unplugging, the volume is gone or no longer listed.
        assertFalse(tv.usb(false).exists() && tv.screen().contains("外接存储1"));
        File dir = new File(ext, "prinedor_cache");
        assertTrue(dir.delete());
        // The cache folder is replaced by a link to a folder that does not exist, so it cannot be
        // written. On remount the volume is tagged, the fallback path is named, and the path stays
        // at the default.
        Files.createSymbolicLink(dir.toPath(), new File(ext, "gone").toPath());
        tv.usb(true);
        s = tv.screen();
        assertTrue(s, s.contains("外接存储1(无写入权限)") && s.contains("当前存储无写入权限，缓存将保存到：" + PPeasyService._dir_cache));
        assertEquals(home, cfg());
    }

    @Test
    public void p2pSourceMovesOnPastTheDayCountAndStreamsLocallyWithPlaysLeft() {
        // A size of 1<<30 GB is above any disk, so its count, 0 here, is the one used.
        seting(1 << 30, 0);
        play();
        assertTrue(tv.screen().contains("[toast] 今日P2P观看次数已用完，已切换到下一个片源"));
        // With no P2P plays left, the direct mp4 source is chosen and nothing streams locally.
        assertEquals("http://videoserver.example/media/3-1.mp4", last());
        assertFalse(srcs.toString().contains(LOCAL));
        seting(1 << 30, 2);
        // With the count raised to 2, choosing the source again streams locally and shows 2 plays
        // left.
        String s = keys("DOWN", "OK");
        assertTrue(s, s.contains(LEFT + "2"));
        assertTrue(last(), last().startsWith(LOCAL));
    }

    @Test
    public void seedFileLandsInTheSeedPathAndTheHttpSourceShowsP2sp() {
        // ctv_zzlocal sets the seed path to the local cache.
        open("DirActivity").findViewById(R.id.ctv_zzlocal).performClick();
        play();
        // The seed file lands in the app cache directory, not in the cache path.
        assertTrue(new File(app.getCacheDir(), "3-1.trt").isFile());
        assertFalse(new File(cfg(), "3-1.trt").exists());
        String s = tv.screen();
        assertTrue(s, s.contains("P2SP节点："));
    }

    @Test
    public void theOnlyP2pSourcePastTheDayCountAsksToPay() {
        seting(1 << 30, 0);
        login();
        open("PlayActivity id=6");
        tv.waitSeconds(8);
        // Video 6 has only a P2P source. With no plays left, the app opens PayActivity with pid
        // "1" and no player ever gets a source.
        assertTrue(tv.top() instanceof PayActivity);
        assertEquals("1", tv.top().getIntent().getStringExtra("pid"));
        assertTrue(srcs.isEmpty());
    }

    @Test
    public void downloadSelectionQueuesMarkedEpisodesAndTheServiceDownloadsThem() throws Exception {
        PlayActivity a = play();
        // Four RIGHT presses and OK open the download selection.
        keys("RIGHT", "RIGHT", "RIGHT", "RIGHT", "OK");
        tv.waitSeconds(1);
        assertTrue(shown(a.getWindow().getDecorView(), R.id.rl_down_select));
        assertTrue(tv.screen().contains("星夜归途（1集）"));
        ViewGroup grid = a.findViewById(R.id.cgv_down_select);
        // OK marks the first episode and a second OK unmarks it.
        keys("OK");
        assertTrue(shown(grid.getChildAt(0), R.id.iv_down));
        keys("OK");
        assertFalse(shown(grid.getChildAt(0), R.id.iv_down));
        // Checking the "all" box marks the episode again.
        keys("DOWN", "OK");
        assertTrue(((CheckBox) a.findViewById(R.id.ccb_all)).isChecked() && shown(grid.getChildAt(0), R.id.iv_down));
        // Confirming queues one row with the episode's P2P url and caption.
        assertTrue(keys("RIGHT", "OK").contains("[toast] 已加入下载列表"));
        JSONArray r = rows();
        assertEquals(1, r.length());
        assertEquals("http://videoserver.example/p2p/3-1.trt", r.getJSONObject(0).getString("tv_p2p_url"));
        assertEquals("第1集", r.getJSONObject(0).getString("sub_name"));
        keys("BACK", "BACK");
        // Leaving playback lets the service run. The test polls up to 60 times 250 ms, about 15 s,
        // for down_state 2, then expects full progress and 4096 bytes received.
        for (int i = 0; i < 60 && rows().getJSONObject(0).getInt("down_state") != 2; i++) Thread.sleep(250);
        assertEquals(2, rows().getJSONObject(0).getInt("down_state"));
        assertEquals(100, rows().getJSONObject(0).getInt("down_progress"));
        assertEquals(4096, rows().getJSONObject(0).getLong("down_recsize"));
    }

    @Test
    public void leftInTheDownloadGridStopsAtTheFirstColumnOfARow() throws Exception {
        PlayActivity a = play();
        JSONArray eps = new JSONArray();
        for (int i = 1; i <= 21; i++) eps.put(new JSONObject().put("catpion", "第" + i + "集").put("addrUrl", "http://videoserver.example/p2p/3-" + i + ".trt"));
        // 21 episodes replace the grid.
        a.refreshDownSelect(eps);
        keys("RIGHT", "RIGHT", "RIGHT", "RIGHT", "OK");
        tv.waitSeconds(1);
        // The expected indexes fit ten columns. Two DOWN presses from 0 reach 20, the first column
        // of the last row, where LEFT stays put. UP to 10, nine RIGHT presses to 19, then LEFT
        // gives 18.
        keys("DOWN", "DOWN", "LEFT");
        assertEquals(20, a.getFh().getCurIndex().getX());
        keys("UP");
        for (int i = 0; i < 9; i++) keys("RIGHT");
        keys("LEFT");
        assertEquals(18, a.getFh().getCurIndex().getX());
    }

    @Test
    public void p2pCountStepsFollowDiskSizeAndUnwritablePathCountsAsEmpty() throws Exception {
        // Built but not created; only getP2pPlayCnt is called on it.
        PlayActivity a = Robolectric.buildActivity(PlayActivity.class).get();
        // The disk's total size in whole GB.
        long gb = new File(cfg()).getTotalSpace() >> 30;
        // A tier whose size equals the disk size does not apply. So (gb,1),(gb+1,3) gives 3,
        // (gb+1,5),(gb+2,3) gives 5, and (gb,5) alone gives 0.
        seting(gb, 1, gb + 1, 3);
        assertEquals(3, a.getP2pPlayCnt());
        seting(gb + 1, 5, gb + 2, 3);
        assertEquals(5, a.getP2pPlayCnt());
        seting(gb, 5);
        assertEquals(0, a.getP2pPlayCnt());
        File link = new File(app.getCacheDir(), "ro");
        // An unwritable cache path counts as 0 GB, so the tier of size 1 with count 7 applies.
        Files.createSymbolicLink(link.toPath(), new File(app.getCacheDir(), "gone").toPath());
        PPeasyService.SaveCfgHand(link + "/");
        seting(1, 7, gb + 1, 3);
        assertEquals(7, a.getP2pPlayCnt());
    }

    @Test
    public void playFilmCountsTheDayAllowsTheSameAddressAgainAndShowsTheLimitText() {
        PlayActivity a = play();
        assertTrue(last().startsWith(LOCAL));
        int n = srcs.size();
        // With the count at 0, replaying the same address still streams locally and shows 0 plays
        // left.
        seting(1 << 30, 0);
        assertTrue(film(a).contains(LEFT + "0"));
        assertTrue(srcs.size() > n && last().startsWith(LOCAL));
        // A count of -1 shows the unlimited text.
        seting(1 << 30, -1);
        assertTrue(film(a).contains("P2P观看不限次数"));
        // A minsize above any disk stops the local stream: the screen shows an "act" line and no
        // plays-left text.
        server.seeNum("minsize", Long.MAX_VALUE);
        seting(1 << 30, 2);
        String s = film(a);
        assertTrue(s, s.contains("act\n") && !s.contains(LEFT));
    }

    @Test
    public void confirmQueuesOnlyMarkedP2pEpisodesNotYetQueued() throws Exception {
        PlayActivity a = play();
        View yes = a.findViewById(R.id.ctv_down_select_yes);
        CheckBox all = a.findViewById(R.id.ccb_all);
        // Confirming with nothing marked queues nothing.
        yes.performClick();
        assertEquals(0, rows().length());
        // setChecked(false) followed by a click always leaves the box checked, marking every
        // episode.
        all.setChecked(false);
        all.performClick();
        yes.performClick();
        // Confirming twice still queues the episode only once.
        yes.performClick();
        assertEquals(1, rows().length());
        // Choosing the direct mp4 source hides cll_down_all.
        keys("DOWN", "RIGHT", "OK");
        assertFalse(shown(a.getWindow().getDecorView(), R.id.cll_down_all));
        assertTrue(last().contains("/media/3-1.mp4"));
        all.setChecked(false);
        all.performClick();
        // With a non-P2P source, confirming adds no row.
        yes.performClick();
        assertEquals(1, rows().length());
    }
}
