/*
 * Stand-in for Google Play services' ResultCallback (play-services is not served here): receives
 * the result of a PendingResult.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

    /** Called on the main thread with the finished call's result. */
    void onResult(R result);
}
