/*
 * RelativeLayout that passes select, unselect, focus and unfocus notifications, with itself as the
 * view, to one OnTextViewSelectInterface. It records selection so that isSelect reflects the last
 * select or unselect that reached a listener. It has no focus flag.
 */
package prinedor.tv.com.prinedor.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import prinedor.tv.com.prinedor.inf.OnSelectFireInterface;
import prinedor.tv.com.prinedor.inf.OnTextViewSelectInterface;

public class CustomerRelativeLayout extends RelativeLayout implements OnSelectFireInterface {

    public CustomerRelativeLayout(Context context) {
        super(context, null);
    }

    public CustomerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private OnTextViewSelectInterface _select_interface;

    /**
     * Flips only when a listener exists. Calls made before setOnSelectInterface leave it false.
     */
    private boolean _select = false;


    public void setOnSelectInterface(OnTextViewSelectInterface inf) {
        _select_interface = inf;
    }


    @Override
    public void fireSelect() {
        if (_select_interface == null)
            return;
        _select_interface.OnSelect(this);
        // The flag is set after OnSelect returns, so during the callback isSelect still reports
        // the previous state.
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
