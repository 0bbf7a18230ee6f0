/*
 * Creates and upgrades the local SQLite file that holds the play history and the P2P download
 * queue. DownLoadP2pHelper opens it through a single shared instance of this helper.
 */
package prinedor.tv.com.prinedor.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库 prinedor.db：播放记录 tv_history 与 P2P 下载队列 tv_download。
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String _db_name = "prinedor.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on databases that already exist.
     */
    private static final int _db_version = 1;

    public DBHelper(Context context) {
        super(context, _db_name, null, _db_version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tv_history (tvid INTEGER, tvname TEXT, tvfen TEXT, tvimg TEXT, cdate TEXT, "
                + "ji INTEGER, jiindex INTEGER, playtime INTEGER, resource INTEGER, cdatetime TEXT)");
        // _id orders the queue and keys every update; a new row starts with its state and byte
        // counters at 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS tv_download (_id INTEGER PRIMARY KEY AUTOINCREMENT, tvname TEXT, tv_p2p_url TEXT, "
                + "resource INTEGER, tvid INTEGER, jiindex INTEGER, down_state INTEGER DEFAULT 0, down_memo TEXT, "
                + "down_progress INTEGER DEFAULT 0, down_size INTEGER DEFAULT 0, down_recsize INTEGER DEFAULT 0, "
                + "sub_name TEXT, stream_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade keeps no data: both tables are dropped and then recreated empty by onCreate.
        db.execSQL("DROP TABLE IF EXISTS tv_history");
        db.execSQL("DROP TABLE IF EXISTS tv_download");
        onCreate(db);
    }
}
