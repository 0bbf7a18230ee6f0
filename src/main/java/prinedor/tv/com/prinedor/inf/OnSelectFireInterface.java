package prinedor.tv.com.prinedor.inf;

/**
 * A view that FocusHelper can select and focus.
 */
public interface OnSelectFireInterface {
    void fireSelect();

    void fireUnSelect();

    void fireFocus();

    void fireUnFocus();
}
