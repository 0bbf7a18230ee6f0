package prinedor.tv.com.prinedor.View;

import android.content.Context;
import android.widget.Toast;

/**
 * Plain text toast. A time above 0 gives the long duration, otherwise the short one.
 */
public class CustomerToast {

    public static void showText(Context context, String text) {
        showText(context, text, 0);
    }

    public static void showText(Context context, String text, int time) {
        Toast.makeText(context, text, time > 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
