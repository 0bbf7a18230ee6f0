/*
 * Sends info and debug messages to Android's log under the single tag "prinedor"; a null message
 * is logged as "null".
 */
package prinedor.tv.com.prinedor.common;

import android.util.Log;

/**
 * Logging under one tag.
 */
public class L {
    private static final String TAG = "prinedor";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
