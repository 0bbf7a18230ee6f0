/*
 * Stores and loads a play record for each ad in private preferences, using one key per field with
 * the ad id as suffix; for example, id 7 uses date_7, cnt_7 and time_7. getAd never returns null,
 * and setAd writes all three fields together.
 */
package prinedor.tv.com.prinedor.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 每个广告 id 的播放记录（日期、当天次数、上次播放时间 HHmmss），保存在 SharedPreferences "ad" 中。
 */
public class ADHelper {
    private static final String _pref_name = "ad";
    private SharedPreferences _sp;

    public ADHelper(Context context) {
        _sp = context.getSharedPreferences(_pref_name, Context.MODE_PRIVATE);
    }

    /**
     * 未记录过的广告返回 date ""、cnt 0、time 0。
     */
    public ADObj getAd(int id) {
        ADObj obj = new ADObj();
        obj.date = _sp.getString("date_" + id, "");
        obj.cnt = _sp.getInt("cnt_" + id, 0);
        obj.time = _sp.getInt("time_" + id, 0);
        return obj;
    }

    public void setAd(ADObj obj, int id) {
        if (obj == null) {
            return;
        }
        // commit writes synchronously, so a getAd right after sees the new values. A null date is
        // stored as an empty string.
        _sp.edit()
                .putString("date_" + id, obj.date == null ? "" : obj.date)
                .putInt("cnt_" + id, obj.cnt)
                .putInt("time_" + id, obj.time)
                .commit();
    }

    public static class ADObj {
        public String date = "";
        public int cnt = 0;
        public int time = 0;
    }
}
