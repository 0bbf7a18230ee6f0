package prinedor.tv.com.prinedor.View;

import android.app.Dialog;
import android.content.Context;

import prinedor.tv.com.prinedor.R;

/**
 * Dialog shown when the allowed viewing time has ended. Its callers only register the listener and
 * read the dialog type; 0 (the default) means the screen closes when the user declines.
 */
public class TimeEndDialog extends Dialog {

    public TimeEndDialog(Context context) {
        super(context, R.style.dialog);
    }

    private int _dialog_type = 0;
    private OnDoneLinstener _done_listener;

    public void setOnDoneListener(OnDoneLinstener listener) {
        _done_listener = listener;
    }

    public int getDialogType() {
        return _dialog_type;
    }

    public interface OnDoneLinstener {
        void doOk();

        void doNo();
    }
}
