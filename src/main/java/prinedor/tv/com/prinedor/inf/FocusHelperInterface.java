package prinedor.tv.com.prinedor.inf;

import prinedor.tv.com.prinedor.common.FocusHelper;

/**
 * A screen driven by a FocusHelper: it hands out the view at column x of row y.
 */
public interface FocusHelperInterface {
    OnSelectFireInterface getView(int x, int y);

    FocusHelper getFh();
}
