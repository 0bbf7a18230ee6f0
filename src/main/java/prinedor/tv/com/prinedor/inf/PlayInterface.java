/*
 * Contract between the detail screen and the player view it hosts; the tests cast both player
 * views, cvv_play and cvv_play2, to it and drive playback, seeking, full screen and queries
 * through it. VideoPlay starts a source at a position. getCurrentPosition reports milliseconds,
 * since a resume from 45 000 ms in the history table reads back at or above 45 000.
 */
package prinedor.tv.com.prinedor.inf;

import android.view.ViewGroup;

/**
 * The player view of the detail screen.
 */
public interface PlayInterface {
    void setCurrentPosition(long currentPosition);

    void setGunpingVisible(boolean visible);

    void setIsP2sp(boolean isP2SP);

    void stop();

    void SetOnStartEndListener(OnStartEndListenner onStartEndListener);

    ViewGroup.LayoutParams getViewLayoutParams();

    void fullScreen();

    void fullScreenCancel();

    int getCurrentPosition();

    void play_pause();

    void pause();

    void left_position();

    void key_up_seekto();

    void resume();

    void requestViewLayout();

    Object getMVideoView();

    int getDuration();

    boolean getFullScreened();

    boolean isPlaying();

    void setP2pText(String text);

    void setP2pTextVisible(boolean visible);

    void setStreamId(String id_stream);

    void setGunping(String gunpin);

    void right_position();

    void VideoPlay(String url_video, String id_media, int position, String url_bk, long startplay);
}
