/*
 * Stand-in for a person in front of the TV: the interactive session behind the start command
 * (TvRun). Not a test (its name does not end in "Test"): one Robolectric run that starts the app
 * on the target given in the system property "tv.start", prints the screen, then reads commands
 * from standard input, one a line, and prints the screen after each:
 *   UP DOWN LEFT RIGHT OK BACK MENU | TYPE text | WAIT n | PHONE follow | USB in | USB out | SCREEN
 *   | START target (opens another start target, as from the TV's launcher, over what is open)
 * It starts its own BackendServer when none is running (system property tv.backend.port unset).
 */
package prinedor.tv.stub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w960dp-h540dp-land-television-notouch", shadows = {WebViewStandIn.class, TvResources.class})
public class TvSession {

    public static final String START_PROPERTY = "tv.start";

    @Test
    public void run() throws Exception {
        BackendServer own = null;
        if (System.getProperty(BackendServer.PORT_PROPERTY) == null) {
            own = BackendServer.start();
        }
        try {
            Tv tv = new Tv();
            String target = System.getProperty(START_PROPERTY, "");
            try {
                tv.start(tv.intentFor(target));
            } catch (Throwable t) {
                crash(t);
            }
            System.out.print(tv.screen());
            System.out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("$ " + line);
                String[] p = line.split("\\s+", 2);
                String cmd = p[0].toUpperCase(), arg = p.length > 1 ? p[1] : "";
                try {
                    switch (cmd) {
                        case "TYPE": tv.type(arg); break;
                        case "WAIT": tv.waitSeconds(Integer.parseInt(arg.trim())); break;
                        case "PHONE": System.out.println("[phone] " + tv.phone(arg)); break;
                        case "USB":
                            if (!arg.matches("(?i)in|out")) throw new IllegalArgumentException("USB in | USB out");
                            tv.usb(arg.equalsIgnoreCase("in"));
                            break;
                        case "SCREEN": tv.settle(); break;
                        case "START": tv.start(tv.intentFor(arg)); break;
                        default: tv.key(cmd); break;
                    }
                } catch (Throwable t) {
                    crash(t);
                }
                System.out.print(tv.screen());
                System.out.flush();
            }
        } finally {
            if (own != null) own.stop();
        }
    }

    private static void crash(Throwable t) {
        System.out.println("[crash] " + t);
        for (StackTraceElement e : t.getStackTrace()) {
            if (e.getClassName().startsWith("prinedor.")) System.out.println("    at " + e);
        }
    }
}
