/*
 * Keeps the video cache location. InitPPeasyService should run first: it stores the context that
 * getCfgValue, SaveCfgHand, getAllExternalDevices and ClearCache read, sets _dir_cache to the
 * internal cache directory and, when no path is saved yet, saves the first writable external
 * location, falling back to internal. getAllExternalDevices describes internal storage plus each
 * mounted external storage, marking the entry whose path equals the saved one as default.
 * ClearCache empties the saved directory but keeps it.
 */
package prinedor.tv.com.prinedor.VideoPlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 缓存存储：保存的配置在 SharedPreferences "ppeasy"（键 "cachepath"），缓存目录为 "<存储根>/prinedor_cache/"。
 */
public class PPeasyService {
    private static final String _pref_name = "ppeasy";
    private static final String _dir_name = "prinedor_cache";
    private static Context _ctx;
    /** 本机缓存目录 */
    public static String _dir_cache = "";

    public static void InitPPeasyService(Context context) {
        Context app = context.getApplicationContext();
        // The application context is kept, so the static field doesn't hold on to an activity.
        _ctx = app != null ? app : context;
        _dir_cache = getSDCardPath(_ctx, true);
        // A path is saved only when none exists yet; later calls keep whatever path is already
        // saved.
        if (TextUtils.isEmpty(getCfgValue("cachepath"))) {
            SaveCfgHand(getSDCardPath(_ctx, false));
        }
    }

    public static String getCfgValue(String key) {
        // Before InitPPeasyService, reads return "" and SaveCfgHand does nothing.
        if (_ctx == null) {
            return "";
        }
        return _ctx.getSharedPreferences(_pref_name, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void SaveCfgHand(String path) {
        if (_ctx == null || path == null) {
            return;
        }
        // The path is saved whether or not the directory could be created.
        new File(path).mkdirs();
        SharedPreferences sp = _ctx.getSharedPreferences(_pref_name, Context.MODE_PRIVATE);
        sp.edit().putString("cachepath", path).commit();
    }

    /**
     * 第一个已挂载且可写的外部存储下的缓存目录，否则本机缓存目录；internal 为 true 时直接返回本机缓存目录。
     */
    public static String getSDCardPath(Context context, boolean internal) {
        if (!internal) {
            for (File root : externalRoots(context)) {
                File dir = new File(root, _dir_name);
                // Roots where the directory can't be created or isn't writable are skipped, and
                // the next root is tried.
                dir.mkdirs();
                if (dir.isDirectory() && dir.canWrite()) {
                    // Returned paths end in "/"; samePath compares through File, so
                    // "…/prinedor_cache/" and "…/prinedor_cache" count as equal.
                    return dir.getAbsolutePath() + "/";
                }
            }
        }
        File dir = new File(context.getCacheDir(), _dir_name);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /**
     * 本机存储与每个已挂载的外接存储。
     */
    public static List<ExtDeviceInfo> getAllExternalDevices() {
        List<ExtDeviceInfo> list = new ArrayList<>();
        if (_ctx == null) {
            return list;
        }
        // Internal storage is always the first entry; external entries are numbered from 1 in the
        // order externalRoots gives.
        list.add(getExternalDevicesInfo(getSDCardPath(_ctx, true), "本机存储"));
        int n = 1;
        for (File root : externalRoots(_ctx)) {
            File dir = new File(root, _dir_name);
            dir.mkdirs();
            list.add(getExternalDevicesInfo(dir.getAbsolutePath() + "/", "外接存储" + n));
            n++;
        }
        return list;
    }

    public static ExtDeviceInfo getExternalDevicesInfo(String path, String name) {
        ExtDeviceInfo info = new ExtDeviceInfo();
        info.Path = path == null ? "" : path;
        info.Name = name == null ? "" : name;
        File f = existing(path);
        // A missing path gives 0 for both sizes, shown as "0 B".
        long free = f == null ? 0 : f.getUsableSpace();
        long total = f == null ? 0 : f.getTotalSpace();
        // A path that exists but can't be written gets the no-write-permission mark added to its
        // name.
        if (!TextUtils.isEmpty(path) && !new File(path).canWrite()) {
            info.Name = info.Name + "(无写入权限)";
        }
        info.CanSize = convertStorage(free);
        info.AllSize = convertStorage(total);
        info.LAllSize = total;
        String saved = getCfgValue("cachepath");
        info.IsDefault = !TextUtils.isEmpty(saved) && samePath(saved, info.Path);
        return info;
    }

    public static long getTotalSize(String path) {
        File f = existing(path);
        return f == null ? 0 : f.getTotalSpace();
    }

    /**
     * 删除当前缓存目录下的文件（目录本身保留）。
     */
    public static void ClearCache() {
        String path = getCfgValue("cachepath");
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // listFiles returns null for a missing path or a non-directory, and then there is nothing
        // to clear.
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            delete(f);
        }
    }

    /**
     * Uses 1024-based units: 1536 bytes gives "2 KB" because %.0f rounds 1.5 up, and 3221225472
     * bytes gives "3.0 GB".
     */
    public static String convertStorage(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size >= gb) {
            return String.format(Locale.US, "%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            return String.format(Locale.US, "%.0f MB", (float) size / mb);
        } else if (size >= kb) {
            return String.format(Locale.US, "%.0f KB", (float) size / kb);
        }
        return String.format(Locale.US, "%d B", size);
    }

    private static List<File> externalRoots(Context context) {
        List<File> roots = new ArrayList<>();
        File[] dirs;
        try {
            // If the call throws, the list stays empty and only internal storage is used.
            dirs = context.getExternalFilesDirs(null);
        } catch (Exception e) {
            return roots;
        }
        if (dirs == null) {
            return roots;
        }
        for (File d : dirs) {
            // Null entries, given for storage that is not available, are skipped, as are volumes
            // not in the mounted state.
            if (d != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(d))) {
                roots.add(d);
            }
        }
        return roots;
    }

    private static File existing(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File f = new File(path);
        return f.exists() ? f : null;
    }

    private static boolean samePath(String a, String b) {
        return new File(a).getAbsolutePath().equals(new File(b).getAbsolutePath());
    }

    private static void delete(File f) {
        // Children are deleted first, because File.delete fails on a non-empty directory.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
