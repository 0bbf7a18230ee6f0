/*
 * Reads, inserts and updates rows of the tv_download queue, converting between JSONObject rows
 * keyed by column name and SQLite values. Every public method takes the class lock first, so calls
 * from the UI and from the service's worker thread run one at a time. The constructor must run
 * before any other call, because it creates the static DBHelper that the other methods use.
 */
package prinedor.tv.com.prinedor.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * tv_download 表的读写。行以 JSONObject 表示（键为列名），值一律作为参数传给 SQLite。
 * 所有实例共用一个 DBHelper，界面线程与下载服务线程不会互相锁库。
 */
public class DownLoadP2pHelper {
    private static final String _table = "tv_download";
    /**
     * Created by the first constructor call and shared by every instance after that.
     */
    private static DBHelper _db_helper;

    public DownLoadP2pHelper(Context context) {
        synchronized (DownLoadP2pHelper.class) {
            if (_db_helper == null) {
                // The static helper keeps the application context; the given context is used only
                // when there is no application context.
                Context app = context.getApplicationContext();
                _db_helper = new DBHelper(app != null ? app : context);
            }
        }
    }

    /**
     * Queries all columns and returns one JSONObject per row, typed by cell: INTEGER becomes a
     * long, REAL a double, NULL becomes JSONObject.NULL, and anything else a string. For example,
     * the service asks for down_state 0 or 1, ordered by _id, with limit "1", and gets at most one
     * row.
     */
    public JSONArray select(String selection, String[] args, String orderBy, String limit) {
        JSONArray arr = new JSONArray();
        synchronized (DownLoadP2pHelper.class) {
            SQLiteDatabase db = _db_helper.getWritableDatabase();
            Cursor cursor = db.query(_table, null, selection, args, null, null, orderBy, limit);
            try {
                while (cursor.moveToNext()) {
                    JSONObject row = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String name = cursor.getColumnName(i);
                        switch (cursor.getType(i)) {
                            case Cursor.FIELD_TYPE_INTEGER:
                                row.put(name, cursor.getLong(i));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                row.put(name, cursor.getDouble(i));
                                break;
                            case Cursor.FIELD_TYPE_NULL:
                                row.put(name, JSONObject.NULL);
                                break;
                            default:
                                row.put(name, cursor.getString(i));
                                break;
                        }
                    }
                    arr.put(row);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return arr;
    }

    public void add(JSONObject data) {
        synchronized (DownLoadP2pHelper.class) {
            _db_helper.getWritableDatabase().insert(_table, null, toValues(data));
        }
    }

    public void update(JSONObject values, String selection, String[] args) {
        synchronized (DownLoadP2pHelper.class) {
            _db_helper.getWritableDatabase().update(_table, toValues(values), selection, args);
        }
    }

    /**
     * Maps each value by its Java type: Integer and Long stay integers, Double and Float become
     * doubles, a Boolean becomes 1 or 0, and null or JSONObject.NULL becomes SQL NULL. Anything
     * else, such as a nested object, is stored as its toString text.
     */
    private static ContentValues toValues(JSONObject jso) {
        ContentValues cv = new ContentValues();
        Iterator<String> keys = jso.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object v = jso.opt(key);
            if (v == null || v == JSONObject.NULL) {
                cv.putNull(key);
            } else if (v instanceof Integer) {
                cv.put(key, (Integer) v);
            } else if (v instanceof Long) {
                cv.put(key, (Long) v);
            } else if (v instanceof Double || v instanceof Float) {
                cv.put(key, ((Number) v).doubleValue());
            } else if (v instanceof Boolean) {
                cv.put(key, ((Boolean) v) ? 1 : 0);
            } else {
                cv.put(key, v.toString());
            }
        }
        return cv;
    }
}
