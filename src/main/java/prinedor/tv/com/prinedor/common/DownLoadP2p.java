/*
 * Flags shared between the player and DownLoadP2pService; both fields are volatile because they
 * are read across threads.
 */
package prinedor.tv.com.prinedor.common;

/**
 * 播放与后台下载之间的共享状态：正在播放时后台下载让路；_streamid_play 为当前播放的流。
 */
public class DownLoadP2p {
    public static volatile boolean _is_play = false;
    public static volatile String _streamid_play = "";
}
