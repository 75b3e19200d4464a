// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult: holds a computed
// result and hands it to the callback on the main looper, as the real one does.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        // Each call posts the result again; Play services accepts only one callback.
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
