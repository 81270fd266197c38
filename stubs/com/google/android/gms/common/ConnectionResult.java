/*
 * Stand-in for Google Play services' ConnectionResult (play-services is not served here). The
 * outcome of a failed GoogleApiClient connection: an error code and, when the user can fix it, a
 * PendingIntent that starts the fix. Only the members BaseActivity uses.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class ConnectionResult {

    private final int mStatusCode;
    private final PendingIntent mResolution;

    /** A failure with the given error code and an optional resolution (null when none). */
    public ConnectionResult(int statusCode, PendingIntent resolution) {
        mStatusCode = statusCode;
        mResolution = resolution;
    }

    /** True when there is a resolution the user can start. */
    public boolean hasResolution() {
        return mResolution != null;
    }

    /** The error code. */
    public int getErrorCode() {
        return mStatusCode;
    }

    /** Starts the resolution; its result arrives in the activity's onActivityResult under requestCode. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }
}
