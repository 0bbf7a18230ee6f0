/*
 * Stand-in for the TV's WebView engine (not available under Robolectric): a Robolectric shadow of
 * android.webkit.WebView. loadUrl(url) fetches the page over HttpURLConnection on a background
 * thread (through the JVM http proxy, i.e. BackendServer), then on the main looper hands the page's
 * <title> to the WebChromeClient (onReceivedTitle) and reports onProgressChanged(view, 100).
 * Like a browser it honours <meta http-equiv="refresh" content="N"> (reloads the page N seconds later
 * on the main looper's clock while the view is attached and no other page was loaded). Scripts and
 * rendering are not run; getTitle() returns the last title received.
 */
package prinedor.tv.stub;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(value = WebView.class)
public class WebViewStandIn extends ShadowWebView {

    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern REFRESH = Pattern.compile(
            "<meta\\s+http-equiv=\"refresh\"\\s+content=\"(\\d+)\"", Pattern.CASE_INSENSITIVE);

    @RealObject
    private WebView real;

    private volatile String title = "";
    private volatile String text = "";
    /** Counts loads so that only the latest load's page is delivered. */
    private volatile int loads;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        fetch(url);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, java.util.Map<String, String> headers) {
        super.loadUrl(url, headers);
        fetch(url);
    }

    @Implementation
    @Override
    protected String getTitle() {
        return title;
    }

    /** Text of the page shown (its body without tags), for describing the screen. */
    public String pageText() {
        return text;
    }

    private void fetch(final String url) {
        final int load = ++loads;
        final Handler main = new Handler(Looper.getMainLooper());
        Thread t = new Thread(() -> {
            String page = "";
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setUseCaches(false);
                c.setConnectTimeout(5000);
                c.setReadTimeout(10000);
                int code = c.getResponseCode();
                try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                    page = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                page = "<title>网页无法打开</title>";
            }
            Matcher m = TITLE.matcher(page);
            final String found = m.find() ? m.group(1).trim() : url;
            int b = page.toLowerCase().indexOf("<body");
            final String body = (b < 0 ? "" : page.substring(b)).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
            Matcher r = REFRESH.matcher(page);
            final int refresh = r.find() ? Integer.parseInt(r.group(1)) : 0;
            main.post(() -> {
                if (load != loads) return;
                title = found;
                text = body;
                WebChromeClient client = getWebChromeClient();
                if (client != null) {
                    client.onReceivedTitle(real, found);
                    client.onProgressChanged(real, 100);
                }
                if (refresh > 0) {
                    main.postDelayed(() -> {
                        if (load == loads && real.isAttachedToWindow()) fetch(url);
                    }, refresh * 1000L);
                }
            });
        }, "webview-standin");
        t.setDaemon(true);
        t.start();
    }
}
