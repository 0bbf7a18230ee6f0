/*
 * MPlayer calls these on start, pause, resume after a pause, and end of playback.
 */
package prinedor.tv.com.prinedor.VideoPlay.SGVideo.MPlayerUtil;

/**
 * 播放状态回调。
 */
public interface IMPlayListener {
    void onStart(IMPlayer player);

    void onPause(IMPlayer player);

    void onResume(IMPlayer player);

    void onComplete(IMPlayer player);
}
