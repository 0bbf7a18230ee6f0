/*
 * A lazily created singleton paired with app-wide static state. Network calls go through getHttp,
 * and the JSON wrappers parse its text and run checkSession, which turns a reply with code -2 into
 * SessionErrException. getSysCon loads the system config for the current uid and sid, caches it
 * against that pair, and updates _time_server and _show_vip; getGG and getAct read from that
 * cached config. The rest are stateless helpers for focus animations, date and image-list
 * formatting, version info, the MAC address and short codes.
 */
package prinedor.tv.com.prinedor.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import prinedor.tv.com.prinedor.Exception.SessionErrException;
import prinedor.tv.com.prinedor.SGApplcation;

/**
 * 公共方法：HTTP 请求、系统配置、焦点动画和一些格式化工具（单例）
 */
public class Common {
    public static String _app_channel = "";
    public static JSONObject _jso_user;
    public static String _url_static_resource = "http://static.example";
    public static String _url_img = "http://img.example";
    public static String _area_name = "全国";
    /**
     * Set from the config's "time" field whenever getSysCon loads a config that has one; it stays
     * unchanged when the field is missing or fails to parse.
     */
    public static Date _time_server;
    public static int _down_speed_front = 0;
    /**
     * Updated on each accepted config load: true only when "showvip" is 1.
     */
    public static boolean _show_vip;

    /**
     * Connect and read timeout in milliseconds, applied to every request made through getHttp.
     */
    private static final int _timeout = 10000;
    private static Common _common;

    /**
     * A cached pool creates threads as needed and reuses idle ones, so submitted network work does
     * not wait for a fixed number of workers.
     */
    private final ExecutorService _pools = Executors.newCachedThreadPool();
    private JSONObject _jso_syscon;
    /**
     * Holds uid + "&" + sid for the session the cached config was loaded with; getSysCon compares
     * it on each call.
     */
    private String _syscon_session = "";

    private Common() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized Common getInstance() {
        if (_common == null)
            _common = new Common();
        return _common;
    }

    public ExecutorService getThreadPools() {
        return _pools;
    }

    /** GET 请求，返回 UTF-8 文本 */
    private String getHttp(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(_timeout);
            conn.setReadTimeout(_timeout);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            // Any status outside 2xx becomes an IOException before the body is read. Otherwise the
            // whole body is buffered and decoded as UTF-8, and the finally blocks close the stream
            // and connection even when reading fails.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300)
                throw new IOException("HTTP " + code + " " + url);
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                return new String(out.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /** 服务器返回 {"code":-2,...} 表示 uid/sid 不是有效的会话 */
    private static void checkSession(JSONObject jso) throws SessionErrException {
        // A missing code counts as 0, so only an explicit -2 raises. The exception message is the
        // reply's "data" text, or a default when that is absent.
        if (jso != null && jso.optInt("code", 0) == -2)
            throw new SessionErrException(jso.optString("data", "session error"));
    }

    public JSONObject getHttpJsonObj(String url) throws Exception {
        // The text is trimmed first so surrounding whitespace does not break parsing; a reply that
        // is not a JSON object throws JSONException.
        JSONObject jso = new JSONObject(getHttp(url).trim());
        checkSession(jso);
        return jso;
    }

    public JSONArray getHttpJsonArray(String url) throws Exception {
        JSONObject jso = new JSONObject(getHttp(url).trim());
        checkSession(jso);
        // A missing or non-array "data" is treated as an error rather than as an empty list.
        JSONArray jsa = jso.optJSONArray("data");
        if (jsa == null)
            throw new JSONException("no data array: " + url);
        return jsa;
    }

    public String getHttpJsonString(String url) throws Exception {
        String s = getHttp(url);
        String t = s.trim();
        // Only text that starts with "{" is checked. If parsing fails, jso stays null and
        // checkSession ignores it. The original untrimmed text is returned either way.
        if (t.startsWith("{")) {
            JSONObject jso = null;
            try {
                jso = new JSONObject(t);
            } catch (JSONException e) {
                // 不是 JSON，按原文返回
            }
            checkSession(jso);
        }
        return s;
    }

    /** 返回 {"total":N,"data":[...]} 整个对象 */
    public JSONObject getHttpJsonArrayTotal(String url) throws Exception {
        JSONObject jso = new JSONObject(getHttp(url).trim());
        checkSession(jso);
        return jso;
    }

    /** 不检查会话 */
    public JSONObject getHttpJson(String url) throws Exception {
        return new JSONObject(getHttp(url).trim());
    }

    public JSONObject getSysCon() {
        return getSysCon(false);
    }

    /**
     * Synchronized, so concurrent callers wait for one load and then share its result instead of
     * each fetching.
     */
    public synchronized JSONObject getSysCon(boolean reload) {
        String uid = "";
        String sid = "";
        SGApplcation app = SGApplcation.getInstance();
        // Without the application instance, uid and sid stay empty and the request is sent with
        // empty values.
        if (app != null) {
            SharedPreferences sp = app.getSharedPreferences("userload", Context.MODE_PRIVATE);
            uid = sp.getString("openID", "");
            sid = sp.getString("sessionID", "");
        }
        // the kept config belongs to the session it was loaded with; a new login loads it again
        if (_jso_syscon != null && !reload && _syscon_session.equals(uid + "&" + sid))
            return _jso_syscon;
        // Cleared before the fetch, so a failed load returns null rather than an older config.
        // Because the cache then stays null, the next call fetches again even for the same
        // session.
        _jso_syscon = null;
        _syscon_session = uid + "&" + sid;
        try {
            String url = "http://api.example/IFS/DataGet/SysCon.aspx?uid=" + uid + "&sid=" + sid
                    + "&sources=" + _app_channel;
            L.i(url);
            JSONObject jso = getHttpJsonObj(url);
            // A reply whose code is present and not 1 is rejected with null. A reply with no code
            // at all is accepted.
            if (jso.has("code") && jso.optInt("code") != 1)
                return null;
            String time = jso.optString("time", "");
            if (time.length() > 0) {
                try {
                    // Parsed in the device's default time zone. A malformed value is only logged,
                    // and the previous _time_server is kept.
                    _time_server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            _show_vip = jso.optInt("showvip", 0) == 1;
            _jso_syscon = jso;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _jso_syscon;
    }

    /**
     * Goes through getSysCon, which may fetch over the network on first use or after a session
     * change. Returns null when there is no config or no "gg" object.
     */
    public JSONObject getGG() {
        JSONObject syscon = getSysCon();
        if (syscon == null)
            return null;
        return syscon.optJSONObject("gg");
    }

    /**
     * Returns 0 for a missing config, a missing "act" object or a missing name, so these cases
     * look the same as an explicit 0.
     */
    public int getAct(String name) {
        JSONObject syscon = getSysCon();
        if (syscon == null)
            return 0;
        JSONObject act = syscon.optJSONObject("act");
        if (act == null)
            return 0;
        return act.optInt(name, 0);
    }

    /** 获得焦点时的放大动画 */
    public Animation getSa() {
        // Scales to 105% around the view's centre over 150 ms and keeps the end state. Each call
        // builds a new object, so every view runs its own animation.
        ScaleAnimation sa = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(150);
        sa.setFillAfter(true);
        return sa;
    }

    /** 标题按钮获得焦点时的放大动画 */
    public Animation getBtnSa() {
        return getSa();
    }

    /** 淡入 */
    public Animation getAa() {
        // Fades from transparent to opaque over 500 ms and stays opaque afterwards.
        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
        aa.setDuration(500);
        aa.setFillAfter(true);
        return aa;
    }

    /** imgs 是逗号分隔的图片地址，取第 index 个 */
    public static String getImgUrl(String imgs, int index) {
        // For example, "a.jpg, b.jpg" with index 1 gives "b.jpg". A null string, a negative index
        // or an index past the end gives an empty string.
        if (imgs == null || index < 0)
            return "";
        String[] arr = imgs.split(",");
        if (index >= arr.length)
            return "";
        return arr[index].trim();
    }

    public static String dateFormat(Date date, String format) {
        if (date == null)
            return "";
        // A new formatter is built on every call, since SimpleDateFormat instances are not
        // thread-safe to share.
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getVerName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName == null ? "" : pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 本机网卡地址，优先 eth0 / wlan0，取不到时返回 00:00:00:00:00:00 */
    public static String getMacAddress() {
        try {
            // Loopback interfaces and any interface without a 6-byte address are skipped. eth0 or
            // wlan0 is returned as soon as it is found; otherwise the first other match is used.
            // Each byte is printed in lowercase hex after masking with 0xff, so the byte -1
            // becomes "ff".
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            String other = null;
            for (NetworkInterface ni : all) {
                if (ni.isLoopback())
                    continue;
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length != 6)
                    continue;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mac.length; i++) {
                    if (i > 0)
                        sb.append(':');
                    sb.append(String.format(Locale.US, "%02x", mac[i] & 0xff));
                }
                String name = ni.getName();
                if ("eth0".equals(name) || "wlan0".equals(name))
                    return sb.toString();
                if (other == null)
                    other = sb.toString();
            }
            if (other != null)
                return other;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "00:00:00:00:00:00";
    }

    /** 把字符串转成 n 位的显示码（0-9A-Z），用作短用户号 */
    public static String strToAsc2(String str, int n) {
        if (n <= 0)
            return "";
        // Each character maps to the table entry at its code modulo 36; for example, "A" (code 65)
        // gives 65 % 36 = 29, which is 'T'. Input longer than n is cut off and shorter input is
        // padded with '0', so "A" with n 3 gives "T00".
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder sb = new StringBuilder();
        if (str != null) {
            for (int i = 0; i < str.length() && sb.length() < n; i++) {
                sb.append(chars.charAt(str.charAt(i) % 36));
            }
        }
        while (sb.length() < n)
            sb.append('0');
        return sb.toString();
    }
}
