/*
 * Stand-in for the push SDK (the push service is not rebuilt): binding succeeds at once and hands
 * back a token made from the account.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    public static void bindAccount(Context context, String account, XGIOperateCallback callback) {
        if (callback != null)
            callback.onSuccess("xg-" + account, 0);
    }
}
