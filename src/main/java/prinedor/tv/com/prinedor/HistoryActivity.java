/*
 * Lists the locally stored play history as one row on the list screen shared with SearchActivity.
 * loadList reads every row of the tv_history table on the pool thread and turns each into a JSON
 * object, bindItem shows the name, the episode and the position reached, and openItem starts
 * PlayActivity with the video id. Because getListTitle returns a title, the keyword field stays
 * hidden, and onRestart reloads the table each time the screen comes back into view.
 */
package prinedor.tv.com.prinedor;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prinedor.tv.com.prinedor.VideoPlay.SGVideo.MPlayerUtil.StringUtils;
import prinedor.tv.com.prinedor.adapter.CommonRightAdapter;
import prinedor.tv.com.prinedor.common.DBHelper;

/**
 * Play history from tv_history, newest first: name, episode and the position reached. OK opens
 * PlayActivity, which resumes from tv_history by itself. Shares the list screen of SearchActivity,
 * without the keyword field; the list is read again when the screen comes back from the player.
 */
public class HistoryActivity extends SearchActivity {

    @Override
    public String getListTitle() {
        return "播放记录";
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads whenever the screen comes back, for example after the player closes, so the row
        // matches what tv_history holds now.
        initData();
    }

    @Override
    public JSONArray loadList(String key) throws Exception {
        // The key is ignored because history has no keyword; an empty table gives an empty array,
        // which list turns into the empty text.
        JSONArray jsa = new JSONArray();
        DBHelper dbHelper = new DBHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("tv_history", null, null, null, null, null, "cdatetime DESC");
            while (cursor.moveToNext()) {
                JSONObject jso = new JSONObject();
                jso.put("tvid", cursor.getInt(cursor.getColumnIndex("tvid")));
                jso.put("tvname", cursor.getString(cursor.getColumnIndex("tvname")));
                jso.put("tvimg", cursor.getString(cursor.getColumnIndex("tvimg")));
                jso.put("jiindex", cursor.getInt(cursor.getColumnIndex("jiindex")));
                jso.put("playtime", cursor.getLong(cursor.getColumnIndex("playtime")));
                jsa.put(jso);
            }
        } finally {
            if (cursor != null)
                cursor.close();
            // The cursor, database and helper are closed in finally, so a failing query still
            // releases them while its exception still reaches loadData and its error toast.
            db.close();
            dbHelper.close();
        }
        return jsa;
    }

    @Override
    public void bindItem(View v, JSONObject jso) throws JSONException {
        ImageView iv_img = (ImageView) v.findViewById(R.id.iv_img);
        TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
        TextView tv_fen = (TextView) v.findViewById(R.id.tv_fen);
        TextView tv_time = (TextView) v.findViewById(R.id.tv_time);
        tv_name.setText(jso.optString("tvname"));
        // jiindex is zero-based: a stored 0 shows as 第1集, a stored 4 as 第5集.
        tv_fen.setText("第" + (jso.optInt("jiindex") + 1) + "集");
        tv_time.setText(StringUtils.generateTime(jso.optLong("playtime")));
        // Only this screen turns on the time line, showing playtime formatted by
        // StringUtils.generateTime.
        tv_time.setVisibility(View.VISIBLE);
        CommonRightAdapter.loadImg(this, iv_img, jso.optString("tvimg"));
    }

    @Override
    public void openItem(JSONObject jso) throws JSONException {
        Intent intent = new Intent(this, PlayActivity.class);
        // History rows keep the video id under tvid, while search results use id; PlayActivity
        // receives it as the id extra in both cases.
        intent.putExtra("id", jso.getInt("tvid"));
        startActivity(intent);
    }

    @Override
    public String getEmptyText() {
        return "暂无播放记录";
    }
}
