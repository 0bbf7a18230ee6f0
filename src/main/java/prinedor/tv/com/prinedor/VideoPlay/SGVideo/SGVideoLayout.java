/*
 * Wraps an MPlayer that draws into an inflated SurfaceView, exposing it to callers through
 * PlayInterface together with a seek bar, time labels, a loading animation and P2P statistics
 * text. VideoPlay cancels the previous polling, stores a pending start offset and starts the URL.
 * When the player reports it is prepared, a Timer polls the playback position every 100 ms and the
 * download statistics for the current stream id every 3 s. Left and right key steps move only the
 * seek bar and queue a delayed Handler message, which performs the real seek and resumes playback.
 * The same Handler hides the controller panel 3 s after the last showController.
 */
package prinedor.tv.com.prinedor.VideoPlay.SGVideo;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import prinedor.tv.com.prinedor.R;
import prinedor.tv.com.prinedor.VideoPlay.PPeasyService;
import prinedor.tv.com.prinedor.VideoPlay.SGVideo.MPlayerUtil.IMPlayListener;
import prinedor.tv.com.prinedor.VideoPlay.SGVideo.MPlayerUtil.IMPlayer;
import prinedor.tv.com.prinedor.VideoPlay.SGVideo.MPlayerUtil.MPlayer;
import prinedor.tv.com.prinedor.VideoPlay.SGVideo.MPlayerUtil.MPlayerException;
import prinedor.tv.com.prinedor.VideoPlay.SGVideo.MPlayerUtil.MinimalDisplay;
import prinedor.tv.com.prinedor.VideoPlay.SGVideo.MPlayerUtil.StringUtils;
import prinedor.tv.com.prinedor.View.PlaySeekBarBackground;
import prinedor.tv.com.prinedor.inf.OnStartEndListenner;
import prinedor.tv.com.prinedor.inf.PlayInterface;
import prinedor.tv.com.prinedor.p2p.SGP2PDownLoad;

public class SGVideoLayout extends RelativeLayout implements PlayInterface{
    private SeekBar seekBar;
    private SurfaceView mPlayerView;
    private MPlayer player;
    private ImageButton btn_play;
    private int videoDuration;
    private TextView tv_time_total, tv_time_current;
    /**
     * One Timer runs both polling tasks. A new one is created on every prepare, and it is
     * cancelled by VideoPlay and when the surface is destroyed.
     */
    private Timer timer;
    TimerTask timerTask, infoTimerTask;
    private TextView _tv_tl;
    private TextView _tv_tr;
    private PlaySeekBarBackground _psbb_progress;
    private GifImageView _giv_loading;
    private OnStartEndListenner _osel;
    /**
     * Pending start offset, in the same units as the player position. Zero means no seek; it is
     * consumed once in onStart.
     */
    private int _current_seekto = 0;
    private RelativeLayout _rl_controller;
    /**
     * Message codes for _handler, plus the controller auto-hide delay in milliseconds.
     */
    private final int _handler_seek = 0, _handler_controller_hide = 1, _time_controller = 3000;
    private Handler _handler;
    private boolean isFullScreened = false;

    private String _id_stream;
    /**
     * Only changes the label of the node count in the statistics line.
     */
    private boolean _is_p2sp = false;
    private TextView _tv_gunping;
    /**
     * Kept so the statistics task can tell whether playback goes through the local loopback
     * address.
     */
    private String _url_play;

    /**
     * Only the (Context, AttributeSet) constructor inflates the layout and creates the player and
     * handler; this one and the three-argument one leave them unset.
     */
    public SGVideoLayout(Context context) {
        super(context);
    }

    public SGVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this layout must happen before initView, whose findViewById calls look
        // among the inflated children.
        LayoutInflater.from(context).inflate(R.layout.sg_mediacontroller, this, true);
        initView();
        // Handler() binds to the looper of the thread running the constructor. Player callbacks
        // that use _handler run later, so creating it after initView is enough.
        _handler = new Handler()
        {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what)
                {
                    // Seeks to wherever key steps left the seek bar and resumes playback. Because
                    // the message is delayed and replaced on each key press, a burst of presses
                    // produces a single seek.
                    case _handler_seek:
                        player.seekto(seekBar.getProgress());
                        try {
                            player.play();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case _handler_controller_hide:
                        _rl_controller.setVisibility(View.GONE);
                        break;
                }
            }
        };
    }

    public SGVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Removing the pending hide first makes each call restart the 3 s countdown instead of letting
     * an older message hide the panel early.
     */
    public void showController(){
        _rl_controller.setVisibility(View.VISIBLE);
        _handler.removeMessages(_handler_controller_hide);
        _handler.sendEmptyMessageDelayed(_handler_controller_hide, _time_controller);
    }

    private void initView() {
        seekBar = findViewById(R.id.seekbar);
        mPlayerView = findViewById(R.id.mPlayerView);
        btn_play = findViewById(R.id.btn_play);
        tv_time_total = findViewById(R.id.tv_duration);
        tv_time_current = findViewById(R.id.tv_position);
        _tv_tl = findViewById(R.id.tv_tl);
        _tv_tr = findViewById(R.id.tv_tr);
        _psbb_progress = findViewById(R.id.psbb_progress);
        _giv_loading = findViewById(R.id.giv_loading);
        _rl_controller = findViewById(R.id.rl_controller);
        _tv_gunping = findViewById(R.id.tv_gunping);
        // initPlayer needs mPlayerView to be looked up already, because the display wraps it.
        initPlayer();
    }

    private void initPlayer() {
        player = new MPlayer();
        player.setDisplay(new MinimalDisplay(mPlayerView));
        playerSetListen();
        playerOnPrepared();
        playerSurfaceDestroyed();
        playerOnBufferUpdateListen();
        seekCompletedListen();
        player.set_infoListener(new MediaPlayer.OnInfoListener() {
            /**
             * 701 缓冲不足需等待，显示加载动画；
             * 702 缓冲恢复，隐藏加载动画
             */
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        _giv_loading.setVisibility(VISIBLE);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        _giv_loading.setVisibility(GONE);
                        break;
                }
                // Returning true marks the info event as handled.
                return true;
            }
        });
    }

    private void startPlayUrl(String url) {
        // An empty URL is ignored. The URL is saved before setSource, so the statistics task
        // checks the URL being played even if setSource throws.
        if (url.length() > 0)
            try {
                _url_play = url;
                player.setSource(url);
                player.play();
            } catch (MPlayerException e) {
                e.printStackTrace();
            }
    }

    private void seekCompletedListen() {
        player.setiSeekCompleted(new MPlayer.ISeekCompleted() {
            @Override
            public void onSeekCompleted() {
            }
        });
    }

    private void playerOnBufferUpdateListen() {
        player.setImPlayerBufferUpdate(new MPlayer.IMPlayerBufferUpdate() {
            @Override
            public void onBufferUpdate(int percent) {

            }
        });
    }

    private void playerSurfaceDestroyed() {
        player.setiSurfaceDestroyed(new MPlayer.IMPlayerSurfaceDestroyed() {
            @Override
            public void onSurfaceDestroyed() {
                // Timer.cancel also discards infoTimerTask, so both polling tasks stop while there
                // is no surface.
                if (timer != null) {
                    timer.cancel();
                }
                if (timerTask != null) {
                    timerTask.cancel();
                }
            }
        });
    }

    private void playerSetListen() {
        player.setPlayListener(new IMPlayListener() {
            @Override
            public void onPause(IMPlayer player) {
                btn_play.setBackgroundResource(R.drawable.bd_toggle_btn_play);
            }

            @Override
            public void onStart(IMPlayer player) {
                // Start hides the loading animation, switches the button to pause, and applies the
                // pending offset once. For example, VideoPlay with startplay 90000 sets
                // _current_seekto to 90000; the first onStart seeks there and resets it to 0, so a
                // later resume after pause does not jump back.
                _giv_loading.setVisibility(GONE);
                btn_play.setBackgroundResource(R.drawable.bd_toggle_btn_pause);
                if (_current_seekto > 0) {
                    // Qualified with the outer class because the callback parameter is also named
                    // player.
                    SGVideoLayout.this.player.seekto(_current_seekto);
                    _current_seekto = 0;
                }
            }

            @Override
            public void onResume(IMPlayer player) {
            }

            @Override
            public void onComplete(IMPlayer player) {
                // OnEnd fires only when the position has reached the duration, so a completion
                // reported earlier does not notify the listener.
                if (_osel != null && SGVideoLayout.this.player.getCurrentPosition() >= SGVideoLayout.this.player.getDuration())
                    _osel.OnEnd();
                _giv_loading.setVisibility(GONE);
            }
        });
    }

    private void playerOnPrepared() {
        player.setOnPrepared(new MPlayer.IMPlayerPrepared() {
            @Override
            public void onMPlayerPrepare() {
                videoDuration = player.getDuration();
                // The seek bar range equals the duration, so progress values are player positions
                // and can be passed straight to seekto.
                seekBar.setMax(videoDuration);
                seekBar.setProgress(player.getCurrentPosition());
                tv_time_total.setText(StringUtils.generateTime(videoDuration));
                tv_time_current.setText("00:00");
                timer = new Timer();
                timerTask = new TimerTask() {

                    @Override
                    public void run() {
                        // Runs on the Timer thread, so the label text is posted to the view's UI
                        // thread.
                        final int progress = player.getCurrentPosition();
                        // While a seek message is pending, polling is skipped so it does not
                        // overwrite the position the user is stepping to.
                        if (!_handler.hasMessages(_handler_seek)) {
                            seekBar.setProgress(progress);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    tv_time_current.setText(StringUtils.generateTime(progress));
                                }
                            });
                        }
                    }
                };
                infoTimerTask = new TimerTask()
                {
                    @Override
                    public void run() {
                        // Catching every exception keeps the shared Timer thread alive, because an
                        // exception escaping a TimerTask would end the Timer and stop both tasks.
                        try {
                            JSONObject proInfo = SGP2PDownLoad.getInstance().getDownloadInfo(_id_stream);
                            // A null result or one without downloadSpeed skips the update and
                            // leaves the old text in place.
                            if(proInfo!=null && proInfo.has("downloadSpeed")) {
                                int downLoadSpeed = proInfo.getInt("downloadSpeed");
                                int connectionCount = proInfo.getInt("connectionCount");
                                long downloadedBytes = proInfo.getLong("downloadedBytes");
                                String pieceInfo = proInfo.getString("pieceInfo");
                                _psbb_progress.refreshDraw(pieceInfo);
                                //观察节点数量
                                StringBuilder sb_tl = new StringBuilder();

                                // The node count is added only when the play URL contains
                                // 127.0.0.1. The speed part after it is always added; shifting
                                // right by 10 divides by 1024, for example 204800 >> 10 = 200
                                // shown as KB/s.
                                if (_url_play != null && _url_play.indexOf("127.0.0.1") >= 0)
                                    if (_is_p2sp)
                                        sb_tl.append("P2SP节点：").append(connectionCount);
                                    else
                                        sb_tl.append("P2P节点：").append(connectionCount);
                                //下载网速
                                sb_tl.append("速度：").append(downLoadSpeed >> 10).append("KB/s");
                                if (_url_play != null && _url_play.indexOf("127.0.0.1") >= 0)
                                sb_tl.append(" 已下载：").append(PPeasyService.convertStorage(downloadedBytes));
                                // The builder is handed to the UI thread, and this task does not
                                // touch it again.
                                _tv_tl.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        _tv_tl.setText(sb_tl);
                                    }
                                });
                            }
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                };
                // Both tasks start immediately: position every 100 ms, statistics every 3000 ms.
                timer.schedule(timerTask, 0, 100);
                timer.schedule(infoTimerTask, 0, 3 * 1000);

            }
        });
    }

    @Override
    public void setCurrentPosition(long currentPosition) {
        // The long is narrowed to int and applied at the next onStart.
        _current_seekto = (int) currentPosition;
    }

    @Override
    public void setGunpingVisible(boolean visible) {
        if (visible) {
            _tv_gunping.setVisibility(VISIBLE);
            // Focus is given to the scrolling text only when it is shown.
            _tv_gunping.requestFocus();
        } else {
            _tv_gunping.setVisibility(GONE);
        }
    }

    @Override
    public void setIsP2sp(boolean isP2SP) {
        _is_p2sp = isP2SP;
    }

    @Override
    public void stop() {
        player.onDestroy();
    }

    @Override
    public void SetOnStartEndListener(OnStartEndListenner onStartEndListener) {
        _osel = onStartEndListener;
    }

    @Override
    public ViewGroup.LayoutParams getViewLayoutParams() {
        return getLayoutParams();
    }

    @Override
    public void fullScreen() {
        // The flag decides whether play_pause acts at all. setCrop is posted so it runs on the
        // view's UI thread.
        isFullScreened = true;
        post(new Runnable() {
            @Override
            public void run() {
                player.setCrop(false);
            }
        });

    }

    @Override
    public void fullScreenCancel() {
        isFullScreened = false;
        post(new Runnable() {
            @Override
            public void run() {
                player.setCrop(false);
            }
        });
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void play_pause() {
        // Outside full screen the toggle is ignored and the controller stays as it is.
        if (isFullScreened) {
            showController();
            if (player.isPlaying()) {
                player.pause();
            } else {
                try {
                    player.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void left_position() {
        showController();
        // At position 0 the step is skipped but the controller is still shown.
        if(seekBar.getProgress() == 0){

            return;
        }
        player.pause();
        // The step is 1% of the range, for example a max of 600000 gives 6000 per press. A max
        // below 100 gives a step of 0, so the bar does not move; SeekBar clamps negative progress
        // to 0.
        int step = seekBar.getMax() / 100;
        seekBar.setProgress(seekBar.getProgress() - step);
        tv_time_current.setText(StringUtils.generateTime(seekBar.getProgress()));
        _handler.removeMessages(_handler_seek);
        // The label updates at once, while the real seek waits 500 ms after the last press.
        _handler.sendEmptyMessageDelayed(_handler_seek, 500);
    }

    @Override
    public void key_up_seekto() {

    }

    @Override
    public void resume() {
        player.onResume();
    }

    @Override
    public void requestViewLayout() {
        super.requestLayout();
    }

    @Override
    public Object getMVideoView() {
        // Returns the MPlayer instance itself, not the SurfaceView.
        return player;
    }

    @Override
    public int getDuration() {
        // Returns 0 when no player exists, as with the one- and three-argument constructors.
        if (player == null) {
            return 0;
        }
        return player.getDuration();
    }

    @Override
    public boolean getFullScreened() {
        return isFullScreened;
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void setP2pText(String text) {
        _tv_tr.setText(text);
    }

    @Override
    public void setP2pTextVisible(boolean visible) {
        if (visible) {
            _tv_tr.setVisibility(VISIBLE);
        } else {
            _tv_tr.setVisibility(GONE);
        }
    }

    @Override
    public void setStreamId(String id_stream) {
        // The key used by the statistics task to query download info. Without it the statistics
        // line is not filled.
        _id_stream = id_stream;
    }

    @Override
    public void setGunping(String gunpin) {
        _tv_gunping.setText(gunpin);
    }

    @Override
    public void right_position() {
        showController();
        // The limit is the player's duration rather than the seek bar max; the two match once
        // prepare has run.
        if(seekBar.getProgress() >= player.getDuration()){
            return;
        }
        player.pause();
        int step = seekBar.getMax() / 100;
        seekBar.setProgress(seekBar.getProgress() + step);
        tv_time_current.setText(StringUtils.generateTime(seekBar.getProgress()));
        _handler.removeMessages(_handler_seek);
        _handler.sendEmptyMessageDelayed(_handler_seek, 500);
    }

    @Override
    public void VideoPlay(String url_video, String id_media, int position, String url_bk, long startplay) {
        // The old polling is stopped before the new source loads. A fresh Timer is made only when
        // the new source reports prepared.
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        // startplay becomes the pending offset, and the loading animation stays visible until
        // onStart hides it.
        _current_seekto = (int) startplay;
        _giv_loading.setVisibility(VISIBLE);
        startPlayUrl(url_video);
    }

}
