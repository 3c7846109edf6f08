// Stand-in for the IM SDK's future of an asynchronous call: the outcome is known, the callback runs on the
// main looper.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

public class InvocationFuture<T> {
    private final T value;
    private final int code;

    InvocationFuture(T value, int code) {
        this.value = value;
        this.code = code;
    }

    public void setCallback(final RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (code == LocalService.OK) {
                callback.onSuccess(value);
            } else {
                callback.onFailed(code);
            }
        });
    }
}
