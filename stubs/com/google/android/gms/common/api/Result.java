/*
 * Stand-in for Google Play services' Result (play-services is not served here): anything a
 * PendingResult delivers carries a Status.
 */
package com.google.android.gms.common.api;

public interface Result {

    /** Whether the call succeeded. */
    Status getStatus();
}
