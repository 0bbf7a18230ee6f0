/*
 * Stand-in for the push SDK's callback (the push service is not rebuilt).
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
