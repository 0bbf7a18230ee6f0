/*
 * Wraps one SurfaceView fixed at construction, and on each getHolder call returns that view's
 * current SurfaceHolder for the caller to render into.
 */
package prinedor.tv.com.prinedor.VideoPlay.SGVideo.MPlayerUtil;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 播放画面：提供 SurfaceView 的 SurfaceHolder。
 */
public class MinimalDisplay {
    private final SurfaceView _surface_view;

    public MinimalDisplay(SurfaceView surfaceView) {
        _surface_view = surfaceView;
    }

    public SurfaceHolder getHolder() {
        return _surface_view.getHolder();
    }
}
