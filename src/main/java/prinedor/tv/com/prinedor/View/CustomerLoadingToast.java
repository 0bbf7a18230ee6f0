/*
 * Loading indicator built on a Toast showing R.layout.loading, kept on screen by a timer that
 * calls show once a second until cancelToast. One toast and one timer live in static fields.
 * showToast cancels the previous pair through initToast before creating new ones. The show and
 * cancel overrides swallow exceptions, so calls from the timer thread and late cancels do not
 * throw.
 */
package prinedor.tv.com.prinedor.View;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import prinedor.tv.com.prinedor.R;
import prinedor.tv.com.prinedor.common.L;

public class CustomerLoadingToast extends Toast {

    public CustomerLoadingToast(Context context) {
        super(context);
    }

    private static CustomerLoadingToast toast;
    private static Timer _timer;

    /**
     * The timer is cancelled first so that no new scheduled show starts after the toast is hidden.
     */
    public static void cancelToast() {
        if (_timer != null) {
            _timer.cancel();
        }
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    public void cancel() {
        try {
            super.cancel();
        } catch (Exception e) {

        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
        }
    }

    private static void initToast(Context context) {
        try {
            // Cancelling first replaces any running loader, so two calls to showToast never leave
            // two timers running.
            cancelToast();
            toast = new CustomerLoadingToast(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.loading, null);
            toast.setView(v);
            // Centred on both axes, with a vertical offset of 70 pixels.
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
                    0, 70);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void showToast(Context context) {
        initToast(context);
        // LENGTH_LONG lasts longer than the one-second re-show period, so each show overlaps the
        // previous one instead of leaving a gap.
        toast.setDuration(Toast.LENGTH_LONG);
        _timer = new Timer();
        // re-show every second so the loading toast stays visible until cancelled
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
                L.i("timer run " + Thread.currentThread().getId());
                toast.show();
            }
        }, 0, 1000);

    }
}
