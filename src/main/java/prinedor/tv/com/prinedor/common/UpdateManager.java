/*
 * Checks the server for a newer app version and installs it. The constructor fetches the version
 * JSON on Common's thread pool, caches it in _jso_version and gives it to the listener on the main
 * thread. checkUpdateInfo shows a confirm dialog using the cached showver. On confirm, downloadApk
 * takes the url from the cached JSON (or fetches it again if nothing is cached), saves the package
 * to app storage and opens the system installer. Download and install failures are logged and
 * shown as a toast.
 */
package prinedor.tv.com.prinedor.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本检查与升级：从服务器取版本信息，提示更新后下载安装包并打开安装
 */
public class UpdateManager {
    private static final String _url_version = "http://sg.example/IFS/DataGet/Version.aspx";

    /** 最近一次取到的版本信息 */
    private static JSONObject _jso_version;

    public interface OnCheckUpListener {
        void doGetServerVersion(JSONObject serverVer);
    }

    public UpdateManager(Context context, int type, final OnCheckUpListener listener) {
        Common.getInstance().getThreadPools().execute(new Runnable() {
            @Override
            public void run() {
                // If the fetch throws, the exception is only logged and the listener is never
                // called.
                try {
                    final JSONObject jso = getServerVersion();
                    // The listener runs on the main thread, so it can touch the UI or show
                    // checkUpdateInfo's dialog directly.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.doGetServerVersion(jso);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static JSONObject getServerVersion() throws Exception {
        L.i(_url_version);
        JSONObject jso = Common.getInstance().getHttpJson(_url_version);
        _jso_version = jso;
        return jso;
    }

    /** 提示发现新版本，确定后下载并安装 */
    public static void checkUpdateInfo(final Context context, int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("发现新版本");
        String message = "有新版本可以更新，是否现在更新？";
        // Uses the cached showver when there is one; otherwise the dialog shows the generic
        // message.
        if (_jso_version != null && _jso_version.optString("showver", "").length() > 0)
            message = "新版本：" + _jso_version.optString("showver") + "，是否现在更新？";
        builder.setMessage(message);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Toast.makeText(context, "正在下载新版本...", Toast.LENGTH_SHORT).show();
                downloadApk(context);
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private static void downloadApk(final Context context) {
        // Uses the application context because the download runs past the dialog and its Activity.
        // Starting an activity from that context needs the FLAG_ACTIVITY_NEW_TASK added below.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Handler handler = new Handler(Looper.getMainLooper());
        Common.getInstance().getThreadPools().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jso = _jso_version;
                    if (jso == null)
                        jso = getServerVersion();
                    String url = jso.getString("url");
                    // Uses external app storage when it exists, otherwise internal files; each
                    // download overwrites the same file name.
                    File dir = app.getExternalFilesDir(null);
                    if (dir == null)
                        dir = app.getFilesDir();
                    final File apk = new File(dir, "prinedor.apk");
                    download(url, apk);
                    // The installer is started on the main thread, and only after the whole file
                    // has been written.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // a file: Uri for the installer; no FileProvider on this support library
                                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                app.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(app, "安装失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(app, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private static void download(String url, File file) throws Exception {
        // Each call opens its own connection; a connect or read that stalls for more than 10
        // seconds throws.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            // Any status outside 2xx throws before the file is opened, so an error response is
            // never written as the package.
            if (code < 200 || code >= 300)
                throw new Exception("HTTP " + code + " " + url);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            // Copies in 8 KB chunks. The inner finally closes both streams even if a read or write
            // fails, and the outer finally disconnects.
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
