package prinedor.tv.com.prinedor.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Background of the play seek bar showing which pieces of a P2P stream are downloaded. Each char
 * of the piece info is one equal slice of the width: '1' is a piece already had (light), any other
 * char a missing one (dark).
 */
public class PlaySeekBarBackground extends View {

    private static final int _color_had = 0xFFCCCCCC;
    private static final int _color_missing = 0xFF333333;

    public PlaySeekBarBackground(Context context) {
        super(context);
    }

    public PlaySeekBarBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaySeekBarBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Written by the download info thread, read by onDraw on the UI thread.
     */
    private volatile String _piece_info = "";
    private final Paint _paint = new Paint();

    /**
     * May be called off the UI thread: it keeps the string and asks for a redraw.
     */
    public void refreshDraw(String pieceInfo) {
        _piece_info = pieceInfo == null ? "" : pieceInfo;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String info = _piece_info;
        int len = info.length();
        if (len == 0)
            return;
        float width = getWidth();
        float height = getHeight();
        // consecutive slices of the same state are drawn as one rectangle
        int start = 0;
        for (int i = 1; i <= len; i++) {
            if (i < len && (info.charAt(i) == '1') == (info.charAt(start) == '1'))
                continue;
            _paint.setColor(info.charAt(start) == '1' ? _color_had : _color_missing);
            canvas.drawRect(width * start / len, 0, width * i / len, height, _paint);
            start = i;
        }
    }
}
