/*
 * Runs one daemon worker thread for the life of the service, and that thread downloads queued
 * tv_download rows one at a time. work picks the oldest row in state 0 or 1, and downloadRow
 * starts its stream and writes progress into the row once a second. update writes only the columns
 * it is given. The worker gives way to playback through DownLoadP2p._is_play: it starts nothing
 * new and puts a running download back in the queue.
 */
package prinedor.tv.com.prinedor.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.dolit.p2ptrans.P2PTrans;
import prinedor.tv.com.prinedor.p2p.DownLoadInteface;
import prinedor.tv.com.prinedor.p2p.SGP2PDownLoad;

/**
 * 后台下载：每隔几秒取 tv_download 中排队（0）或下载中（1）的一行，逐个通过 SGP2PDownLoad 下载（独立的流），
 * 更新 down_state（1 下载中，2 完成，3 出错）、down_progress、down_size、down_recsize、stream_id。
 * 正在播放（DownLoadP2p._is_play）时让路：不开始新下载，正在下载的停止并重新排队。
 */
public class DownLoadP2pService extends Service {
    private static final int _time_check = 3 * 1000;
    private static final int _time_info = 1000;
    /**
     * Cleared by onDestroy; both loops check it, so the worker stops after its current step.
     */
    private volatile boolean _running = false;
    private Thread _thread;
    private DownLoadP2pHelper _helper;
    /**
     * The stream now downloading, or empty. It is volatile because onDestroy reads it on the main
     * thread to stop that stream.
     */
    private volatile String _stream_id = "";

    @Override
    public void onCreate() {
        super.onCreate();
        _helper = new DownLoadP2pHelper(this);
        _running = true;
        _thread = new Thread(new Runnable() {
            @Override
            public void run() {
                work();
            }
        }, "DownLoadP2pService");
        _thread.setDaemon(true);
        _thread.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then starts a new worker.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        _running = false;
        if (_thread != null) {
            _thread.interrupt();
        }
        // Stops the stream the worker last recorded; downloadRow's finally block also stops it
        // once the interrupt reaches that thread.
        SGP2PDownLoad.getInstance().stopStream(_stream_id);
        super.onDestroy();
    }

    private void work() {
        while (_running) {
            try {
                if (!DownLoadP2p._is_play) {
                    // Rows left in state 1 match this query again, so a download cut off by an
                    // interrupt or an error is started over.
                    JSONArray rows = _helper.select("down_state=? OR down_state=?", new String[]{"0", "1"}, "_id", "1");
                    if (rows.length() > 0) {
                        downloadRow(rows.getJSONObject(0));
                    }
                }
                Thread.sleep(_time_check);
            } catch (InterruptedException e) {
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads one row and polls it until it finishes, fails, gives way to playback or the
     * service stops. Once a stream id exists, the finally block stops the stream on every exit.
     */
    private void downloadRow(JSONObject row) throws Exception {
        String[] args = {String.valueOf(row.getLong("_id"))};
        // An array so that the anonymous callback can record an error message for the log line
        // below.
        final String[] err = {""};
        String id = SGP2PDownLoad.getInstance().downloadBack(row.optString("tv_p2p_url"), row.optString("down_memo"),
                new DownLoadInteface() {
                    @Override
                    public void onStart(String url, String name, P2PTrans.StartStreamResult result) {
                    }

                    @Override
                    public void onError(int e, String msg) {
                        err[0] = msg;
                    }

                    @Override
                    public void onP2sp(String str) {
                    }

                    @Override
                    public void onGetInfo(JSONObject jso, String streamId, String url) {
                    }
                });
        if (id == null) {
            L.i("下载失败：" + err[0]);
            // Each -1 leaves that column as it is and null leaves stream_id, so only down_state
            // changes, to 3.
            update(args, 3, -1, -1, -1, null);
            return;
        }
        _stream_id = id;
        update(args, 1, -1, -1, -1, id);
        try {
            while (_running) {
                if (DownLoadP2p._is_play) {
                    // Back to state 0 with stream_id cleared, so work starts this row again after
                    // playback; finally stops the stream.
                    update(args, 0, -1, -1, -1, "");
                    return;
                }
                JSONObject info = SGP2PDownLoad.getInstance().getDownloadInfo(id);
                if (info == null) {
                    update(args, 3, -1, -1, -1, null);
                    return;
                }
                long rec = info.getLong("downloadedBytes");
                long total = info.getLong("totalBytes");
                // Done when every byte is in and either the size is known or no connections
                // remain. For example, rec 0, total 0 and connectionCount 0 count as done, with
                // progress 100.
                boolean done = rec >= total && (total > 0 || info.getInt("connectionCount") == 0);
                // Percent from bytes: 512 of 2048 gives 25. An unknown size (total 0) reports 0
                // until the download is done.
                int progress = done ? 100 : (total > 0 ? (int) (rec * 100 / total) : 0);
                update(args, done ? 2 : 1, progress, total, rec, null);
                if (done) {
                    return;
                }
                Thread.sleep(_time_info);
            }
        } finally {
            SGP2PDownLoad.getInstance().stopStream(id);
            _stream_id = "";
        }
    }

    /**
     * Always writes down_state. Negative numbers and a null streamId are skipped, while an empty
     * streamId clears stream_id.
     */
    private void update(String[] args, int state, int progress, long size, long recsize, String streamId) throws Exception {
        JSONObject values = new JSONObject();
        values.put("down_state", state);
        if (progress >= 0) values.put("down_progress", progress);
        if (size >= 0) values.put("down_size", size);
        if (recsize >= 0) values.put("down_recsize", recsize);
        if (streamId != null) values.put("stream_id", streamId);
        _helper.update(values, "_id=?", args);
    }
}
