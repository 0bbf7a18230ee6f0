/*
 * Check box that forwards select, unselect, focus and unfocus notifications to one registered
 * OnTextViewSelectInterface, passing itself as the view. Each fire method does nothing until
 * setOnSelectInterface has been given a non-null listener. Unlike the other views in this package,
 * it keeps no selection or focus flags of its own.
 */
package prinedor.tv.com.prinedor.View;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import prinedor.tv.com.prinedor.inf.OnSelectFireInterface;
import prinedor.tv.com.prinedor.inf.OnTextViewSelectInterface;

public class CustomerCheckBox extends AppCompatCheckBox implements OnSelectFireInterface {
    public CustomerCheckBox(Context context) {
        super(context);
    }

    public CustomerCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Holds a single listener. A later setOnSelectInterface call replaces it, and null turns every
     * fire method back into a no-op.
     */
    private OnTextViewSelectInterface _select_interface;


    public void setOnSelectInterface(OnTextViewSelectInterface inf) {
        _select_interface = inf;
    }


    @Override
    public void fireSelect() {
        if (_select_interface == null)
            return;
        // Passes this, so one listener can serve several views and tell them apart.
        _select_interface.OnSelect(this);
    }

    @Override
    public void fireUnSelect() {
        if (_select_interface == null)
            return;
        _select_interface.OnUnSelect(this);
    }

    @Override
    public void fireFocus() {
        if (_select_interface == null)
            return;
        _select_interface.OnFocus(this);
    }

    @Override
    public void fireUnFocus() {
        if (_select_interface == null)
            return;
        _select_interface.OnUnFocus(this);
    }
}
