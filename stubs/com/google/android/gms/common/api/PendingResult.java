/*
 * Stand-in for Google Play services' PendingResult (play-services is not served here). The work of
 * the call that made it is already done; setResultCallback hands the result to the callback in a
 * message posted to the main looper, so it arrives after the calling code has run on, as it would
 * from the service.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final R mResult;

    /** A pending result holding the finished call's result. */
    public PendingResult(R result) {
        mResult = result;
    }

    /** Delivers the result to callback on the main thread. */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
