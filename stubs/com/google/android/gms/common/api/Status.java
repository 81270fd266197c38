/*
 * Stand-in for Google Play services' Status (play-services is not served here): the status code of
 * a finished call; 0 or below is success.
 */
package com.google.android.gms.common.api;

public final class Status implements Result {

    private final int mStatusCode;

    /** A status with the given code (0 = success). */
    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    /** True when the call succeeded. */
    public boolean isSuccess() {
        return mStatusCode <= 0;
    }

    /** A Status is its own status. */
    @Override
    public Status getStatus() {
        return this;
    }
}
