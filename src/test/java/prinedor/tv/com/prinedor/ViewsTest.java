package prinedor.tv.com.prinedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prinedor.tv.com.prinedor.View.CustomerLoadingToast;
import prinedor.tv.com.prinedor.View.CustomerTextView;
import prinedor.tv.com.prinedor.common.Common;
import prinedor.tv.com.prinedor.common.FocusHelper;
import prinedor.tv.com.prinedor.inf.FocusHelperInterface;
import prinedor.tv.com.prinedor.inf.OnSelectFireInterface;
import prinedor.tv.com.prinedor.inf.OnTextViewSelectInterface;

public class ViewsTest extends AppCase {

    /** Clicks v and returns the class the click started (the start is taken off the queue). */
    private static String started(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowActivity s = shadowOf(a);
        // The plain started-activity queue is read first; the for-result entry is used only when
        // that queue gave nothing, so a screen opened either way is reported by its short class
        // name, e.g. ".PayActivity".
        Intent it = s.getNextStartedActivity();
        ShadowActivity.IntentForResult r = s.getNextStartedActivityForResult();
        return (it != null ? it : r.intent).getComponent().getShortClassName();
    }

    @Test
    public void titleBarShowsClockTipAndVipAndItsButtonsOpenTheirScreens() {
        login();
        Activity a = open("PlayActivity id=3");
        // The clock must be exactly two digits, a colon and two digits, e.g. "09:05".
        assertTrue(((TextView) a.findViewById(R.id.tv_weather)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals("版本:" + Common.getVerName(a) + " QQ群:123456",
                ((TextView) a.findViewById(R.id.tv_tip_text)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_vip).getVisibility());
        assertEquals(".MyActivity", started(a, R.id.btn_my));
        assertEquals(".SearchActivity", started(a, R.id.btn_search));
        assertEquals(".HistoryActivity", started(a, R.id.btn_record));
        assertEquals(".PayActivity", started(a, R.id.btn_vip));
        // After pay the user has VIP, and the backend's config stops offering the opening ad. The
        // config is fetched again so the next screen sees this.
        server.pay(uid);
        Common.getInstance().getSysCon(true);
        // The backend's config always sends showvip 1, so the hidden-button case is reached by
        // setting the flag here.
        Common._show_vip = false; // as a config with showvip 0
        Activity b = open("PlayActivity id=3");
        assertEquals(View.GONE, b.findViewById(R.id.btn_vip).getVisibility());
        server.stop();
        Common.getInstance().getSysCon(true); // no config: the title keeps its clock and no tip
        Activity c = open("PlayActivity id=3");
        // Even with the server stopped, the screen still opens and comes to the top.
        assertSame(c, tv.top());
        assertEquals("", ((TextView) c.findViewById(R.id.tv_tip_text)).getText().toString());
    }

    @Test
    public void synopsisDialogOpensFromFirstStarButtonAndClosesOnItsButton() {
        login();
        server.pay(uid); // no opening ad
        Common.getInstance().getSysCon(true);
        Activity a = open("PlayActivity id=3");
        // The first child of ll_staring is the synopsis button, labelled "简介".
        View first = ((LinearLayout) a.findViewById(R.id.ll_staring)).getChildAt(0);
        assertEquals("简介", ((TextView) first).getText().toString());
        first.performClick();
        String s = tv.screen();
        assertTrue(s, s.contains("[dialog]\n  简介"));
        // The dialog's own tv_btn closes it, which the isShowing check then confirms.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tv_btn).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void loadingIndicatorShowsAndGoes() throws Exception {
        BaseActivity a = (BaseActivity) open("ModeActivity index=1");
        a.showLoading();
        tv.settle();
        // settle() lets the posted show run before the screen text is read.
        assertTrue(tv.screen().contains("[toast] 加载中..."));
        CustomerLoadingToast t = (CustomerLoadingToast) ShadowToast.getLatestToast();
        a.dismissLoading();
        tv.settle();
        assertTrue(shadowOf(t).isCancelled());
        int n = ShadowToast.shownToastCount();
        // Waiting 1.5 s of real time and finding the same toast count shows that nothing brings
        // the toast back after dismissLoading.
        Thread.sleep(1500);
        assertEquals(n, ShadowToast.shownToastCount());
    }

    @Test
    public void playDialogYesOpensThePlayerAndNoLeaves() {
        login();
        open("prinedor://load?action=2&name=X&resid=3&sourceSiteId=1");
        String s = tv.screen();
        assertTrue(s, s.startsWith("[LoadActivity]") && s.contains("[dialog]"));
        // OK picks the dialog's focused button, which opens the player for resid 3, as the id
        // extra checks.
        s = keys("OK");
        assertTrue(s, s.startsWith("[PlayActivity]"));
        assertEquals(3, tv.top().getIntent().getIntExtra("id", -1));
        open("prinedor://load?action=2&name=X&resid=3&sourceSiteId=1");
        // RIGHT moves focus to the other button, so OK takes the "no" branch. LoadActivity leaves,
        // and the earlier PlayActivity is on top again with no dialog.
        s = keys("RIGHT", "OK");
        assertTrue(s, s.startsWith("[PlayActivity]") && !s.contains("[dialog]"));
        assertFalse(tv.activities().get(tv.activities().size() - 1) instanceof LoadActivity);
    }

    @Test
    public void focusHelperMovesAndRemembersRows() {
        final List<String> log = new ArrayList<>();
        // Views are indexed [y][x] and labelled "x,y", so v[0][1] reads "1,0".
        final CustomerTextView[][] v = new CustomerTextView[2][2];
        for (int y = 0; y < 2; y++) for (int x = 0; x < 2; x++) {
            v[y][x] = new CustomerTextView(RuntimeEnvironment.getApplication());
            v[y][x].setText(x + "," + y);
            v[y][x].setOnSelectInterface(new OnTextViewSelectInterface() {
                public void OnSelect(View w) { log.add("sel " + ((TextView) w).getText()); }
                public void OnUnSelect(View w) { log.add("unsel " + ((TextView) w).getText()); }
                public void OnFocus(View w) { log.add("focus " + ((TextView) w).getText()); }
                public void OnUnFocus(View w) { log.add("unfocus " + ((TextView) w).getText()); }
            });
        }
        // A one-slot array lets the anonymous interface hand back the helper, which only exists
        // after its own constructor returns.
        final FocusHelper[] fh = new FocusHelper[1];
        fh[0] = new FocusHelper(new int[]{2, 2}, new FocusHelperInterface() {
            // Outside the 2x2 grid no view is returned, which the out-of-range calls below rely
            // on.
            public OnSelectFireInterface getView(int x, int y) { return y < 2 && x < 2 ? v[y][x] : null; }
            public FocusHelper getFh() { return fh[0]; }
        });
        FocusHelper h = fh[0];
        // The first move only focuses "1,0" because nothing had focus yet. The second unfocuses it
        // before focusing "0,1".
        h.nextFocus(1, 0);
        h.nextFocus(0, 1);
        assertEquals("[focus 1,0, unfocus 1,0, focus 0,1]", log.toString());
        // Each row keeps the column it was last focused at: row 0 keeps 1, and row 1 keeps 0.
        assertEquals(1, h.getViewRow(0));
        assertEquals(0, h.getViewRow(1));
        // x = 5 has no view, so the move is dropped: no callbacks, and the current index stays
        // (0,1).
        h.nextFocus(5, 0);
        assertEquals(3, log.size());
        assertEquals(0, h.getCurIndex().getX());
        assertEquals(1, h.getCurIndex().getY());
        assertSame(v[1][0], h.getCurView());
        h.setViewRow(0, 0);
        assertEquals(0, h.getViewRow(0));
        // setSelect and setUnSelect fire OnSelect and OnUnSelect on the view at (1,1), labelled
        // "1,1".
        h.setSelect(1, 1);
        h.setUnSelect(1, 1);
        assertEquals("sel 1,1", log.get(3));
        assertEquals("unsel 1,1", log.get(4));
        // A row outside the grid reads as column 0, and selecting a cell with no view fires
        // nothing, so the log keeps 5 entries.
        assertEquals(0, h.getViewRow(9));
        h.setSelect(9, 9);
        assertEquals(5, log.size());
    }
}
