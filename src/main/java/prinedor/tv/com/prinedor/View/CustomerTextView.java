/*
 * TextView that relays select, unselect, focus and unfocus events, passing itself, to one
 * OnTextViewSelectInterface and keeps a selected flag for isSelect. The flag moves only when a
 * listener is registered, and only after that listener has run. A separate focus flag is stored
 * purely for callers through set_focus and is_focus; the fire methods never change it.
 */
package prinedor.tv.com.prinedor.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import prinedor.tv.com.prinedor.inf.OnSelectFireInterface;
import prinedor.tv.com.prinedor.inf.OnTextViewSelectInterface;

@SuppressLint("AppCompatCustomView")
public class CustomerTextView extends TextView implements OnSelectFireInterface {

    public CustomerTextView(Context context) {
        super(context, null);
    }

    public CustomerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private OnTextViewSelectInterface _select_interface;

    /**
     * True after a fireSelect that reached a listener, and false again after fireUnSelect. It
     * starts false.
     */
    private boolean _select = false;
    /**
     * Independent of real view focus and of fireFocus. It holds whatever the last set_focus call
     * stored.
     */
    private boolean _focus = false;

    public boolean is_focus() {
        return _focus;
    }

    public void set_focus(boolean _focus) {
        this._focus = _focus;
    }

    public void setOnSelectInterface(OnTextViewSelectInterface inf) {
        _select_interface = inf;
    }


    @Override
    public void fireSelect() {
        if (_select_interface == null)
            return;
        _select_interface.OnSelect(this);
        _select = true;
    }

    @Override
    public void fireUnSelect() {
        if (_select_interface == null)
            return;
        _select_interface.OnUnSelect(this);
        _select = false;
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


    public boolean isSelect() {
        return _select;
    }
}
