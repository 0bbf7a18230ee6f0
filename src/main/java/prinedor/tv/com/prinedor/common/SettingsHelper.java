/*
 * Stores each setting as one string in the "settings" preferences, under a key built from its
 * integer id; getValue returns it as a Settings object, or null.
 */
package prinedor.tv.com.prinedor.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置项，按整数 id 保存在 SharedPreferences "settings" 中（键 "sv1_<id>"）。
 */
public class SettingsHelper {
    private static final String _pref_name = "settings";
    private SharedPreferences _sp;

    public SettingsHelper(Context context) {
        _sp = context.getSharedPreferences(_pref_name, Context.MODE_PRIVATE);
    }

    /**
     * 读取设置；从未保存过时返回 null。
     */
    public Settings getValue(int id) {
        String key = key(id);
        // contains tells a setting never saved apart from one saved as an empty string; the latter
        // comes back as a Settings whose _sv1 is empty.
        if (!_sp.contains(key)) {
            return null;
        }
        Settings s = new Settings(id);
        s._sv1 = _sp.getString(key, "");
        return s;
    }

    /**
     * 新的（未保存的）设置对象，_sv1 为空串。
     */
    public Settings getNewSettings(int id) {
        return new Settings(id);
    }

    public void setValue(Settings settings) {
        if (settings == null) {
            return;
        }
        // A null _sv1 is saved as an empty string, so it still counts as saved. For example, id 5
        // is stored under the key sv1_5.
        _sp.edit().putString(key(settings._id), settings._sv1 == null ? "" : settings._sv1).commit();
    }

    private static String key(int id) {
        return "sv1_" + id;
    }

    public static class Settings {
        public int _id;
        public String _sv1 = "";

        public Settings(int id) {
            _id = id;
        }
    }
}
