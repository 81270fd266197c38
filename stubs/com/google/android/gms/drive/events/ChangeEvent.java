/*
 * Stand-in for Google Play services' Drive ChangeEvent (play-services-drive is not served here):
 * tells a ChangeListener which file changed.
 */
package com.google.android.gms.drive.events;

import com.google.android.gms.drive.DriveId;

public final class ChangeEvent {

    private final DriveId mDriveId;

    /** An event for the file with the given id. */
    public ChangeEvent(DriveId driveId) {
        mDriveId = driveId;
    }

    /** The file that changed. */
    public DriveId getDriveId() {
        return mDriveId;
    }
}
