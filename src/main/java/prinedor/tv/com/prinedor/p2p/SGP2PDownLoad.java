/*
 * One shared instance starts P2P streams for .trt addresses, reports each start through a
 * DownLoadInteface, and remembers one stream id as the playing stream. Every start goes through
 * start(), which checks the address, starts the engine again when it is down or its data path
 * differs from the configured cache path, and then picks the seed folder. _stream_play is the only
 * mutable state. It is read and written under the instance lock, while engine calls are made
 * outside the lock.
 */
package prinedor.tv.com.prinedor.p2p;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.dolit.p2ptrans.P2PTrans;
import prinedor.tv.com.prinedor.SGApplcation;
import prinedor.tv.com.prinedor.VideoPlay.PPeasyService;
import prinedor.tv.com.prinedor.common.SettingsHelper;

/**
 * 通过 P2P 引擎下载/播放 .trt 地址。
 * download 带回调时开始的流是当前播放流（stop 停止它）；不带回调时为预先下载，继续下载不受 stop 影响。
 * downloadBack 供后台下载服务使用，同样不是播放流。
 * 种子文件保存在设置 6 的种子路径（为空时为缓存目录），流数据在缓存目录；数据来自 HTTP 源时回调 onP2sp。
 */
public class SGP2PDownLoad {
    private static SGP2PDownLoad _instance;
    /**
     * Id of the stream started by the latest download() that had a listener; an empty string means
     * none, and stop() puts it back to empty.
     */
    private String _stream_play = "";

    private SGP2PDownLoad() {
    }

    public static synchronized SGP2PDownLoad getInstance() {
        if (_instance == null) {
            _instance = new SGP2PDownLoad();
        }
        return _instance;
    }

    public void download(String url, String caption, DownLoadInteface l) {
        String id = start(url, caption, l);
        // A null listener or a failed start leaves the previous id in place, so a prefetch never
        // becomes the stream that stop() ends.
        if (id != null && l != null) {
            synchronized (this) {
                _stream_play = id;
            }
        }
    }

    /**
     * 后台下载：开始一个独立的流，返回其 id（失败时为 null，并回调 onError）。
     */
    public String downloadBack(String url, String caption, DownLoadInteface l) {
        return start(url, caption, l);
    }

    /**
     * 停止当前播放流。
     */
    public void stop() {
        String id;
        // The id is taken and cleared in one locked step, so two concurrent stop() calls stop a
        // stream only once.
        synchronized (this) {
            id = _stream_play;
            _stream_play = "";
        }
        if (!TextUtils.isEmpty(id)) {
            P2PTrans.stopStream(id);
        }
    }

    /**
     * Stops any stream by id and leaves _stream_play untouched, for example a stream returned by
     * downloadBack.
     */
    public void stopStream(String streamId) {
        P2PTrans.stopStream(streamId);
    }

    /**
     * 流的下载情况：downloadSpeed、connectionCount、downloadedBytes、totalBytes、pieceInfo（另含 streamId）；
     * 没有该流时返回 null。
     */
    public JSONObject getDownloadInfo(String streamId) {
        P2PTrans.Stream s = P2PTrans.getStream(streamId);
        if (s == null) {
            return null;
        }
        JSONObject jso = new JSONObject();
        try {
            jso.put("streamId", s.getId());
            jso.put("downloadSpeed", s.getDownloadSpeed());
            jso.put("connectionCount", s.getConnectionCount());
            jso.put("downloadedBytes", s.getDownloadedBytes());
            jso.put("totalBytes", s.getTotalBytes());
            jso.put("pieceInfo", s.getPieceInfo());
        } catch (JSONException e) {
            return null;
        }
        return jso;
    }

    /**
     * 限速（KB/s，0 为不限）；流取 jso 的 streamId，没有时为当前播放流。
     */
    public void setDownSpeed(JSONObject jso, int limit) {
        // A null jso, or one without streamId, yields an empty id and so falls back to the playing
        // stream; if that is empty too, the engine receives an empty id.
        String id = jso != null ? jso.optString("streamId", "") : "";
        if (TextUtils.isEmpty(id)) {
            synchronized (this) {
                id = _stream_play;
            }
        }
        // The limit arrives in KB/s and is passed in bytes, so 300 becomes 300 × 1024 = 307200;
        // zero or a negative value clears the limit.
        P2PTrans.setSpeedLimit(id, limit > 0 ? limit * 1024L : 0);
    }

    private String start(String url, String caption, DownLoadInteface l) {
        // indexOf accepts .trt anywhere in the address, not only as a suffix; failures here get
        // code 0 before the engine is touched.
        if (TextUtils.isEmpty(url) || url.indexOf(".trt") < 0) {
            if (l != null) l.onError(0, "地址错误");
            return null;
        }
        String path = PPeasyService.getCfgValue("cachepath");
        // An empty configured path keeps a running engine as it is; only a stopped engine or a
        // different non-empty path causes a restart, which fails with code 2.
        if (!P2PTrans.isStarted() || (!TextUtils.isEmpty(path) && !path.equals(P2PTrans.getDataPath()))) {
            if (!P2PTrans.start(path)) {
                if (l != null) l.onError(2, path);
                return null;
            }
        }
        SettingsHelper.Settings seed = new SettingsHelper(SGApplcation.getInstance()).getValue(6);
        P2PTrans.StartStreamResult result = P2PTrans.startStream(url, seed == null || TextUtils.isEmpty(seed._sv1) ? P2PTrans.getDataPath() : seed._sv1);
        // A result without a stream counts as a start failure: code 1 with the engine's message.
        if (result.getStream() == null) {
            if (l != null) l.onError(1, result.getMessage());
            return null;
        }
        String id = result.getStream().getId();
        // Without a listener the stream still starts and only the callbacks are skipped. Otherwise
        // they run in order: onStart, then onP2sp when an HTTP source exists, then onGetInfo.
        if (l != null) {
            l.onStart(result.getStream().getPlayUrl(), caption, result);
            if (!TextUtils.isEmpty(result.getStream().getHttpSource())) {
                l.onP2sp(result.getStream().getHttpSource());
            }
            // onGetInfo is skipped when the stream is already gone or building the JSON failed.
            JSONObject info = getDownloadInfo(id);
            if (info != null) {
                l.onGetInfo(info, id, url);
            }
        }
        return id;
    }
}
