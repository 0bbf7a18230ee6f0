/*
 * Plays videos in PlayActivity under Robolectric's ShadowMediaPlayer. Its info provider records
 * each data source the app sets and reports a 60 s duration. watch() logs in, opens the player for
 * an id and lets six seconds pass. Helpers read views of the top activity, the player through
 * PlayInterface, and the tv_history table through DBHelper. Tests seed history rows, server
 * settings and follow or pay state, then check texts, requested URLs, positions, saved playtimes
 * and started activities.
 */
package prinedor.tv.com.prinedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import prinedor.tv.com.prinedor.VideoPlay.SGVideo.MPlayerUtil.StringUtils;
import prinedor.tv.com.prinedor.common.Common;
import prinedor.tv.com.prinedor.common.DBHelper;
import prinedor.tv.com.prinedor.common.ModelHelper;
import prinedor.tv.com.prinedor.inf.PlayInterface;
import prinedor.tv.stub.BackendServer;

public class PlayActivityTest extends AppCase {
    /**
     * Every data source given to a media player, in order; the last one is the current source.
     */
    private final List<String> media = new ArrayList<>();

    private PlayActivity watch(int id, boolean plays) {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            // The URL the app passed is held in the DataSource's private dataSource field.
            media.add(ReflectionHelpers.getField(ds, "dataSource"));
            // Duration 60 000 ms. A preparation delay of -1 means prepare never completes, so such
            // a source never starts playing.
            return new ShadowMediaPlayer.MediaInfo(60_000, plays ? 0 : -1);
        });
        login();
        open("PlayActivity id=" + id);
        // Six seconds outlast the image ad countdown seen in the ad test, so the page is filled
        // and playback has begun on return.
        tv.waitSeconds(6);
        return (PlayActivity) tv.top();
    }

    private View v(int id) { return tv.top().findViewById(id); }

    private String t(int id) { return ((TextView) v(id)).getText().toString(); }

    private String kids(int id) {
        StringBuilder sb = new StringBuilder();
        ViewGroup g = (ViewGroup) v(id);
        for (int i = 0; i < g.getChildCount(); i++) sb.append(i > 0 ? "," : "").append(((TextView) g.getChildAt(i)).getText());
        return sb.toString();
    }

    /**
     * The first player view; after a switch to mode 2 the tests read cvv_play2 instead.
     */
    private PlayInterface player() { return (PlayInterface) v(R.id.cvv_play); }

    private SQLiteDatabase db() { return new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase(); }

    /**
     * jiindex is stored one lower than the episode asked for: index 13 leads to a request with
     * ji=14 and media 2-14. playtime is in milliseconds.
     */
    private void history(int tvid, int ji, long ms) {
        ContentValues cv = new ContentValues();
        cv.put("tvid", tvid);
        cv.put("jiindex", ji);
        cv.put("playtime", ms);
        cv.put("resource", 0);
        db().insert("tv_history", null, cv);
    }

    /**
     * Playtime of the first row for tvid, or -1 when no row exists.
     */
    private long saved(int tvid) {
        try (Cursor c = db().rawQuery("select playtime from tv_history where tvid=?", new String[]{"" + tvid})) {
            return c.moveToNext() ? c.getLong(0) : -1;
        }
    }

    private boolean shown(int id) { return v(id).getVisibility() == View.VISIBLE; }

    /** The position, once the player's timer (100 ms of real time) has copied it into the seek bar that keys seek from. */
    private int barPosition() throws InterruptedException {
        SeekBar bar = (SeekBar) v(R.id.seekbar);
        // Gives up after 100 × 10 ms and returns the position anyway.
        for (int i = 0; i < 100 && bar.getProgress() != player().getCurrentPosition(); i++) Thread.sleep(10);
        return player().getCurrentPosition();
    }

    /** Lets time pass until the work started on other threads has shown its result. */
    private void until(BooleanSupplier c) {
        // Up to 20 simulated seconds, one at a time, before the final assertion.
        for (int i = 0; i < 20 && !c.getAsBoolean(); i++) tv.waitSeconds(1);
        assertTrue(c.getAsBoolean());
    }

    /**
     * A saved 45 000 ms on index 13 makes the page toast 45 seconds and resume that episode at
     * that position.
     */
    @Test
    public void openFillsThePageResumesAndOkOnAnEpisodePlaysIt() {
        history(2, 13, 45_000);
        watch(2, true);
        assertTrue(tv.screen().contains("[toast] 上次播放到:45秒"));
        assertEquals("长河谣", t(R.id.tv_name));
        assertEquals("评分：7.6", t(R.id.tv_value_scort));
        assertEquals("电视剧/内地/2024/古装", t(R.id.tv_value_info));
        assertEquals("简介,王芳,刘洋", kids(R.id.ll_staring));
        assertEquals(1, ((AdapterView<?>) v(R.id.cgv_resource)).getCount());
        // Fifteen episodes split into groups of twelve, and the episode row shows the group
        // holding the resumed episode.
        assertEquals("1-12,13-15", kids(R.id.ll_jigroup));
        assertEquals("13,14,15", kids(R.id.ll_ji));
        assertEquals(1, ((AdapterView<?>) v(R.id.cgv_list)).getCount());
        assertEquals("订阅", t(R.id.tv_collect));
        // The address request carries ji=14 for stored index 13.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("PlayAddr.aspx?v=2&ji=14&uid=" + uid)));
        assertEquals("http://videoserver.example/media/2-14.mp4", media.get(media.size() - 1));
        tv.waitSeconds(1);
        assertTrue(player().isPlaying());
        assertTrue(player().getCurrentPosition() >= 45_000);
        // DOWN, DOWN, LEFT and OK move from the playing episode to the one before it, which then
        // plays 2-13.
        keys("DOWN", "DOWN", "LEFT", "OK");
        until(() -> media.get(media.size() - 1).equals("http://videoserver.example/media/2-13.mp4"));
        assertTrue(player().isPlaying());
    }

    /**
     * OK enters full screen and hides the body.
     */
    @Test
    public void fullScreenSeeksPausesShowsEpisodesAndBackLeavesIt() throws Exception {
        watch(2, true);
        keys("OK");
        assertTrue(player().getFullScreened());
        assertFalse(shown(R.id.rl_body));
        int p = barPosition();
        keys("RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT");
        tv.waitSeconds(1);
        // The delta includes the second of playback waited after the keys, so five RIGHTs must net
        // 3.2-3.8 s and five LEFTs −2.8 to −2.2 s, measured from the synced bar position.
        int d = player().getCurrentPosition() - p;
        assertTrue("" + d, d > 3200 && d < 3800);
        p = barPosition();
        keys("LEFT", "LEFT", "LEFT", "LEFT", "LEFT");
        tv.waitSeconds(1);
        d = player().getCurrentPosition() - p;
        assertTrue("" + d, d > -2800 && d < -2200);
        // OK toggles pause, and rl_gg shows only while paused.
        keys("OK");
        assertFalse(player().isPlaying());
        assertTrue(shown(R.id.rl_gg));
        keys("OK");
        assertTrue(player().isPlaying());
        assertFalse(shown(R.id.rl_gg));
        // DOWN opens the control bar with all 15 episodes. The first BACK closes it, the second
        // leaves full screen, and the activity stays.
        keys("DOWN");
        assertTrue(shown(R.id.crl_play_ctrl));
        assertEquals(15, ((ViewGroup) v(R.id.ll_ji_play)).getChildCount());
        keys("BACK");
        assertFalse(shown(R.id.crl_play_ctrl));
        assertTrue(player().getFullScreened());
        keys("BACK");
        assertFalse(player().getFullScreened());
        assertTrue(shown(R.id.rl_body));
        assertTrue(tv.top() instanceof PlayActivity);
    }

    /**
     * Resuming at 50 s of the 60 s episode 14 reaches its end within 12 s and starts 15 with a
     * toast. Episode 15 then plays through its 60 s and, being the last, ends with the playend
     * toast, so only two sources were set.
     */
    @Test
    public void theEndOfAnEpisodePlaysTheNextAndTheLastSaysPlayend() {
        history(2, 13, 50_000);
        watch(2, true);
        tv.waitSeconds(12);
        assertEquals("http://videoserver.example/media/2-15.mp4", media.get(media.size() - 1));
        assertTrue(tv.screen().contains("[toast] 即将播放下一集"));
        tv.waitSeconds(61);
        assertTrue(tv.screen().contains("[toast] " + tv.top().getString(R.string.playend)));
        assertEquals(2, media.size());
    }

    /**
     * Opening writes 0 at once, and after 10 s of play the saved value lies between 5 and 12 s.
     * Opening the actor search saves more than 3 s later still. The final BACK, which leaves no
     * activity, saves over 2.5 s beyond that.
     */
    @Test
    public void historyIsWrittenOnOpenWhilePlayingOnPauseAndOnBack() {
        watch(1, true);
        assertEquals(0, saved(1));
        tv.waitSeconds(10);
        long s1 = saved(1);
        assertTrue("" + s1, s1 > 5000 && s1 < 12_000);
        tv.waitSeconds(4);
        keys("UP", "RIGHT", "OK");
        assertTrue(tv.top() instanceof SearchStarActivity);
        long s2 = saved(1);
        assertTrue(s1 + " " + s2, s2 > s1 + 3000);
        keys("BACK");
        tv.waitSeconds(3);
        keys("BACK");
        assertTrue(tv.top() == null);
        assertTrue(s2 + " " + saved(1), saved(1) > s2 + 2500);
    }

    /**
     * HistoryActivity shows 00:30 for a 30 s row. After 15 s of playing and BACK, it shows the new
     * saved time formatted by StringUtils.generateTime instead.
     */
    @Test
    public void historyShowsTheNewPositionAfterBackFromThePlayerItOpened() {
        login();
        history(1, 0, 30_000);
        open("HistoryActivity");
        assertTrue(tv.screen().contains("00:30"));
        keys("OK");
        tv.waitSeconds(15);
        keys("BACK");
        String s = tv.screen();
        assertTrue(s, s.startsWith("[HistoryActivity]") && s.contains(StringUtils.generateTime(saved(1))) && !s.contains("00:30"));
    }

    /**
     * The mode button opens ModeActivity with index 0. Choosing the third row saves model 2, and
     * the restarted page plays in cvv_play2 with cvv_play hidden.
     */
    @Test
    public void theModeButtonSavesANewChoiceAndRestartsWithTheOtherPlayer() {
        watch(2, true);
        keys("RIGHT", "RIGHT", "RIGHT", "OK");
        assertTrue(tv.top() instanceof ModeActivity);
        assertEquals(0, tv.top().getIntent().getIntExtra("index", -1));
        keys("DOWN", "DOWN", "OK");
        tv.waitSeconds(7);
        assertEquals(2, new ModelHelper(tv.top()).get_model());
        assertTrue(shown(R.id.cvv_play2));
        assertFalse(shown(R.id.cvv_play));
        assertTrue(((PlayInterface) v(R.id.cvv_play2)).isPlaying());
    }

    /**
     * Subscribing first shows wv_follow and changes nothing on the server. After follow(), the
     * subscription goes through: the page hides, the label changes and iv_tip_collect shows for
     * about 3 s. OK then unsubscribes.
     */
    @Test
    public void subscribeAfterFollowingTogglesOnTheServer() {
        watch(2, true);
        keys("RIGHT", "OK");
        until(() -> shown(R.id.wv_follow));
        assertFalse(server.subscribed(uid, 2));
        server.follow(uid);
        until(() -> t(R.id.tv_collect).equals("已订阅"));
        assertFalse(shown(R.id.wv_follow));
        assertTrue(server.subscribed(uid, 2));
        assertTrue(shown(R.id.iv_tip_collect));
        tv.waitSeconds(3);
        assertFalse(shown(R.id.iv_tip_collect));
        keys("OK");
        until(() -> t(R.id.tv_collect).equals("订阅"));
        assertFalse(server.subscribed(uid, 2));
    }

    /**
     * The error report also waits for a follow, then opens ErrorActivity with tvid 2 and the
     * address of episode 1.
     */
    @Test
    public void errorReportAfterFollowingOpensErrorActivityAndShowsTheTip() {
        watch(2, true);
        keys("RIGHT", "RIGHT", "OK");
        until(() -> shown(R.id.wv_follow));
        server.follow(uid);
        until(() -> tv.top() instanceof ErrorActivity);
        Activity e = tv.top();
        String url = "http://videoserver.example/IFS/DataGet/PlayAddr.aspx?v=2&ji=1";
        assertEquals(2, e.getIntent().getIntExtra("tvid", 0));
        assertEquals(url, e.getIntent().getStringExtra("url"));
        keys("OK");
        until(() -> tv.top() instanceof PlayActivity);
        // One report is recorded as tvid, an empty field, the URL and the uid joined by |;
        // iv_tip_err then shows for up to 4 s.
        assertEquals("[2||" + url + "|" + uid + "]", server.errorReports().toString());
        assertTrue(shown(R.id.iv_tip_err));
        tv.waitSeconds(4);
        assertFalse(shown(R.id.iv_tip_err));
    }

    /**
     * UP, RIGHT and OK open the actor search with the actor's name. BACK, three DOWNs and OK then
     * open a related video, id 1, in a new PlayActivity.
     */
    @Test
    public void anActorOpensHisSearchAndARelatedVideoItsOwnPlayer() {
        Activity first = watch(1, true);
        keys("UP", "RIGHT", "OK");
        assertTrue(tv.top() instanceof SearchStarActivity);
        assertEquals("张伟", tv.top().getIntent().getStringExtra("name"));
        keys("BACK", "DOWN", "DOWN", "DOWN", "OK");
        assertTrue(tv.top() instanceof PlayActivity && tv.top() != first);
        assertEquals(1, tv.top().getIntent().getIntExtra("id", 0));
    }

    /**
     * Without watch(), the image ad shows from the start with a counter of 4 that reads 2 two
     * seconds later, while the name is still empty. By 5 s the ad and counter are gone and the
     * page is filled. tv_gunping appears 3 s later, hides after 8 s more and shows again within 60
     * s.
     */
    @Test
    public void imageAdsCountDownAndTheScrollingTextShowsAndHides() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        login();
        open("PlayActivity id=1");
        assertTrue(shown(R.id.iv_sad));
        assertEquals("4", t(R.id.tv_gg_number));
        tv.waitSeconds(2);
        assertEquals("2", t(R.id.tv_gg_number));
        assertEquals("", t(R.id.tv_name));
        tv.waitSeconds(3);
        assertFalse(shown(R.id.iv_sad));
        assertFalse(shown(R.id.tv_gg_number));
        assertEquals("山海行", t(R.id.tv_name));
        assertFalse(shown(R.id.tv_gunping));
        tv.waitSeconds(3);
        assertTrue(shown(R.id.tv_gunping));
        assertEquals("新片《星夜归途》上线，欢迎观看", t(R.id.tv_gunping));
        tv.waitSeconds(8);
        assertFalse(shown(R.id.tv_gunping));
        tv.waitSeconds(60);
        assertTrue(shown(R.id.tv_gunping));
    }

    /**
     * Video 3's first source plays through a local loopback URL and shows cll_down_all. DOWN,
     * RIGHT and OK pick the second source, a plain URL, and hide it; LEFT and OK go back. When
     * that start never completes, the app moves to the next source with a toast after 45 s, and 60
     * s later switches mode with a toast, leaving model 1 saved.
     */
    @Test
    public void anotherSourceIsFollowedAndWhenNothingStartsTheAppTriesTheNextSourceThenMode() {
        watch(3, false);
        assertTrue(shown(R.id.cll_down_all));
        assertTrue(media.get(0).startsWith("http://127.0.0.1:"));
        keys("DOWN", "RIGHT", "OK");
        assertFalse(shown(R.id.cll_down_all));
        until(() -> media.size() == 2);
        assertEquals("http://videoserver.example/media/3-1.mp4", media.get(1));
        keys("LEFT", "OK");
        assertTrue(shown(R.id.cll_down_all));
        until(() -> media.size() == 3);
        tv.waitSeconds(45);
        assertTrue(tv.screen().contains("[toast] 当前片源无法播放，已切换到下一个片源"));
        assertFalse(shown(R.id.cll_down_all));
        assertEquals("http://videoserver.example/media/3-1.mp4", media.get(3));
        tv.waitSeconds(60);
        assertTrue(tv.screen().contains("[toast] 播放异常，已切换到解码模式2"));
        assertEquals(1, new ModelHelper(tv.top()).get_model());
    }

    /**
     * Video 7's first source is not playing after 40 s; the next source then plays and the
     * nextresource toast shows.
     */
    @Test
    public void aFirstSourceNothingServesGivesWayToTheSecondWhichPlays() {
        login();
        open("PlayActivity id=7");
        tv.waitSeconds(40);
        assertFalse(player().isPlaying());
        until(() -> player().isPlaying());
        assertTrue(tv.screen().contains("[toast] " + tv.top().getString(R.string.nextresource)));
    }

    /**
     * Builds an _obj with one addr entry whose addrarr holds n empty episodes, which is enough for
     * refreshJiGroup().
     */
    private static JSONObject episodes(int n) throws Exception {
        JSONArray arr = new JSONArray();
        for (int i = 0; i < n; i++) arr.put(new JSONObject());
        return new JSONObject().put("addr", new JSONArray().put(new JSONObject().put("addrarr", arr)));
    }

    /**
     * Groups are twelve wide and the last one ends at n, so 13 gives 1-12 and 13-13. The group row
     * shows only above 12 episodes, the episode row only above 1.
     */
    @Test
    public void episodeGroupsOfTwelve() throws Exception {
        PlayActivity a = watch(4, true);
        int[] n = {15, 12, 24, 13, 1};
        String[] groups = {"1-12,13-15", "1-12", "1-12,13-24", "1-12,13-13", "1-1"};
        for (int i = 0; i < n.length; i++) {
            ReflectionHelpers.setField(a, "_obj", episodes(n[i]));
            a.refreshJiGroup();
            assertEquals(groups[i], kids(R.id.ll_jigroup));
            assertEquals(n[i] > 12, shown(R.id.ll_jigroup));
            assertEquals(n[i] > 1, shown(R.id.ll_ji));
        }
    }

    /**
     * A zero playtime gives no resume toast. handlerInit() then rereads the updated row: 3 723 000
     * ms is 1 h 2 min 3 s and gives 1时2分3秒. Zero parts are left out, so 3 600 000 gives 1时 and 125
     * 000 gives 2分5秒.
     */
    @Test
    public void resumeTextHasHoursMinutesAndSecondsParts() {
        history(1, 0, 0);
        PlayActivity a = watch(1, false);
        long[] ms = {3_723_000, 3_600_000, 125_000, 7_000};
        String[] text = {"1时2分3秒", "1时", "2分5秒", "7秒"};
        assertFalse(tv.screen().contains("上次播放到"));
        for (int i = 0; i < ms.length; i++) {
            ContentValues cv = new ContentValues();
            cv.put("playtime", ms[i]);
            db().update("tv_history", cv, null, null);
            a.handlerInit();
            tv.settle();
            assertTrue(tv.screen().contains("[toast] 上次播放到:" + text[i] + "\n"));
        }
    }

    /**
     * With minsize at Long.MAX_VALUE and a row at 110 s, playing on ends the screen with the
     * mintext toast. With minsize -1 and mintext act, PayActivity opens for pid 1 and the player
     * below stops. After pay() and BACK, playback goes past TRIAL_MINUTES.
     */
    @Test
    public void pastTheTrialTheAppAsksToPayOrEndsAndAPaidUserPlaysOn() {
        login();
        history(1, 0, 110_000);
        server.seeNum("minsize", Long.MAX_VALUE);
        server.seeNum("mintext", "试看结束");
        Common.getInstance().getSysCon(true);
        open("PlayActivity id=1");
        tv.waitSeconds(35);
        assertTrue(tv.top() == null);
        assertTrue(tv.screen().contains("[toast] 试看结束"));
        server.seeNum("minsize", -1);
        server.seeNum("mintext", "act");
        Common.getInstance().getSysCon(true);
        open("PlayActivity id=1");
        tv.waitSeconds(35);
        assertTrue(tv.top() instanceof PayActivity);
        assertEquals("1", tv.top().getIntent().getStringExtra("pid"));
        assertFalse(((PlayInterface) tv.activities().get(0).findViewById(R.id.cvv_play)).isPlaying());
        server.pay(uid);
        tv.waitSeconds(4);
        keys("BACK");
        tv.waitSeconds(20);
        assertTrue(tv.top() instanceof PlayActivity);
        assertTrue(player().isPlaying() && player().getCurrentPosition() > BackendServer.TRIAL_MINUTES * 60_000);
    }
}
