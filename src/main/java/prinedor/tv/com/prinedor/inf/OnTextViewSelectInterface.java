package prinedor.tv.com.prinedor.inf;

import android.view.View;

/**
 * What a Customer* view does when it is selected or focused.
 */
public interface OnTextViewSelectInterface {
    void OnSelect(View view);

    void OnUnSelect(View view);

    void OnFocus(View view);

    void OnUnFocus(View view);
}
