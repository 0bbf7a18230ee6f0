/*
 * Base for the Robolectric screen tests. Each test gets a newly started BackendServer and a Tv
 * driver, and the system config is reloaded from that server before any screen opens. Subclasses
 * call login() for a session, open() to start a screen from a target string, and keys() to press
 * keys and read the rendered screen text.
 */
package prinedor.tv.com.prinedor;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import prinedor.tv.com.prinedor.common.Common;
import prinedor.tv.stub.BackendServer;
import prinedor.tv.stub.Tv;
import prinedor.tv.stub.TvResources;
import prinedor.tv.stub.WebViewStandIn;

/** Runs the app under Robolectric against a fresh backend replacement, as the start command does. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w960dp-h540dp-land-television-notouch", shadows = {WebViewStandIn.class, TvResources.class})
public abstract class AppCase {
    protected BackendServer server;
    protected Tv tv;
    protected String uid;

    @Before
    public void up() throws Exception {
        server = BackendServer.start();
        tv = new Tv();
        // Clearing the static cached user makes every test start logged out, whatever an earlier
        // test left there.
        Common._jso_user = null;
        Common.getInstance().getSysCon(true);
    }

    @After
    public void down() {
        tv.close();
        server.stop();
    }

    /** A saved login, as UserLoadActivity leaves it. */
    protected void login() {
        String[] s = server.login(Common.getMacAddress());
        uid = s[0];
        tv.session(s[0], s[1]);
        // The config is reloaded once the session is stored; the load in up() ran without one.
        Common.getInstance().getSysCon(true);
    }

    protected Activity open(String target) {
        return tv.start(tv.intentFor(target));
    }

    protected String keys(String... names) {
        for (String k : names) tv.key(k);
        return tv.screen();
    }
}
