package prinedor.tv.com.prinedor.View;

import android.app.Activity;

/**
 * Loading indicator of one activity. It shows and hides the shared loading toast of
 * CustomerLoadingToast; dismiss only cancels it when this instance showed it, so an activity that
 * never showed the indicator does not hide the one of another activity.
 */
public class LoadingDialog {

    private Activity _activity;
    private boolean _showing = false;

    private LoadingDialog(Activity activity) {
        this._activity = activity;
    }

    public static LoadingDialog init(Activity activity) {
        return new LoadingDialog(activity);
    }

    public void showLoading() {
        if (_activity.isFinishing())
            return;
        _showing = true;
        CustomerLoadingToast.showToast(_activity);
    }

    public void dismiss() {
        if (!_showing)
            return;
        _showing = false;
        CustomerLoadingToast.cancelToast();
    }
}
