/*
 * Checked exception for player failures, carrying a message and optionally the underlying cause.
 */
package prinedor.tv.com.prinedor.VideoPlay.SGVideo.MPlayerUtil;

/**
 * 播放器错误（设置播放地址失败、没有播放地址等）。
 */
public class MPlayerException extends Exception {
    public MPlayerException(String msg) {
        super(msg);
    }

    public MPlayerException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
