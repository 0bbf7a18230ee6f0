/*
 * Drives MyActivity, plus PayActivity and CdkChongZhiActivity, through key presses on a logged-in
 * Tv backed by the BackendServer. Helpers read state from views: lit() finds the highlighted menu
 * entry by its background resource name, panel() the visible lower panel, and cell() the checked
 * subscription cell, while count() counts recorded server requests. Tests change server state
 * (pay, follow, activate, version, subscriptions through the HTTP endpoint) before or during a
 * screen's life. They then check texts, colours, started activities, result intents and written
 * files.
 */
package prinedor.tv.com.prinedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import prinedor.tv.com.prinedor.common.Common;

/** A TV screen (960x540 dp, no touch): the menu's text views are wide enough to hold the focus. */
public class MyActivityTest extends AppCase {
    /**
     * ARGB colour that a focused text entry takes; tests compare it with getCurrentTextColor().
     */
    private static final int YELLOW = 0xFFFFDE00;
    /**
     * Order matters: lit() returns an index into this array, so 0-5 are the buttons above and
     * beside the user info, and 6-9 are the panel entries in the order panel() numbers them.
     */
    private static final int[] MENU = {R.id.btn_search, R.id.btn_record, R.id.btn_my, R.id.btn_vip, R.id.btn_change_user,
            R.id.btn_cdk_chongzhi, R.id.btn_user_info_my_vip, R.id.btn_user_info_my_collect, R.id.bt_user_info_my_hint,
            R.id.btn_user_info_update};
    private final Application app = RuntimeEnvironment.getApplication();

    private MyActivity start() {
        login();
        return (MyActivity) open("MyActivity");
    }

    /** Index of the menu entry drawn selected. */
    private static int lit(Activity a) {
        // An entry counts as lit when its background came from a drawable whose name ends in _s or
        // contains select. The first match wins, so the lowest index is reported.
        for (int i = 0; i < MENU.length; i++) {
            String n = a.getResources().getResourceEntryName(
                    shadowOf(a.findViewById(MENU[i]).getBackground()).getCreatedFromResId());
            if (n.endsWith("_s") || n.contains("select")) return i;
        }
        return -1;
    }

    /** The panel shown under the user info (6 VIP, 7 subscriptions, 8 messages, 9 update), -1 none. */
    private static int panel(MyActivity a) {
        // The first visible panel wins; when all are hidden the result is -1, which the menu test
        // expects while focus is on the upper buttons.
        View[] p = {a.m_vipView.m_llParent, a.m_MyCollectViewInfo.m_llParent, a.m_myHintItem.m_llParent, a.m_layoutUpdate};
        for (int i = 0; i < p.length; i++) if (p[i].getVisibility() == View.VISIBLE) return 6 + i;
        return -1;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int color(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    private static int cell(MyActivity a) {
        // A cell is checked when its m_llCheck has any background. The 12 cells form two rows of
        // six, numbered row by row, as the grid test's moves from 5 to 11 show.
        for (int i = 0; i < 12; i++) if (a.m_MyCollectViewInfo.m_arrItem[i].m_llCheck.getBackground() != null) return i;
        return -1;
    }

    private long count(String part) {
        // Substring match, so a part such as Login.aspx counts every login whatever its query.
        return server.requests().stream().filter(r -> r.contains(part)).count();
    }

    private void subscribe(int... ids) throws Exception {
        // Uses the session id the app stored in the userload preferences, so the server records
        // each subscription for the session that login() created.
        String sid = app.getSharedPreferences("userload", 0).getString("sessionID", "");
        for (int v : ids) {
            HttpURLConnection c = (HttpURLConnection) new URL("http://videoserver.example/IFS/DataGet/CusRss.ashx?uid="
                    + uid + "&sid=" + sid + "&v=" + v).openConnection();
            // The 200 check makes a failed subscription fail the test at this point.
            assertEquals(200, c.getResponseCode());
            c.disconnect();
        }
    }

    /**
     * Presses the positive button of the newest dialog, then settles so the work it starts has
     * finished before the next assertion.
     */
    private void clickYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tv.settle();
    }

    /**
     * pay() runs before the screen opens, so the first load already sees a VIP user. The first
     * recorded client info must carry a token built from the uid, plus err 0.
     */
    @Test
    public void startShowsUserVipDateAndReportsThePushToken() {
        login();
        server.pay(uid);
        MyActivity a = (MyActivity) open("MyActivity");
        assertEquals("用户10001", text(a, R.id.user_info_id));
        assertEquals("10001", text(a, R.id.user_id));
        // Only the yyyy-MM-dd shape is checked, not the date itself.
        assertTrue(text(a, R.id.user_info_time).matches("\\d{4}-\\d\\d-\\d\\d"));
        assertTrue(a.findViewById(R.id.tv_vipDefault).isShown());
        assertFalse(a.findViewById(R.id.tv_vipgold).isShown());
        assertFalse(a.findViewById(R.id.user_info_hg_time).isShown());
        Map<String, String> ci = server.clientInfos().get(0);
        assertEquals("xg-" + uid, ci.get("token"));
        assertEquals(uid, ci.get("uid"));
        assertEquals("0", ci.get("err"));
    }

    /**
     * Without pay() the VIP label and date stay hidden. Then the server is stopped and the forced
     * config reload fails, so opening the screen returns no activity and shows only the config
     * toast.
     */
    @Test
    public void startWithoutVipHidesTheDateAndWithoutConfigToastsAndEnds() {
        MyActivity a = start();
        assertFalse(a.findViewById(R.id.tv_vipDefault).isShown());
        assertFalse(a.findViewById(R.id.user_info_time).isShown());
        keys("BACK");
        server.stop();
        Common.getInstance().getSysCon(true);
        assertNull(open("MyActivity"));
        assertTrue(tv.screen().contains("[toast] 获取系统配置失败，请检查网络"));
    }

    /**
     * The screen opens with entry 6 lit and the VIP panel shown.
     */
    @Test
    public void menuMovesAsTheAspectTableSaysAndShowsPanels() {
        MyActivity a = start();
        assertEquals(6, lit(a));
        assertEquals(6, panel(a));
        // Key k[i] is pressed, then item[i] and pan[i] must hold. For example, four RIGHTs from 6
        // give 7, 8, 9, 9 because 9 is the last panel entry. Six LEFTs then give 8, 7, 6, 5, 4, 4:
        // leaving 6 for 5 hides every panel, and 4 stops at the left edge.
        String[] k = {"RIGHT", "RIGHT", "RIGHT", "RIGHT", "LEFT", "LEFT", "LEFT", "LEFT", "LEFT", "LEFT", "UP", "RIGHT",
                "RIGHT", "RIGHT", "RIGHT", "UP", "LEFT", "DOWN", "RIGHT", "RIGHT", "UP"};
        int[] item = {7, 8, 9, 9, 8, 7, 6, 5, 4, 4, 0, 1, 2, 3, 3, 2, 1, 4, 5, 6, 0};
        int[] pan = {7, 8, 9, 9, 8, 7, 6, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 6, 6};
        for (int i = 0; i < k.length; i++) {
            keys(k[i]);
            assertEquals("after key " + i, item[i], lit(a));
            assertEquals("after key " + i, pan[i], panel(a));
        }
    }

    /**
     * Subscribing to 5, 3 and 1 fills three cells, so cell 3 stays hidden and cell 2 has a bitmap
     * background.
     */
    @Test
    public void subscriptionsAreListedEnteredMovedAndOpened() throws Exception {
        login();
        subscribe(5, 3, 1);
        MyActivity a = (MyActivity) open("MyActivity");
        String s = keys("RIGHT");
        assertTrue(s.contains("深海之境") && s.contains("9.0") && s.contains("星夜归途") && s.contains("山海行"));
        assertTrue(a.m_MyCollectViewInfo.m_arrItem[2].m_llBack.getBackground() instanceof BitmapDrawable);
        assertFalse(a.m_MyCollectViewInfo.m_arrItem[3].m_llBack.isShown());
        // The first DOWN focuses the clear button and hides the user info; the second DOWN enters
        // the grid at cell 0.
        keys("DOWN");
        assertEquals(YELLOW, color(a, R.id.my_collect_clear));
        assertFalse(a.findViewById(R.id.user_info_view_id).isShown());
        keys("DOWN");
        assertEquals(0, cell(a));
        // Three RIGHTs stop at cell 2, the last filled one. LEFT and OK then open cell 1, which
        // holds id 3, the middle of the three subscriptions.
        keys("RIGHT", "RIGHT", "RIGHT");
        assertEquals(2, cell(a));
        keys("LEFT", "OK");
        assertTrue(tv.top() instanceof PlayActivity);
        assertEquals(3, tv.top().getIntent().getIntExtra("id", -1));
    }

    /**
     * RIGHT, DOWN and OK reach the clear button and ask for confirmation; confirming empties the
     * list both on the server and in m_arrVideoViewData.
     */
    @Test
    public void clearingAsksThenEmptiesAndAnEmptyListCannotBeEntered() throws Exception {
        login();
        subscribe(2, 4);
        MyActivity a = (MyActivity) open("MyActivity");
        String s = keys("RIGHT", "DOWN", "OK");
        assertTrue(s.contains("[dialog]") && s.contains("是否确定清空？"));
        clickYes();
        assertTrue(tv.screen().contains("[toast] 订阅内容已全部清空!"));
        assertFalse(server.subscribed(uid, 2) || server.subscribed(uid, 4));
        assertTrue(a.m_MyCollectViewInfo.m_arrVideoViewData.isEmpty());
        // With nothing left to enter, DOWN goes back to the user info and no dialog opens; RIGHT
        // from there lights entry 8.
        keys("BACK", "DOWN");
        assertTrue(a.findViewById(R.id.user_info_view_id).isShown());
        assertFalse(tv.screen().contains("[dialog]"));
        keys("RIGHT");
        assertEquals(8, lit(a));
    }

    /**
     * Two RIGHTs show the messages panel, and DOWN focuses the first tab. Each RIGHT moves to the
     * next tab and refills row 1 with that tab's text and time. LEFT and DOWN move into the rows,
     * a further DOWN changes row 1's text, and two UPs return to the user info.
     */
    @Test
    public void messagesShowThreeTabsThatMoveWithTheDpad() {
        MyActivity a = start();
        String s = keys("RIGHT", "RIGHT");
        assertTrue(s.contains("新片《星夜归途》上线") && s.contains("2026-12-01"));
        keys("DOWN");
        assertEquals(YELLOW, color(a, R.id.my_msg_title_tuijian));
        keys("RIGHT");
        assertEquals(YELLOW, color(a, R.id.my_msg_title_sys));
        assertEquals("系统将于本周日凌晨维护", text(a, R.id.my_msg_item1));
        assertEquals("2026-11-28", text(a, R.id.my_msg_time1));
        keys("RIGHT");
        assertEquals("月卡限时优惠", text(a, R.id.my_msg_item1));
        assertEquals("2026-11-10", text(a, R.id.my_msg_time1));
        keys("LEFT", "DOWN");
        assertEquals(YELLOW, color(a, R.id.my_msg_item1));
        keys("DOWN");
        assertEquals("新版本1.1已发布", text(a, R.id.my_msg_item1));
        keys("UP", "UP");
        assertTrue(a.findViewById(R.id.user_info_view_id).isShown());
    }

    /**
     * Server version 1.1 is above the shown 1.0, so the update panel offers OK. Confirming
     * downloads a 64-byte prinedor.apk within the simulated second, then sends a view intent typed
     * as an Android package archive for that file.
     */
    @Test
    public void updateShowsVersionsOffersAndDownloadsTheApk() throws Exception {
        MyActivity a = start();
        keys("RIGHT", "RIGHT", "RIGHT");
        assertEquals("当前版本：1.0", text(a, R.id.my_update_ver));
        assertEquals("发现新版本：1.1", text(a, R.id.my_update_ver_new));
        assertTrue(a.findViewById(R.id.my_update_ok).isShown());
        assertTrue(keys("OK").contains("新版本：1.1，是否现在更新？"));
        clickYes();
        tv.waitSeconds(1);
        // The file is expected in the external files dir, or in the internal files dir when no
        // external one exists.
        File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
        File apk = new File(dir, "prinedor.apk");
        assertEquals(64, apk.length());
        // The install request leaves the app, so it is read back from outsideIntents as a URI
        // string.
        Intent it = Intent.parseUri(tv.outsideIntents().get(0), 0);
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals("application/vnd.android.package-archive", it.getType());
        assertEquals(apk.getPath(), it.getData().getPath());
    }

    /**
     * Each button is checked and then left with BACK. UP and OK open search, and RIGHT and OK open
     * history, while a direct click on btn_record opens SpecialActivity.
     */
    @Test
    public void topButtonsOpenTheirScreensAndBackLeavesPanelThenApp() {
        MyActivity a = start();
        keys("UP", "OK");
        assertTrue(tv.top() instanceof SearchActivity);
        keys("BACK");
        keys("RIGHT", "OK");
        assertTrue(tv.top() instanceof HistoryActivity);
        keys("BACK");
        a.findViewById(R.id.btn_record).performClick();
        tv.settle();
        assertTrue(tv.top() instanceof SpecialActivity);
        keys("BACK");
        // Moving right twice more and pressing OK opens PayActivity for pid 1.
        keys("RIGHT", "RIGHT", "OK");
        assertTrue(tv.top() instanceof PayActivity);
        assertEquals("1", tv.top().getIntent().getStringExtra("pid"));
        keys("BACK");
        // DOWN and OK cause exactly one more Login.aspx request.
        long logins = count("Login.aspx");
        keys("DOWN", "OK");
        assertEquals(logins + 1, count("Login.aspx"));
        keys("RIGHT", "OK");
        assertTrue(tv.top() instanceof CdkChongZhiActivity);
        keys("BACK");
        assertSame(a, tv.top());
        // From the update panel, DOWN then BACK leaves the panel for the user info but keeps the
        // screen; the next BACK ends it.
        keys("RIGHT", "RIGHT", "RIGHT", "DOWN", "BACK");
        assertTrue(a.findViewById(R.id.user_info_view_id).isShown());
        assertSame(a, tv.top());
        keys("BACK");
        assertTrue(a.isFinishing() || a.isDestroyed());
    }

    /**
     * Opened with no saved session, PayActivity logs in by itself (one Login.aspx), stays on top
     * and lists both payment types.
     */
    @Test
    public void payWithoutSessionLogsInListsTypesAndLoadsPages() {
        Activity p = open("PayActivity pid=\"1\"");
        String s = tv.screen();
        assertSame(p, tv.top());
        assertEquals(1, count("Login.aspx"));
        assertTrue(s.contains("微信支付") && s.contains("支付宝"));
        uid = server.lastUid();
        String sid = app.getSharedPreferences("userload", 0).getString("sessionID", "");
        // Each tab loads Pay.aspx with the new uid, the stored session id, pid 1 and the app
        // channel; DOWN switches the type from wx to zfb.
        String q = "&uid=" + uid + "&sid=" + sid + "&pid=1&sources=" + Common._app_channel;
        assertTrue(count("Pay.aspx?type=wx" + q) > 0);
        keys("DOWN");
        assertTrue(count("Pay.aspx?type=zfb" + q) > 0);
    }

    /**
     * Built directly, PayActivity asks UserLoadActivity for a login, and a result carrying
     * user_load_end finishes it.
     */
    @Test
    public void payLoginCancelledOrConfigMissingEndsIt() throws Exception {
        Activity p = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("pid", "1")).setup().get();
        tv.settle();
        Intent login = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(UserLoadActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(p).callOnActivityResult(BaseActivity._result_login, 1, new Intent().putExtra("backString", "user_load_end"));
        assertTrue(p.isFinishing());
        // Second case: with a session but the cached user cleared, the test polls up to 500 × 10
        // ms = 5 s for the activity's own load to set the user. Then the server stops so the
        // forced config reload fails, and the activity ends with the loaderr toast.
        login();
        Common._jso_user = null;
        p = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("pid", "1")).create().get();
        for (int i = 0; i < 500 && Common._jso_user == null; i++) Thread.sleep(10);
        server.stop();
        Common.getInstance().getSysCon(true);
        tv.settle();
        assertTrue(p.isFinishing());
        assertTrue(tv.screen().contains("[toast] " + p.getString(R.string.loaderr)));
    }

    /**
     * Unpaid, the page still reads unpaid after 4 s and the result stays CANCELED. Within 4 s
     * after pay(), the page reads payed, the result becomes OK and at least one more SysCon.aspx
     * request is made.
     */
    @Test
    public void payPageStaysUnpaidUntilPaidThenResultOkAndConfigReloads() {
        login();
        Activity p = open("PayActivity pid=\"1\"");
        assertTrue(tv.screen().contains("[web] 微信支付 - 未支付"));
        tv.waitSeconds(4);
        assertTrue(tv.screen().contains("[web] 微信支付 - 未支付"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
        long configs = count("SysCon.aspx");
        server.pay(uid);
        tv.waitSeconds(4);
        assertTrue(tv.screen().contains("[web] 微信支付 - payed"));
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertTrue(count("SysCon.aspx") > configs);
    }

    /**
     * Following alone keeps CdkChongZhiActivity open; only activation finishes it with backString
     * ckdback.
     */
    @Test
    public void cdkActivatedOnThePhoneEndsWithCkdback() {
        login();
        Activity c = open("CdkChongZhiActivity");
        assertTrue(tv.screen().contains("[web] 关注公众号"));
        server.follow(uid);
        tv.waitSeconds(4);
        assertSame(c, tv.top());
        server.activate(uid);
        tv.waitSeconds(4);
        assertTrue(c.isFinishing() || c.isDestroyed());
        assertEquals("ckdback", shadowOf(c).getResultIntent().getStringExtra("backString"));
    }

    /**
     * BACK without activation returns ckdback_ret, while with isclose=true BACK opens ExitActivity
     * instead.
     */
    @Test
    public void cdkBackReturnsCkdbackRetOrOpensExitWhenIsclose() {
        Activity c = open("CdkChongZhiActivity");
        keys("BACK");
        assertTrue(c.isFinishing() || c.isDestroyed());
        assertEquals("ckdback_ret", shadowOf(c).getResultIntent().getStringExtra("backString"));
        open("CdkChongZhiActivity isclose=true");
        keys("BACK");
        assertTrue(tv.top() instanceof ExitActivity);
    }

    /**
     * Fourteen data items fill page 0 (cells 0-11), and page 1 starts one row lower, at item 6.
     */
    @Test
    public void subscriptionGridStopsAtRowEndsAndPagesDown() {
        MyActivity a = start();
        MyActivity.VideoViewInfo g = a.m_MyCollectViewInfo;
        for (int i = 0; i < 14; i++) {
            MyActivity.VideoViewData d = a.new VideoViewData();
            d.m_strID = String.valueOf(i);
            d.m_strName = "v" + i;
            d.m_strPingFen = "8.0";
            g.m_arrVideoViewData.add(d);
        }
        // The first DOWN sets m_bCheckBtnAll; the second enters the grid at cell 0, and LEFT at a
        // row start stays there.
        g.SetCheckItem(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(g.m_bCheckBtnAll);
        g.SetCheckItem(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, g.GetCheckItem());
        g.SetCheckItem(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, g.m_nCheckDataItem);
        // Six RIGHTs stop at 5, the row end, without wrapping to 6.
        for (int i = 0; i < 6; i++) g.SetCheckItem(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(5, g.GetCheckItem());
        assertEquals(5, g.m_nCheckDataItem);
        // DOWN moves one row: 5 + 6 = 11, still page 0.
        g.SetCheckItem(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(11, g.GetCheckItem());
        assertEquals(11, g.m_nCheckDataItem);
        assertEquals(0, g.m_nPage);
        // DOWN on the bottom row scrolls to page 1. Column 5 of the next row would be item 17,
        // past the last item 13, so the check lands on 13, shown in cell 13 − 6 = 7.
        g.SetCheckItem(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, g.m_nPage);
        assertEquals(13, g.m_nCheckDataItem);
        assertEquals(7, g.GetCheckItem());
        // UP returns true and moves up a row within page 1: item 7, cell 7 − 6 = 1.
        assertTrue(g.SetCheckItem(KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(7, g.m_nCheckDataItem);
        assertEquals(1, g.GetCheckItem());
        a.getUserData(); // a reload on page 1 that finds fewer subscriptions than the page starts at
        tv.settle();
        assertTrue(g.m_arrVideoViewData.isEmpty());
        assertFalse(g.m_arrItem[0].m_llBack.isShown());
    }

    /**
     * With server version 1, equal to the installed 1.0, the panel shows the latest-version text
     * and hides its OK button, and OK on the panel opens no dialog.
     */
    @Test
    public void sameServerVersionIsLatestAndOkOffersNoUpdate() {
        server.version(1);
        MyActivity a = start();
        assertEquals("当前为最新版本！！！", text(a, R.id.my_update_ver_new));
        assertEquals(View.GONE, a.findViewById(R.id.my_update_ok).getVisibility());
        keys("RIGHT", "RIGHT", "RIGHT");
        assertEquals(9, panel(a));
        assertFalse(keys("OK").contains("[dialog]"));
    }
}
