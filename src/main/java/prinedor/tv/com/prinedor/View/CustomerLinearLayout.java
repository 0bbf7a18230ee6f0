/*
 * LinearLayout that reports select, unselect, focus and unfocus to one OnTextViewSelectInterface,
 * passing itself, and tracks its own selection. With no listener set, every fire method returns
 * early and the select flag stays unchanged. The focus flag is a plain caller-managed value that
 * the fire methods leave alone.
 */
package prinedor.tv.com.prinedor.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import prinedor.tv.com.prinedor.inf.OnSelectFireInterface;
import prinedor.tv.com.prinedor.inf.OnTextViewSelectInterface;

public class CustomerLinearLayout extends LinearLayout implements OnSelectFireInterface {

    public CustomerLinearLayout(Context context) {
        super(context, null);
    }

    public CustomerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnTextViewSelectInterface _select_interface;

    /**
     * Updated after the listener call, so a listener that reads isSelect during OnSelect still
     * sees the old value.
     */
    private boolean _select = false;
    /**
     * Changed only through set_focus. fireFocus and fireUnFocus do not update it.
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
