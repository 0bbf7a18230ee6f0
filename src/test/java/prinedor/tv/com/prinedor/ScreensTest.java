/*
 * Robolectric tests that move through the app's list, search, history, album and deep-link screens
 * with key presses, then check the text shown, which screen OK opens and the extras it carries.
 * Most tests call login() before opening a screen. One test opens a list with no session and
 * expects it to load all the same. The helpers read results back from activities and views: the
 * play id, the order of text fragments, the album's detail fields and its star icons. idleUntil
 * moves the main looper to an absolute uptime so that delays can be measured from a key press.
 */
package prinedor.tv.com.prinedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import prinedor.tv.com.prinedor.common.DBHelper;

public class ScreensTest extends AppCase {

    /**
     * Text a list shows when it has no results. Tests check that it is there or that it is gone.
     */
    private static final String EMPTY = "没有找到相关影片";

    /**
     * Fails, with the screen text as the message, unless PlayActivity is on top. Otherwise it
     * returns the "id" extra, or -1 if that extra is missing, so a wrong screen fails before any
     * ids are compared.
     */
    private int playId() {
        assertTrue(tv.screen(), tv.top() instanceof PlayActivity);
        return tv.top().getIntent().getIntExtra("id", -1);
    }

    /**
     * Each part must be found after the start of the previous match; at starts at -1 so the first
     * part may sit at index 0. For example, in "a b a" the parts "b","a" pass (2, then 4), while
     * "a","a","a" fails on the third.
     */
    private static void inOrder(String s, String... parts) {
        int at = -1;
        for (String p : parts) {
            int i = s.indexOf(p, at + 1);
            assertTrue(p + " after " + at + " in\n" + s, i > at);
            at = i;
        }
    }

    /** The star row as F (star), H (star_half), N (star_none). */
    private static String stars(Activity a) {
        LinearLayout l = a.findViewById(R.id.ll_star);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.getChildCount(); i++) {
            // The Robolectric shadow gives the resource each drawable was created from. Any other
            // icon becomes '?', so an unexpected icon fails the string comparison.
            int r = shadowOf(((ImageView) l.getChildAt(i)).getDrawable()).getCreatedFromResId();
            sb.append(r == R.drawable.star ? 'F' : r == R.drawable.star_half ? 'H' : r == R.drawable.star_none ? 'N' : '?');
        }
        return sb.toString();
    }

    /** NewActivity's details: number|name|score|synopsis. */
    private static String details(Activity a) {
        StringBuilder sb = new StringBuilder();
        // A '|' follows every field, so the result always has four slots even when a field is
        // empty.
        for (int id : new int[]{R.id.tv_index, R.id.tv_name, R.id.tv_fen, R.id.tv_memo})
            sb.append(((TextView) a.findViewById(id)).getText()).append('|');
        return sb.toString();
    }

    private void idleUntil(long t) {
        // The duration is measured to the absolute time t, so looper time that key handling
        // already used counts toward it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t - SystemClock.uptimeMillis()));
        tv.settle();
    }

    @Test
    public void searchListsTypedKeywordOpensPlayAndSaysWhenNothingFound() {
        login();
        open("SearchActivity");
        String s = tv.screen();
        assertTrue(s, s.contains(EMPTY));
        // With no keyword the empty text shows and no search request has been sent.
        assertTrue(server.requests().stream().noneMatch(r -> r.contains("t=search")));
        tv.type("zzz");
        s = tv.screen();
        assertTrue(s, s.contains(EMPTY));
        // A keyword with no hits still sends a request carrying that key, and the empty text
        // stays.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("t=search&key=zzz")));
        tv.type("sh");
        s = tv.screen();
        assertFalse(s, s.contains(EMPTY));
        // Each result shows its score before its name.
        inOrder(s, "8.1", "山海行", "9.0", "深海之境");
        keys("DOWN", "RIGHT", "OK");
        assertEquals(5, playId());
    }

    @Test
    public void searchStarListsTheActorsVideosOrSaysNone() {
        login();
        open("SearchStarActivity name=无名");
        String s = tv.screen();
        // A name with no videos shows the name together with the empty text; BACK then leaves
        // nothing on top.
        assertTrue(s, s.contains("无名") && s.contains(EMPTY));
        keys("BACK");
        assertNull(tv.top());
        open("SearchStarActivity name=李娜");
        inOrder(tv.screen(), "李娜", "山海行", "星夜归途");
        keys("RIGHT", "OK");
        assertEquals(3, playId());
    }

    @Test
    public void specialListsAlbumsAndOkOpensTheAlbum() {
        login();
        open("SpecialActivity");
        inOrder(tv.screen(), "专题", "热门推荐", "经典剧集");
        // RIGHT moves to the second album, and OK opens NewActivity with dataId 2 and that album's
        // items.
        keys("RIGHT", "OK");
        assertTrue(tv.top() instanceof NewActivity);
        assertEquals(2, tv.top().getIntent().getIntExtra("dataId", -1));
        inOrder(tv.screen(), "经典剧集", "长河谣", "春风十里", "深海之境");
    }

    @Test
    public void listWithoutSessionLoadsAgainAfterTheLogin() {
        // No login() call here; the list must still show content, and the server must have issued
        // a uid by the time the screen settles.
        open("SpecialActivity");
        tv.settle();
        String s = tv.screen();
        assertTrue(s, s.startsWith("[SpecialActivity]") && s.contains("热门推荐"));
        assertTrue(server.lastUid() != null);
    }

    @Test
    public void historyListsNewestFirstWithEpisodeAndPositionOrSaysNone() {
        login();
        open("HistoryActivity");
        // The history table starts empty, so the no-records text shows.
        assertTrue(tv.screen().contains("暂无播放记录"));
        keys("BACK");
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The second row has the later cdatetime, so it must be listed first.
        Object[][] rows = {{1, "山海行", 0, 65_000L, "2026-01-01 10:00:00"}, {2, "长河谣", 4, 3_723_000L, "2026-01-02 10:00:00"}};
        for (Object[] r : rows) {
            ContentValues cv = new ContentValues();
            cv.put("tvid", (Integer) r[0]);
            cv.put("tvname", (String) r[1]);
            cv.put("tvimg", "/img/v" + r[0] + ".png");
            cv.put("jiindex", (Integer) r[2]);
            cv.put("playtime", (Long) r[3]);
            cv.put("cdatetime", (String) r[4]);
            db.insert("tv_history", null, cv);
        }
        db.close();
        open("HistoryActivity");
        String s = tv.screen();
        assertFalse(s, s.contains("暂无播放记录"));
        // Episodes show one-based, so jiindex 4 appears as 第5集. Play time in milliseconds shows as
        // hours:minutes:seconds or minutes:seconds: 3_723_000 ms is 1 h 2 m 3 s, shown 01:02:03;
        // 65_000 ms is 65 s, shown 01:05.
        inOrder(s, "播放记录", "第5集", "长河谣", "01:02:03", "第1集", "山海行", "01:05");
        // OK on the first, newest entry plays its tvid, 2.
        keys("OK");
        assertEquals(2, playId());
    }

    @Test
    public void errorReportIsSentAfterTheLoginWithResultOneAndBackSendsNone() {
        String url = "http://videoserver.example/p2p/3-1.trt";
        // Started without login().
        Activity a = tv.start(tv.intentFor("ErrorActivity tvid=3").putExtra("url", url));
        keys("OK");
        tv.settle();
        // Exactly one report: tvid, an empty second field, the url and the uid the server issued.
        // So the report was sent only after a login.
        assertEquals("[3||" + url + "|" + server.lastUid() + "]", server.errorReports().toString());
        assertTrue(a.isFinishing());
        // OK finishes the screen with result 1; BACK below finishes it with 0 and sends no second
        // report.
        assertEquals(1, shadowOf(a).getResultCode());
        a = tv.start(tv.intentFor("ErrorActivity tvid=3").putExtra("url", url));
        keys("BACK");
        assertTrue(a.isFinishing());
        assertEquals(0, shadowOf(a).getResultCode());
        assertEquals(1, server.errorReports().size());
    }

    @Test
    public void albumListsItemsFillsDetailsOfTheFocusedOneAndOkPlaysIt() {
        login();
        Activity a = open("NewActivity dataId=1");
        // Each item shows its number, score and name in that order. The focused item's name
        // carries '>'.
        inOrder(tv.screen(), "热门推荐", "1\n  8.1\n> 山海行\n  2\n  7.6\n  长河谣\n  3\n  7.9\n  星夜归途\n");
        // The details appear only after a delay, so the test waits before reading them.
        tv.waitSeconds(1);
        assertEquals("1|山海行|评分：8.1|一支小队穿越群山寻找失踪的向导。|", details(a));
        // A score of 8.1 gives four full stars and one empty star. Below, 7.6 gives three full,
        // one half and one empty.
        assertEquals("FFFFN", stars(a));
        // RIGHT, RIGHT, LEFT leaves the focus on the second item.
        assertTrue(keys("RIGHT", "RIGHT", "LEFT").contains("> 长河谣"));
        tv.waitSeconds(1);
        assertEquals("2|长河谣|评分：7.6|长河两岸三代人的悲欢离合。|", details(a));
        assertEquals("FFFHN", stars(a));
        keys("OK");
        assertEquals(2, playId());
    }

    @Test
    public void unknownAlbumSaysLoadErrAndBackEndsTheAlbum() {
        login();
        open("NewActivity dataId=9");
        String s = tv.screen();
        assertTrue(s, s.contains("[toast] " + RuntimeEnvironment.getApplication().getString(R.string.loaderr)));
        // An unknown dataId gives the load-error toast and an empty item list.
        assertEquals(0, ((LinearLayout) tv.top().findViewById(R.id.ll_list)).getChildCount());
        keys("BACK");
        assertNull(tv.top());
    }

    @Test
    public void deepLinksOpenPlayDialogPlayerAndAlbumOne() {
        login();
        // action=2 shows a dialog naming the video; RIGHT then OK closes it and leaves nothing on
        // top.
        tv.start(tv.intentFor("prinedor://load?action=2&name=星夜归途&resid=3&sourceSiteId=1"));
        String s = tv.screen();
        assertTrue(s, s.contains("[dialog]") && s.contains("星夜归途"));
        keys("RIGHT", "OK");
        assertNull(tv.top());
        // action=1 plays the id given; action=3 below opens album 1.
        tv.start(tv.intentFor("prinedor://load?action=1&id=3"));
        assertEquals(3, playId());
        tv.start(tv.intentFor("prinedor://load?action=3"));
        assertTrue(tv.top() instanceof NewActivity);
        assertEquals(1, tv.top().getIntent().getIntExtra("dataId", -1));
        assertTrue(tv.screen().contains("热门推荐"));
        // No deep link may leave LoadActivity on the stack.
        for (Activity x : tv.activities()) assertFalse(x instanceof LoadActivity);
    }

    @Test
    public void detailsWaitForTheFocusToRest() {
        login();
        Activity a = open("NewActivity dataId=1");
        tv.waitSeconds(1);
        assertTrue(details(a).startsWith("1|"));
        long t = SystemClock.uptimeMillis();
        // Two RIGHT presses 300 ms apart. 400 ms after the second press the first item's details
        // still show; by 700 ms they show item 3. So the details wait for the focus to stay put.
        keys("RIGHT"); // key animations move the clock too, so times count from the key press
        idleUntil(t + 300);
        t = SystemClock.uptimeMillis();
        keys("RIGHT");
        idleUntil(t + 400);
        assertTrue(details(a), details(a).startsWith("1|山海行|"));
        idleUntil(t + 700);
        assertEquals("3|星夜归途|评分：7.9|退役车手在除夕夜护送证人回家。|", details(a));
        assertEquals("FFFHN", stars(a));
    }
}
