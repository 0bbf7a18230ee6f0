/*
 * Keeps the remote-control focus grid for one screen: how many views each row has, the column last
 * visited in each row, and the focused cell. Views are not stored per cell; each call asks the
 * FocusHelperInterface for the view at (x, y), so the screen keeps owning its views. nextFocus is
 * the only method that moves focus, and it also records the row position.
 */
package prinedor.tv.com.prinedor.common;

import prinedor.tv.com.prinedor.inf.FocusHelperInterface;
import prinedor.tv.com.prinedor.inf.OnSelectFireInterface;

/**
 * 遥控器方向键的焦点表：每行有若干个 view，记住当前焦点和每行上次停留的位置
 */
public class FocusHelper {
    /**
     * View count per row, as set by the constructor or by refreshMap.
     */
    private int[] _rows;
    /**
     * Last focused column in each row, 0 until the row is visited.
     */
    private int[] _row_x;
    private final FocusHelperInterface _fhi;
    private int _cur_x = 0;
    private int _cur_y = 0;
    /**
     * Kept so the next nextFocus can unfocus it even if the screen's grid has changed since.
     */
    private OnSelectFireInterface _cur_view;

    public static class FocusObj {
        private final int _x;
        private final int _y;

        public FocusObj(int x, int y) {
            _x = x;
            _y = y;
        }

        public int getX() {
            return _x;
        }

        public int getY() {
            return _y;
        }
    }

    public FocusHelper(int[] rowLengths, FocusHelperInterface fhi) {
        _rows = rowLengths == null ? new int[0] : rowLengths.clone();
        _row_x = new int[_rows.length];
        _fhi = fhi;
    }

    /**
     * Grows both arrays to row + 1 entries and copies the old values; new rows start with count 0
     * and column 0. For example, refreshMap(4, 3) on a two-row table adds rows 2 and 3.
     */
    private void ensureRow(int row) {
        if (row < _rows.length)
            return;
        int[] rows = new int[row + 1];
        int[] row_x = new int[row + 1];
        System.arraycopy(_rows, 0, rows, 0, _rows.length);
        System.arraycopy(_row_x, 0, row_x, 0, _row_x.length);
        _rows = rows;
        _row_x = row_x;
    }

    /** 设置某一行的 view 个数 */
    public void refreshMap(int count, int row) {
        if (row < 0)
            return;
        ensureRow(row);
        _rows[row] = count;
    }

    /** 把焦点移到第 y 行第 x 个；那里没有 view 时不动 */
    public void nextFocus(int x, int y) {
        OnSelectFireInterface view = _fhi.getView(x, y);
        if (view == null)
            return;
        // The old view loses focus before the new one gets it, so only one view shows focus at a
        // time.
        if (_cur_view != null)
            _cur_view.fireUnFocus();
        view.fireFocus();
        _cur_view = view;
        _cur_x = x;
        _cur_y = y;
        setViewRow(y, x);
    }

    /** 该行上次停留的位置 */
    public int getViewRow(int row) {
        // A row outside the table reads as column 0 instead of throwing.
        if (row < 0 || row >= _row_x.length)
            return 0;
        return _row_x[row];
    }

    public void setViewRow(int row, int x) {
        if (row < 0)
            return;
        ensureRow(row);
        _row_x[row] = x;
    }

    public int getRowCount(int row) {
        if (row < 0 || row >= _rows.length)
            return 0;
        return _rows[row];
    }

    public FocusObj getCurIndex() {
        return new FocusObj(_cur_x, _cur_y);
    }

    public OnSelectFireInterface getCurView() {
        // Asks the screen again instead of returning _cur_view, so the result is whatever view
        // sits at the focused cell now.
        return _fhi.getView(_cur_x, _cur_y);
    }

    public void setSelect(int x, int row) {
        OnSelectFireInterface view = _fhi.getView(x, row);
        if (view != null)
            view.fireSelect();
    }

    public void setUnSelect(int x, int row) {
        OnSelectFireInterface view = _fhi.getView(x, row);
        if (view != null)
            view.fireUnSelect();
    }
}
