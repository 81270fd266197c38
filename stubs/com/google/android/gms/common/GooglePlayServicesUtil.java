/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (play-services is not served here).
 * Only getErrorDialog, which BaseActivity shows when a connection fails with no resolution.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * A dialog telling the user that Google Play services failed with errorCode. There is no fix to
     * start, so requestCode is not used; the dialog only closes.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Could not connect to Google Play services (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
