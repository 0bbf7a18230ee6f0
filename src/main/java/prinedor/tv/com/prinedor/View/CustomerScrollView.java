/*
 * ScrollView that claims touch mode whenever neither it nor a descendant has focus, and otherwise
 * defers to the framework.
 */
package prinedor.tv.com.prinedor.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomerScrollView extends ScrollView {

    public CustomerScrollView(Context context) {
        super(context);
    }

    public CustomerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isInTouchMode() {
        // hasFocus is true when this view or any child holds focus.
        if (!this.hasFocus())
            return true;
        return super.isInTouchMode();
    }
}
