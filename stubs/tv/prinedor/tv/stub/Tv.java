/*
 * Stand-in for the TV set around the app: runs the app under Robolectric as a TV user would.
 * Keeps the activity stack (launches what the top activity started, drops finished activities and
 * hands their result to the activity below; a covered activity is stopped, and restarted before it
 * resumes), starts the services the app starts, sends remote control keys, types into the focused
 * field, plugs a USB drive in and out, lets time pass, and describes the screen as text.
 * Decoder stand-in: a media data source plays, with a duration of 5 minutes, when it can be read: the
 * local address of a stream the P2P engine stand-in has started and still has, or an address that
 * answers through the JVM proxy (the backend replacement); any other never gets prepared.
 * Use it inside a @RunWith(RobolectricTestRunner.class) @Config(shadows = WebViewStandIn.class) test,
 * with a BackendServer running (BackendServer.start() sets the JVM http proxy to it).
 */
package prinedor.tv.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import cn.dolit.p2ptrans.P2PTrans;

public class Tv {

    /** Duration of every media file, as the decoder stand-in reports it (longer than the backend's trial). */
    public static final int MEDIA_DURATION_MS = 5 * 60_000;

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        final Entry starter;
        boolean resumed = true, stopped;

        Entry(ActivityController<? extends Activity> c, Intent intent, int requestCode, Entry starter) {
            this.controller = c;
            this.intent = intent;
            this.requestCode = requestCode;
            this.starter = starter;
        }

        /** The current instance (Activity.recreate() replaces it). */
        Activity activity() {
            return controller.get();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<String> outside = new ArrayList<>();
    private int toastsSeen, outsideSeen;

    public Tv() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS,
                readable(ReflectionHelpers.getField(ds, "dataSource")) ? 0 : -1));
        // A TV has no touch screen: the window is never in touch mode, so requestFocus works as on the device.
        ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);
        toastsSeen = 0;
    }

    // ---- starting ----

    /** Starts the activity class (as the launcher would), then settles. */
    public Activity start(Class<? extends Activity> cls) {
        return start(new Intent(app, cls));
    }

    /** Starts an intent (explicit, or a VIEW deep link resolved through the manifest), then settles. */
    public Activity start(Intent intent) {
        step();
        launch(intent, -1, top(0));
        settle();
        return top();
    }

    /**
     * Intent for a start target: "" or null = the launcher MyActivity; "PlayActivity id=3 isfull=true"
     * = that activity of the app with extras (numbers as int, true/false as boolean, "quoted" or other
     * text as String, e.g. PayActivity pid="1");
     * "prinedor://load?action=1&id=3" (a first word with "://") = a VIEW deep link.
     */
    public Intent intentFor(String target) {
        String pkg = app.getPackageName();
        if (target == null || target.trim().isEmpty()) target = "MyActivity";
        String[] parts = target.trim().split("\\s+");
        Intent it = new Intent();
        if (parts[0].contains("://")) {
            it.setAction(Intent.ACTION_VIEW).setData(Uri.parse(parts[0])).setPackage(pkg);
        } else {
            it.setComponent(new ComponentName(pkg, parts[0].contains(".") ? parts[0] : pkg + "." + parts[0]));
        }
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq < 1) continue;
            String k = parts[i].substring(0, eq), v = parts[i].substring(eq + 1);
            if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) it.putExtra(k, v.substring(1, v.length() - 1));
            else if (v.matches("-?\\d{1,9}")) it.putExtra(k, Integer.parseInt(v));
            else if (v.equals("true") || v.equals("false")) it.putExtra(k, Boolean.parseBoolean(v));
            else it.putExtra(k, v);
        }
        return it;
    }

    /** Saves a session as the app keeps it (SharedPreferences "userload": openID, sessionID). */
    public void session(String uid, String sid) {
        app.getSharedPreferences("userload", 0).edit().putString("openID", uid).putString("sessionID", sid).commit();
    }

    /** What the person does with the phone: GET http://phone.example/<action> (follow) for the last logged-in user. */
    public String phone(String action) {
        String r = get("http://phone.example/" + action.trim());
        settle();
        return r;
    }

    /**
     * Plugs a USB drive in (true) or pulls it out: the external storage folder is mounted or unmounted
     * and MEDIA_MOUNTED / MEDIA_UNMOUNTED is sent with its file: Uri; then settles. Returns the folder.
     */
    public File usb(boolean in) {
        File ext = app.getExternalFilesDirs(null)[0];
        ShadowEnvironment.setExternalStorageState(ext, in ? Environment.MEDIA_MOUNTED : Environment.MEDIA_UNMOUNTED);
        app.sendBroadcast(new Intent(in ? Intent.ACTION_MEDIA_MOUNTED : Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(ext)));
        settle();
        return ext;
    }

    // ---- remote control ----

    /** Presses a remote key: UP DOWN LEFT RIGHT OK (CENTER, ENTER) BACK MENU; then settles. */
    public void key(String name) {
        int code;
        switch (name.trim().toUpperCase()) {
            case "UP": code = KeyEvent.KEYCODE_DPAD_UP; break;
            case "DOWN": code = KeyEvent.KEYCODE_DPAD_DOWN; break;
            case "LEFT": code = KeyEvent.KEYCODE_DPAD_LEFT; break;
            case "RIGHT": code = KeyEvent.KEYCODE_DPAD_RIGHT; break;
            case "OK": case "CENTER": code = KeyEvent.KEYCODE_DPAD_CENTER; break;
            case "ENTER": code = KeyEvent.KEYCODE_ENTER; break;
            case "BACK": code = KeyEvent.KEYCODE_BACK; break;
            case "MENU": code = KeyEvent.KEYCODE_MENU; break;
            default: throw new IllegalArgumentException("unknown key " + name);
        }
        step();
        Activity a = top();
        if (a == null) return;
        Dialog d = topDialog();
        long t = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0);
        KeyEvent up = new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0);
        View root = d != null ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
        boolean hd = d != null ? d.dispatchKeyEvent(down) : a.dispatchKeyEvent(down);
        if (!hd) moveFocus(root, code);
        ShadowLooper.idleMainLooper();
        boolean hu;
        if (d != null) {
            hu = d.dispatchKeyEvent(up);
        } else {
            hu = !a.isFinishing() && a.dispatchKeyEvent(up);
        }
        if (code == KeyEvent.KEYCODE_BACK && !hd && !hu) {
            if (d != null) d.onBackPressed();
            else if (!a.isFinishing()) a.onBackPressed();
        }
        settle();
    }

    /** Sets the text of the focused EditText (or of the first visible one when none has focus); then settles. */
    public void type(String text) {
        Activity a = top();
        if (a == null) return;
        Dialog d = topDialog();
        View root = d != null ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
        View f = root.findFocus();
        EditText e = f instanceof EditText ? (EditText) f : firstEditText(root);
        if (e == null) throw new IllegalStateException("no text field on screen");
        e.requestFocus();
        e.setText(text);
        e.setSelection(e.getText().length());
        settle();
    }

    // ---- time ----

    /** Runs the main looper and lets background work (requests to the backend) finish; bounded to about 3 s. */
    public void settle() {
        settle(3000, 3, 20);
    }

    /** Lets n seconds pass on the TV's clock, in 100 ms steps, settling in between. */
    public void waitSeconds(int n) {
        for (int i = 0; i < n * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle(1000, 2, 5);
        }
    }

    private void settle(long maxMillis, int quietNeeded, long sleep) {
        // Bounded by a count of rounds: inside the sandbox the clock is the TV's (it does not run by itself).
        String last = null;
        int quiet = 0;
        for (long round = 0; round * sleep < maxMillis; round++) {
            ShadowLooper.idleMainLooper();
            boolean changed = step();
            String now = fingerprint();
            boolean busy = !"0".equals(System.getProperty(BackendServer.INFLIGHT_PROPERTY, "0"));
            if (!changed && !busy && now.equals(last) && shadowOf(Looper.getMainLooper()).isIdle()) {
                if (++quiet >= quietNeeded) return;
            } else {
                quiet = 0;
            }
            last = now;
            try {
                Thread.sleep(sleep);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private String fingerprint() {
        StringBuilder sb = new StringBuilder();
        sb.append(System.getProperty(BackendServer.SERVED_PROPERTY, "")).append('/');
        sb.append(shownToasts().size()).append('/').append(ShadowDialog.getShownDialogs().size()).append('/');
        for (Entry e : stack) sb.append(System.identityHashCode(e.activity())).append(e.resumed ? 'r' : 'p');
        return sb.toString();
    }

    // ---- activity stack ----

    /** The activity on top (null when the app has closed). */
    public Activity top() {
        Entry e = top(0);
        return e == null ? null : e.activity();
    }

    /** Activities from bottom to top. */
    public List<Activity> activities() {
        List<Activity> l = new ArrayList<>();
        for (Entry e : stack) l.add(e.activity());
        return l;
    }

    /** The TV is switched off: the services the app started are destroyed (their threads end with them). */
    public void close() {
        for (ServiceController<? extends Service> sc : services.values()) sc.destroy();
        services.clear();
    }

    /** Intents the app started that no activity of the app handles (e.g. installing an APK). */
    public List<String> outsideIntents() {
        return Collections.unmodifiableList(outside);
    }

    private Entry top(int below) {
        int i = stack.size() - 1 - below;
        return i >= 0 ? stack.get(i) : null;
    }

    /** One round of the "system": start services and activities that were asked for, drop finished ones. */
    private boolean step() {
        boolean changed = false;
        Intent si;
        while ((si = shadowOf(app).getNextStartedService()) != null) {
            startService(si);
            changed = true;
        }
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        if (!stack.isEmpty()) {
            ShadowActivity sa = shadowOf(top());
            ShadowActivity.IntentForResult ifr;
            while ((ifr = sa.getNextStartedActivityForResult()) != null) started.add(ifr);
            while (sa.getNextStartedActivity() != null) {
                // the same starts, also kept in this list
            }
        }
        Collections.reverse(started); // the shadow hands out the latest first
        for (ShadowActivity.IntentForResult ifr : started) {
            launch(ifr.intent, ifr.requestCode, top(0));
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (e.activity().isFinishing() || e.activity().isDestroyed()) {
                remove(e);
                changed = true;
            }
        }
        Entry t = top(0);
        if (t != null && !t.resumed) {
            restart(t);
            t.controller.resume();
            t.resumed = true;
            changed = true;
        }
        for (Entry e : stack) {
            if (e != t && !e.stopped) {
                // covered by the activity above it (every screen of the app fills the window)
                pause(e);
                e.controller.stop();
                e.stopped = true;
                changed = true;
            }
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode, Entry starter) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri != null && ri.activityInfo != null && app.getPackageName().equals(ri.activityInfo.packageName)) {
                cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
        }
        Class<? extends Activity> cls = null;
        if (cn != null) {
            try {
                cls = (Class<? extends Activity>) Class.forName(cn.getClassName(), true, Tv.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                cls = null;
            }
        }
        if (cls == null) {
            outside.add(intent.toUri(0));
            if (requestCode >= 0 && starter != null) {
                shadowOf(starter.activity()).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        intent = new Intent(intent).setComponent(new ComponentName(app.getPackageName(), cls.getName()));
        int mode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (Exception ignored) {
            // not in the manifest: standard
        }
        Entry existing = null;
        for (Entry e : stack) if (e.activity().getClass() == cls && !e.activity().isFinishing()) existing = e;
        Entry top = top(0);
        int flags = intent.getFlags();
        if (existing != null && ((mode == ActivityInfo.LAUNCH_SINGLE_TOP && existing == top)
                || mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
            while (top(0) != existing) {
                Entry above = top(0);
                above.activity().finish();
                remove(above);
            }
            newIntent(existing, intent);
            return;
        }
        if (existing != null && (flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            if (existing != top) {
                pause(top);
                stack.remove(existing);
                stack.add(existing);
            }
            newIntent(existing, intent);
            return;
        }
        pause(top);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        Entry e = new Entry(c, intent, requestCode, starter);
        stack.add(e);
        try {
            c.setup();
        } catch (RuntimeException crash) {
            stack.remove(e);
            throw crash;
        }
    }

    private void newIntent(Entry e, Intent intent) {
        pause(e);
        restart(e);
        e.controller.newIntent(intent);
        e.controller.resume();
        e.resumed = true;
    }

    private static void pause(Entry e) {
        if (e != null && e.resumed && !e.activity().isDestroyed()) {
            e.controller.pause();
            e.resumed = false;
        }
    }

    /** A stopped activity coming back: ActivityController.restart() runs onRestart, then onStart. */
    private static void restart(Entry e) {
        if (e.stopped) {
            e.controller.restart();
            e.stopped = false;
        }
    }

    private void remove(Entry e) {
        int idx = stack.indexOf(e);
        stack.remove(idx);
        if (!e.activity().isDestroyed()) {
            if (e.resumed) e.controller.pause();
            if (!e.stopped) e.controller.stop();
            e.controller.destroy();
        }
        if (e.requestCode < 0) return;
        Entry target = stack.contains(e.starter) ? e.starter : (idx > 0 ? stack.get(idx - 1) : null);
        if (target == null || target.activity().isFinishing()) return;
        if (target == top(0)) restart(target); // the result comes after onStart, before onResume
        ShadowActivity s = shadowOf(e.activity());
        try {
            shadowOf(target.activity()).receiveResult(e.intent, s.getResultCode(), s.getResultIntent());
        } catch (RuntimeException notRecorded) {
            shadowOf(target.activity()).callOnActivityResult(e.requestCode, s.getResultCode(), s.getResultIntent());
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            outside.add(intent.toUri(0));
            return;
        }
        ServiceController<? extends Service> sc = services.get(cn.getClassName());
        if (sc == null) {
            Class<? extends Service> cls;
            try {
                cls = (Class<? extends Service>) Class.forName(cn.getClassName(), true, Tv.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                outside.add(intent.toUri(0));
                return;
            }
            sc = Robolectric.buildService(cls, intent).create();
            services.put(cn.getClassName(), sc);
        }
        sc.withIntent(intent).startCommand(0, 1);
    }

    // ---- screen ----

    /**
     * The screen as text: "[ActivityName]", the visible texts in layout order (one per line; "> " marks
     * the focused view's texts), "focus: <id name>", each showing dialog ("[dialog]" + its texts), the
     * toasts shown since the last call ("[toast] text"), and intents the app sent outside ("[outside] uri").
     */
    public String screen() {
        step();
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        if (a == null) {
            sb.append("[no activity: the app is closed]\n");
        } else {
            sb.append('[').append(a.getClass().getSimpleName()).append("]\n");
            View root = a.getWindow().getDecorView();
            texts(root, false, sb);
            View f = root.findFocus();
            sb.append("focus: ").append(describe(f)).append('\n');
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                sb.append("[dialog]\n");
                texts(d.getWindow().getDecorView(), false, sb);
            }
        }
        List<Toast> toasts = shownToasts();
        for (int i = toastsSeen; i < toasts.size(); i++) sb.append("[toast] ").append(toastText(toasts.get(i))).append('\n');
        toastsSeen = toasts.size();
        for (int i = outsideSeen; i < outside.size(); i++) sb.append("[outside] ").append(outside.get(i)).append('\n');
        outsideSeen = outside.size();
        return sb.toString();
    }

    private static void texts(View v, boolean focused, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        focused = focused || v.isFocused();
        if (v instanceof WebView && Shadow.extract(v) instanceof WebViewStandIn) {
            WebViewStandIn w = (WebViewStandIn) Shadow.extract(v);
            if (!w.pageText().isEmpty() || !w.getTitle().isEmpty()) {
                sb.append(focused ? "> " : "  ").append("[web] ").append(w.getTitle()).append(" | ").append(w.pageText()).append('\n');
            }
        }
        if (v instanceof TextView) {
            String t = String.valueOf(((TextView) v).getText()).replace('\n', ' ').trim();
            if (!t.isEmpty()) sb.append(focused ? "> " : "  ").append(t).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // In a focused list or grid only the selected item is the focused one.
            View selected = v instanceof AdapterView ? ((AdapterView<?>) v).getSelectedView() : null;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                texts(c, focused && (!(v instanceof AdapterView) || c == selected), sb);
            }
        }
    }

    private String describe(View f) {
        if (f == null) return "none";
        String name = f.getClass().getSimpleName();
        if (f.getId() != View.NO_ID) {
            try {
                name = app.getResources().getResourceEntryName(f.getId());
            } catch (RuntimeException ignored) {
                // id without a resource name
            }
        }
        if (f instanceof TextView && ((TextView) f).getText().length() > 0) name += " \"" + ((TextView) f).getText() + "\"";
        return name;
    }

    private List<Toast> shownToasts() {
        return shadowOf(app).getShownToasts();
    }

    private static String toastText(Toast t) {
        View v = t.getView();
        if (v != null) {
            StringBuilder sb = new StringBuilder();
            texts(v, false, sb);
            String s = sb.toString().trim().replaceAll("\\s*\\n\\s*", " ");
            if (!s.isEmpty()) return s;
        }
        Object text = ReflectionHelpers.getField(shadowOf(t), "text");
        return String.valueOf(text);
    }

    private Dialog topDialog() {
        List<Dialog> l = ShadowDialog.getShownDialogs();
        for (int i = l.size() - 1; i >= 0; i--) {
            if (l.get(i).isShowing()) return l.get(i);
        }
        return null;
    }

    private static EditText firstEditText(View v) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = firstEditText(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** What the window does with an unhandled D-pad key: moves focus to the next focusable view that way. */
    private static void moveFocus(View root, int code) {
        int dir;
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_UP: dir = View.FOCUS_UP; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: dir = View.FOCUS_DOWN; break;
            case KeyEvent.KEYCODE_DPAD_LEFT: dir = View.FOCUS_LEFT; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: dir = View.FOCUS_RIGHT; break;
            default: return;
        }
        View f = root.findFocus();
        if (f == null) {
            root.restoreDefaultFocus();
            return;
        }
        View next = f.focusSearch(dir);
        if (next != null && next != f) next.requestFocus(dir);
    }

    /** Decoder stand-in: a started P2P stream's local address, or an address the backend replacement serves. */
    private static boolean readable(String src) {
        P2PTrans.Stream s = P2PTrans.getStream(src.substring(src.lastIndexOf('/') + 1));
        if (s != null && src.equals(s.getPlayUrl())) return true;
        try {
            Proxy backend = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(System.getProperty("http.proxyHost"),
                    Integer.getInteger("http.proxyPort")));
            HttpURLConnection c = (HttpURLConnection) new URL(src).openConnection(backend);
            c.setRequestMethod("HEAD");
            return c.getResponseCode() < 400;
        } catch (Exception e) {
            return false;
        }
    }

    private static String get(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            int code = c.getResponseCode();
            try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                return in == null ? String.valueOf(code) : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return e.toString();
        }
    }
}
