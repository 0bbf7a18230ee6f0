/*
 * Limits how many different P2P addresses can be played each day. It stores the date and a JSON
 * array of that day's addresses in the "p2pplay" preferences.
 */
package prinedor.tv.com.prinedor.common;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 每天可播放的 P2P 地址数：记录当天播放过的不同地址（SharedPreferences "p2pplay"，键 date 与 urls）。
 * playSeconds 为配置中的单次播放时长，这里只按地址计数。
 */
public class P2pPlayHelper {
    private static final String _pref_name = "p2pplay";
    private SharedPreferences _sp;

    public P2pPlayHelper(Context context) {
        _sp = context.getSharedPreferences(_pref_name, Context.MODE_PRIVATE);
    }

    /**
     * 当天已播放的不同地址数。
     */
    public synchronized int getPlayedCnt(String date, int playSeconds) {
        return getUrls(date).length();
    }

    /**
     * 记录该地址当天已播放，并返回是否允许播放：当天已记录的地址允许；新地址在当天数量小于 cnt 时允许
     * （cnt 为 -1 或更小表示不限）。
     */
    public synchronized boolean hasPlayP2p(String url, int cnt, int playSeconds, String date) {
        if (url == null) {
            return false;
        }
        JSONArray urls = getUrls(date);
        for (int i = 0; i < urls.length(); i++) {
            if (url.equals(urls.optString(i))) {
                return true;
            }
        }
        // A new address is refused once the day's list holds cnt entries. With cnt 3 and three
        // addresses saved, a fourth is refused; cnt 0 refuses every new address.
        if (cnt > -1 && urls.length() >= cnt) {
            return false;
        }
        urls.put(url);
        // Saving under today's date replaces any earlier day's list, because getUrls returned an
        // empty array for that day.
        _sp.edit().putString("date", date == null ? "" : date).putString("urls", urls.toString()).commit();
        return true;
    }

    private JSONArray getUrls(String date) {
        String saved_date = _sp.getString("date", "");
        // A different or null date gives an empty list, so the count starts over when the day
        // changes. Saved JSON that can't be parsed also counts as empty.
        if (date == null || !date.equals(saved_date)) {
            return new JSONArray();
        }
        try {
            return new JSONArray(_sp.getString("urls", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
