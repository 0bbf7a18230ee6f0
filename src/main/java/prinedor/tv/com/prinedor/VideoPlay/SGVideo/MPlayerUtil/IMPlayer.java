package prinedor.tv.com.prinedor.VideoPlay.SGVideo.MPlayerUtil;

/**
 * 播放器标记接口，回调 IMPlayListener 时传入的播放器。
 */
public interface IMPlayer {
}
