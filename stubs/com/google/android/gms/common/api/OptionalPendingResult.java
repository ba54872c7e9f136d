// Stand-in for Google Play services' OptionalPendingResult (not served here): called members only.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** A result that is either there at once (done) or handed to a callback later on the main thread. */
public class OptionalPendingResult<R> {

    private final R result;
    private final boolean done;

    public OptionalPendingResult(R result, boolean done) {
        this.result = result;
        this.done = done;
    }

    public boolean isDone() {
        return done;
    }

    public R get() {
        return result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
