/*
 * Start command of the TV stand-in: starts the BackendServer (the backends' stand-in), points the
 * JVM http proxy at it, and runs TvSession (the app under Robolectric, driven from standard input).
 * Arguments: the start target, e.g. nothing (the launcher MyActivity), "PlayActivity id=3", or
 * "prinedor://load?action=1&id=3".
 */
package prinedor.tv.stub;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class TvRun {

    public static void main(String[] args) throws Exception {
        BackendServer server = BackendServer.start();
        System.setProperty(TvSession.START_PROPERTY, String.join(" ", args));
        Result r;
        try {
            r = new JUnitCore().run(TvSession.class);
        } finally {
            server.stop();
        }
        for (Failure f : r.getFailures()) {
            System.out.println("[failure] " + f.getMessage());
            System.out.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
