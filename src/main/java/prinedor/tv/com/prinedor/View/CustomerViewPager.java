/*
 * ViewPager for key-driven use that ignores all touch and hover input and swallows D-pad right
 * key-downs, so the user cannot page right by swiping or with the right key.
 */
package prinedor.tv.com.prinedor.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class CustomerViewPager extends ViewPager {
    public CustomerViewPager(Context context) {
        super(context);
    }

    public CustomerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // swallow D-pad right presses
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Returning true marks the key-down as consumed, so neither the pager nor its children
            // see it. Key-ups and other keys pass through.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here and in onInterceptTouchEvent means the pager never drags or claims
        // a gesture, leaving touches to its children.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean isInTouchMode() {
        // Claims touch mode whenever neither the pager nor any child holds focus, and otherwise
        // defers to the framework.
        if (!this.hasFocus())
            return true;
        return super.isInTouchMode();
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        return false;
    }
}
