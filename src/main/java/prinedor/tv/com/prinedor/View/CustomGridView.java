/*
 * GridView that always reports it is not in touch mode, and that exposes a public flag marking the
 * span from the start of onMeasure until the next onLayout.
 */
package prinedor.tv.com.prinedor.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

//点击失去焦点的解决办法
public class CustomGridView extends GridView {

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isInTouchMode() {
        // Always false, whatever input arrived, so the grid keeps behaving as under key
        // navigation.
        return false;
    }

    /**
     * True from the start of onMeasure until onLayout runs. It is public so that other code can
     * read it.
     */
    public boolean isOnMeasure = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        isOnMeasure = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        isOnMeasure = false;
        super.onLayout(changed, l, t, r, b);
    }
}
