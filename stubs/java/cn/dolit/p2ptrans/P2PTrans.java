/*
 * Stand-in for the native P2P engine (cn.dolit.p2ptrans), which is not available here.
 * It is not a P2P engine: starting a ".trt" address fetches that address with HttpURLConnection (so it
 * goes through the JVM proxy settings) on a background thread, counting bytes as it goes; it keeps what it
 * fetched as the seed file (named as the address) in the seed path it is given, and as the stream data in
 * the cache path. Its data always comes from that HTTP source (P2SP). Each stream gets an id and a local address for the player "http://127.0.0.1:<port>/<id>", port
 * being the one given to ProxyManager.init (nothing serves that address here). Figures reported per stream:
 * download speed (bytes/s), connection count (1 while downloading), downloaded bytes, total bytes (from
 * Content-Length), and piece info (20 pieces, '1' had, '0' missing).
 */
package cn.dolit.p2ptrans;

import com.test.xg.proxylib.proxy.ProxyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class P2PTrans {
    private static final int PIECES = 20;
    private static String _data_path = null;
    private static final Map<String, Stream> _streams = new ConcurrentHashMap<>();
    private static final AtomicInteger _next_id = new AtomicInteger(1);

    /** Starts the engine on a data directory; false when the directory cannot be written. */
    public static synchronized boolean start(String dataPath) {
        if (dataPath == null || dataPath.length() == 0) {
            return false;
        }
        File dir = new File(dataPath);
        dir.mkdirs();
        if (!dir.isDirectory() || !dir.canWrite()) {
            return false;
        }
        _data_path = dataPath;
        return true;
    }

    public static synchronized boolean isStarted() {
        return _data_path != null;
    }

    public static synchronized String getDataPath() {
        return _data_path;
    }

    /** Starts a stream for a ".trt" address, its seed file kept in seedPath; the result has no stream when it could not start. */
    public static StartStreamResult startStream(String url, String seedPath) {
        String path = getDataPath();
        if (path == null) {
            return new StartStreamResult(null, "engine not started");
        }
        if (url == null || !url.toLowerCase().contains(".trt")) {
            return new StartStreamResult(null, "not a .trt address");
        }
        String id = String.format("%08x", _next_id.getAndIncrement());
        new File(seedPath).mkdirs();
        Stream stream = new Stream(id, url, new File(path, id + ".dat"), new File(seedPath, url.substring(url.lastIndexOf('/') + 1)),
                "http://127.0.0.1:" + ProxyManager.getPort() + "/" + id);
        _streams.put(id, stream);
        stream.begin();
        return new StartStreamResult(stream, "");
    }

    /** The stream with that id, or null when there is none (never started, stopped or failed). */
    public static Stream getStream(String id) {
        return id == null ? null : _streams.get(id);
    }

    public static void stopStream(String id) {
        Stream s = id == null ? null : _streams.remove(id);
        if (s != null) {
            s._stopped = true;
        }
    }

    /** Limits a stream's download speed in bytes/s; 0 means no limit. */
    public static void setSpeedLimit(String id, long bytesPerSecond) {
        Stream s = getStream(id);
        if (s != null) {
            s._limit = Math.max(0, bytesPerSecond);
        }
    }

    public static class StartStreamResult {
        private final Stream _stream;
        private final String _message;

        StartStreamResult(Stream stream, String message) {
            _stream = stream;
            _message = message;
        }

        public Stream getStream() {
            return _stream;
        }

        public String getMessage() {
            return _message;
        }
    }

    public static class Stream {
        private final String _id;
        private final String _url;
        private final File _file;
        private final File _seed;
        private final String _play_url;
        private volatile boolean _stopped = false;
        private volatile boolean _running = false;
        private volatile long _limit = 0;
        private volatile long _downloaded = 0;
        private volatile long _total = 0;
        private volatile long _start_time = 0;

        Stream(String id, String url, File file, File seed, String playUrl) {
            _id = id;
            _url = url;
            _file = file;
            _seed = seed;
            _play_url = playUrl;
        }

        public String getId() {
            return _id;
        }

        public String getPlayUrl() {
            return _play_url;
        }

        /** The HTTP source the stream takes its data from. */
        public String getHttpSource() {
            return _url;
        }

        public int getDownloadSpeed() {
            if (!_running) {
                return 0;
            }
            long ms = Math.max(1, System.currentTimeMillis() - _start_time);
            return (int) Math.min(Integer.MAX_VALUE, _downloaded * 1000 / ms);
        }

        public int getConnectionCount() {
            return _running ? 1 : 0;
        }

        public long getDownloadedBytes() {
            return _downloaded;
        }

        public long getTotalBytes() {
            return _total;
        }

        public String getPieceInfo() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < PIECES; i++) {
                boolean had = _total > 0 && _downloaded >= (_total * (i + 1)) / PIECES;
                sb.append(had ? '1' : '0');
            }
            return sb.toString();
        }

        void begin() {
            _running = true;
            _start_time = System.currentTimeMillis();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    fetch();
                }
            }, "P2PTrans-" + _id);
            t.setDaemon(true);
            t.start();
        }

        private void fetch() {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(_url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (conn.getResponseCode() / 100 != 2) {
                    throw new java.io.IOException("HTTP " + conn.getResponseCode());
                }
                long len = conn.getContentLengthLong();
                if (len > 0) {
                    _total = len;
                }
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(_file);
                     OutputStream seed = new FileOutputStream(_seed)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while (!_stopped && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        seed.write(buf, 0, n);
                        _downloaded += n;
                        throttle();
                    }
                }
                if (!_stopped && _total <= 0) {
                    _total = _downloaded;
                }
            } catch (Exception e) {
                // a failed stream leaves the engine: its figures are no longer reported
                _streams.remove(_id);
                _file.delete();
                _seed.delete();
            } finally {
                _running = false;
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void throttle() throws InterruptedException {
            long limit = _limit;
            if (limit <= 0) {
                return;
            }
            long should_ms = _downloaded * 1000 / limit;
            long elapsed = System.currentTimeMillis() - _start_time;
            if (should_ms > elapsed) {
                Thread.sleep(Math.min(1000, should_ms - elapsed));
            }
        }
    }
}
