/*
 * Wraps one android.media.MediaPlayer and tracks its state in flags, so calls made in the wrong
 * state are skipped or deferred. setSource creates or resets the player and clears every flag.
 * play either starts asynchronous preparation and leaves the start to onPrepared, or starts a
 * prepared player directly; pause and onResume remember whether playback was interrupted. The
 * surface is followed through SurfaceHolder callbacks, so setDisplay and setSource can come before
 * or after the surface exists.
 */
package prinedor.tv.com.prinedor.VideoPlay.SGVideo.MPlayerUtil;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/**
 * 基于 android.media.MediaPlayer 的播放器。
 * setSource 后第一次 play 异步准备，准备好后开始播放；暂停后再 play 为继续播放。
 */
public class MPlayer implements IMPlayer, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener, SurfaceHolder.Callback {

    public interface IMPlayerPrepared {
        void onMPlayerPrepare();
    }

    public interface IMPlayerSurfaceDestroyed {
        void onSurfaceDestroyed();
    }

    public interface IMPlayerBufferUpdate {
        void onBufferUpdate(int percent);
    }

    public interface ISeekCompleted {
        void onSeekCompleted();
    }

    private MediaPlayer _player;
    private String _source;
    private MinimalDisplay _display;
    private SurfaceHolder _holder;
    private IMPlayListener _listener;
    private IMPlayerPrepared _prepared_listener;
    private IMPlayerSurfaceDestroyed _surface_destroyed;
    private IMPlayerBufferUpdate _buffer_update;
    private ISeekCompleted _seek_completed;
    private MediaPlayer.OnInfoListener _infoListener;

    /**
     * True from onPrepared until the next setSource or onDestroy; until then the position and
     * duration getters return 0 and seekto does nothing.
     */
    private volatile boolean _is_prepared = false;
    private boolean _is_preparing = false;
    /**
     * Set by play while preparation is still running; pause clears it, so a pause during
     * preparation keeps playback from starting.
     */
    private boolean _start_when_prepared = false;
    private boolean _is_paused = false;
    /**
     * Set by pause only when it stopped real or pending playback; onResume plays again only then.
     */
    private boolean _was_playing = false;

    public void setDisplay(MinimalDisplay display) {
        if (_display != null) {
            // The old display's callback is removed, so its surface events no longer change
            // _holder.
            _display.getHolder().removeCallback(this);
        }
        _display = display;
        _holder = null;
        if (display != null) {
            SurfaceHolder holder = display.getHolder();
            holder.addCallback(this);
            // The surface may already exist, in which case no surfaceCreated call follows, so a
            // valid surface is taken right away.
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                _holder = holder;
            }
        }
    }

    public void setPlayListener(IMPlayListener listener) {
        _listener = listener;
    }

    public void setOnPrepared(IMPlayerPrepared listener) {
        _prepared_listener = listener;
    }

    public void setiSurfaceDestroyed(IMPlayerSurfaceDestroyed listener) {
        _surface_destroyed = listener;
    }

    public void setImPlayerBufferUpdate(IMPlayerBufferUpdate listener) {
        _buffer_update = listener;
    }

    public void setiSeekCompleted(ISeekCompleted listener) {
        _seek_completed = listener;
    }

    public void set_infoListener(MediaPlayer.OnInfoListener listener) {
        _infoListener = listener;
        if (_player != null) {
            _player.setOnInfoListener(listener);
        }
    }

    public void setSource(String url) throws MPlayerException {
        if (url == null || url.length() == 0) {
            throw new MPlayerException("播放地址为空");
        }
        if (_player == null) {
            // The listeners are attached once, when the player is created; later sources reuse the
            // same MediaPlayer.
            _player = new MediaPlayer();
            _player.setOnPreparedListener(this);
            _player.setOnCompletionListener(this);
            _player.setOnBufferingUpdateListener(this);
            _player.setOnSeekCompleteListener(this);
            if (_infoListener != null) {
                _player.setOnInfoListener(_infoListener);
            }
        } else {
            // reset brings the existing player back to the idle state, where setDataSource is
            // allowed again.
            _player.reset();
        }
        _is_prepared = false;
        _is_preparing = false;
        _start_when_prepared = false;
        _is_paused = false;
        _was_playing = false;
        _source = url;
        try {
            _player.setDataSource(url);
        } catch (Exception e) {
            // With _source cleared, a later play throws instead of preparing a player that has no
            // data source.
            _source = null;
            throw new MPlayerException("设置播放地址失败：" + url, e);
        }
        if (_holder != null) {
            // A known surface is attached to the new source at once; otherwise surfaceCreated
            // attaches it later.
            _player.setDisplay(_holder);
        }
    }

    public void play() throws MPlayerException {
        if (_player == null || _source == null) {
            throw new MPlayerException("没有播放地址");
        }
        _was_playing = false;
        // Calling play twice before preparation finishes starts prepareAsync only once; the second
        // call just keeps _start_when_prepared set.
        if (!_is_prepared) {
            _start_when_prepared = true;
            if (!_is_preparing) {
                _is_preparing = true;
                try {
                    _player.prepareAsync();
                } catch (IllegalStateException e) {
                    // _is_preparing is cleared again on failure, so a later play can retry
                    // preparation.
                    _is_preparing = false;
                    throw new MPlayerException("播放器准备失败", e);
                }
            }
            return;
        }
        // A player that is already playing is left alone, and no callback is sent.
        if (!_player.isPlaying()) {
            _player.start();
            if (_listener != null) {
                // _is_paused decides the callback: onResume after a pause, onStart otherwise.
                if (_is_paused) {
                    _listener.onResume(this);
                } else {
                    _listener.onStart(this);
                }
            }
            _is_paused = false;
        }
    }

    public void pause() {
        if (_player == null) {
            return;
        }
        if (_is_prepared) {
            if (_player.isPlaying()) {
                _was_playing = true;
                _player.pause();
            }
        } else if (_start_when_prepared) {
            _was_playing = true;
            _start_when_prepared = false;
        }
        // _is_paused is set even when nothing was playing, so the next play on a prepared player
        // reports onResume rather than onStart.
        _is_paused = true;
        if (_listener != null) {
            _listener.onPause(this);
        }
    }

    public void seekto(int ms) {
        // A seek before preparation is ignored, not queued.
        if (_player != null && _is_prepared) {
            _player.seekTo(ms);
        }
    }

    /**
     * Returns 0 before preparation and on a state error from the player.
     */
    public int getCurrentPosition() {
        try {
            if (_player != null && _is_prepared) {
                return _player.getCurrentPosition();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getDuration() {
        try {
            if (_player != null && _is_prepared) {
                return _player.getDuration();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public boolean isPlaying() {
        try {
            return _player != null && _is_prepared && _player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * 释放播放器。
     */
    public void onDestroy() {
        // Every flag is cleared and the player released; the next setSource creates a new
        // MediaPlayer.
        _is_prepared = false;
        _is_preparing = false;
        _start_when_prepared = false;
        _was_playing = false;
        _source = null;
        if (_player != null) {
            _player.release();
            _player = null;
        }
    }

    /**
     * 暂停前在播放的，继续播放。
     */
    public void onResume() {
        // play clears _was_playing, so a second onResume in a row does nothing.
        if (_was_playing) {
            try {
                play();
            } catch (MPlayerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts the crop setting but changes nothing.
     */
    public void setCrop(boolean crop) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The prepared listener runs before any automatic start, while the player is prepared but
        // not yet playing.
        _is_prepared = true;
        _is_preparing = false;
        if (_prepared_listener != null) {
            _prepared_listener.onMPlayerPrepare();
        }
        if (_start_when_prepared) {
            _start_when_prepared = false;
            mp.start();
            _is_paused = false;
            if (_listener != null) {
                _listener.onStart(this);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (_listener != null) {
            _listener.onComplete(this);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (_buffer_update != null) {
            _buffer_update.onBufferUpdate(percent);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (_seek_completed != null) {
            _seek_completed.onSeekCompleted();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is kept for later sources and handed to a player that already exists.
        _holder = holder;
        if (_player != null) {
            _player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The surface is detached from the player before the destroyed-surface listener is told.
        _holder = null;
        if (_player != null) {
            _player.setDisplay(null);
        }
        if (_surface_destroyed != null) {
            _surface_destroyed.onSurfaceDestroyed();
        }
    }
}
