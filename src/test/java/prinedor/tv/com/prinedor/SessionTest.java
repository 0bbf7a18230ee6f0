/*
 * Robolectric tests of session handling and of two small stored-state helpers. They cover a
 * session that the server refuses, which leads to a new login and a reload of user state and
 * config. They also cover MyActivity logging in by itself, both answers in ExitActivity, and
 * SessionErrException thrown only by Common's checked JSON getters. The request-order checks take
 * the slice of server.requests() made after a recorded size. They search it with indexOf, passing
 * each found index as the next start so that matches must come in order.
 */
package prinedor.tv.com.prinedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import prinedor.tv.com.prinedor.Exception.SessionErrException;
import prinedor.tv.com.prinedor.common.Common;
import prinedor.tv.com.prinedor.common.ModelHelper;
import prinedor.tv.com.prinedor.common.P2pPlayHelper;

public class SessionTest extends AppCase {

    /**
     * Returns the first index at or after from whose request contains part, or -1 if there is
     * none. from must not be negative, since List.get would throw.
     */
    private int indexOf(List<String> r, String part, int from) {
        for (int i = from; i < r.size(); i++) if (r.get(i).contains(part)) return i;
        return -1;
    }

    private static String sid() {
        // The stored session id from the "userload" preferences, or "" when none is saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("userload", 0).getString("sessionID", "");
    }

    @Test
    public void refusedSessionOpensLoginAndGoodLoginReloadsSessionAndConfig() {
        login();
        String old = sid();
        // After expire, the server refuses the old sid on the next state check.
        server.expire(uid);
        int before = server.requests().size();
        open("PayActivity pid=\"1\"");
        String s = tv.screen();
        assertTrue(s, s.startsWith("[PayActivity]") && s.contains("微信支付"));
        String sid = sid();
        assertNotEquals(old, sid);
        List<String> r = server.requests().subList(before, server.requests().size());
        // Order required: a state check with the old sid, then a login, then both a state check
        // and a config load with the new sid.
        int refused = indexOf(r, "CusState.aspx?uid=" + uid + "&sid=" + old, 0);
        int relogin = indexOf(r, "Login.aspx?mac=", refused);
        assertTrue(r.toString(), refused >= 0 && relogin > refused);
        assertTrue(r.toString(), indexOf(r, "CusState.aspx?uid=" + uid + "&sid=" + sid, relogin) > 0);
        assertTrue(r.toString(), indexOf(r, "SysCon.aspx?uid=" + uid + "&sid=" + sid, relogin) > 0);
        // The reloaded user object's openid matches the uid.
        assertEquals(uid, Common._jso_user.optString("openid"));
    }

    @Test
    public void myActivityWithoutLoginLogsInAndShowsUserIdAndVipDate() {
        // Registers this device's MAC and pays for it before the app itself has logged in.
        String u = server.login(Common.getMacAddress())[0];
        server.pay(u);
        Activity a = open("MyActivity");
        assertTrue(server.requests().toString(), indexOf(server.requests(), "Login.aspx?mac=", 0) >= 0);
        assertTrue(tv.screen().startsWith("[MyActivity]"));
        // The user id shown is the server uid without its first character.
        assertEquals(u.substring(1), ((TextView) a.findViewById(R.id.user_id)).getText().toString());
        TextView time = a.findViewById(R.id.user_info_time);
        // After one payment the VIP date is 31 days from today, and the other date view stays
        // hidden.
        assertEquals(LocalDate.now().plusDays(31).toString(), time.getText().toString());
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.user_info_hg_time).getVisibility());
        assertEquals(u, Common.getInstance().getSysCon().optString("shortuid"));
    }

    @Test
    public void exitNoGoesBack() {
        Activity below = open("ModeActivity index=1");
        open("ExitActivity");
        // OK with the starting focus goes back to ModeActivity. That activity is then the only one
        // on the stack and in the application's _list_activity, and no intent leaves the app.
        String s = keys("OK");
        assertTrue(s, s.startsWith("[ModeActivity]"));
        assertEquals(Arrays.asList(below), tv.activities());
        assertEquals(Arrays.asList(below), ReflectionHelpers.getField(SGApplcation.getInstance(), "_list_activity"));
        assertTrue(tv.outsideIntents().isEmpty());
    }

    @Test
    public void exitYesFinishesTheOpenActivitiesThenEndsTheProcess() {
        login();
        List<Activity> open = Arrays.asList(open("MyActivity"), open("ModeActivity index=1"), open("ExitActivity"));
        // LEFT moves the focus to the answer that exits.
        keys("LEFT");
        SecurityManager before = System.getSecurityManager();
        // This manager allows everything except System.exit, which it turns into an exception
        // carrying the status. The test process keeps running, and the old manager is restored in
        // finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            tv.key("OK");
            fail("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Every activity opened before the exit must be finishing.
        for (Activity a : open) assertTrue(a.getClass().getSimpleName(), a.isFinishing());
    }

    @Test
    public void sessionErrorThrowsFromCheckedCallsOnly() throws Exception {
        Common c = Common.getInstance();
        String url = "http://api.example/IFS/UserLogin/CusState.aspx?uid=nobody&sid=bad";
        // The unchecked getter returns the refusal body, with code -2, and does not throw.
        assertEquals(-2, c.getHttpJson(url).getInt("code"));
        String[] kinds = {"obj", "array", "string", "total"};
        for (String k : kinds) {
            try {
                if (k.equals("obj")) c.getHttpJsonObj(url);
                else if (k.equals("array")) c.getHttpJsonArray(url);
                else if (k.equals("string")) c.getHttpJsonString(url);
                else c.getHttpJsonArrayTotal(url);
                // Reached only when a checked getter did not throw; the message names that kind.
                fail(k);
            } catch (SessionErrException expected) {
                // session refused
            }
        }
    }

    @Test
    public void modelHelperIndexFromSavedTypeAndModel() {
        Context ctx = RuntimeEnvironment.getApplication();
        // i runs 0 to 3, giving _type 0,0,1,1 and _model 0,1,0,1. A new helper reading the flushed
        // values must return i, which is type*2+model; for example i=3 is type 1, model 1.
        for (int i = 0; i < 4; i++) {
            ModelHelper m = new ModelHelper(ctx);
            m._type = i / 2;
            m._model = i % 2;
            m.flush();
            assertEquals(i, new ModelHelper(ctx).get_model());
        }
    }

    @Test
    public void p2pDailyCountOfDistinctUrls() {
        P2pPlayHelper h = new P2pPlayHelper(RuntimeEnvironment.getApplication());
        // With a limit of 2, a and b count and c is refused. Repeating a is still allowed and is
        // not counted again, so the day's count is 2.
        assertTrue(h.hasPlayP2p("a", 2, 30, "2026-01-01"));
        assertTrue(h.hasPlayP2p("b", 2, 30, "2026-01-01"));
        assertFalse(h.hasPlayP2p("c", 2, 30, "2026-01-01"));
        assertTrue(h.hasPlayP2p("a", 2, 30, "2026-01-01"));
        assertEquals(2, h.getPlayedCnt("2026-01-01", 30));
        // A new date starts a new count. A limit of -1 lets the five further urls through, so c
        // plus five gives 6.
        assertTrue(h.hasPlayP2p("c", 2, 30, "2026-01-02"));
        assertEquals(1, h.getPlayedCnt("2026-01-02", 30));
        for (int i = 0; i < 5; i++) assertTrue(h.hasPlayP2p("u" + i, -1, 30, "2026-01-02"));
        assertEquals(6, h.getPlayedCnt("2026-01-02", 30));
    }
}
