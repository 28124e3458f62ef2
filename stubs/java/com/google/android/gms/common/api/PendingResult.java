// Stand-in for Play services' PendingResult: here the result is known at once; await() returns it
// and callbacks get it posted to the main looper, as Play services delivers them.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** Returns the result; never blocks in the stand-in. */
    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
