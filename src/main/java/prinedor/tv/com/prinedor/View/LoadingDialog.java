package prinedor.tv.com.prinedor.View;

import android.app.Activity;

/**
 * Loading indicator of one activity. It shows and hides the shared loading toast of
 * CustomerLoadingToast.
 */
public class LoadingDialog {

    private Activity _activity;

    private LoadingDialog(Activity activity) {
        this._activity = activity;
    }

    public static LoadingDialog init(Activity activity) {
        return new LoadingDialog(activity);
    }

    public void showLoading() {
        if (_activity.isFinishing())
            return;
        CustomerLoadingToast.showToast(_activity);
    }

    public void dismiss() {
        CustomerLoadingToast.cancelToast();
    }
}
