/*
 * Stand-in for Google Play services' Metadata (play-services-drive is not served here): the id,
 * title and MIME type of a file in the app folder, as read from its "<id>.meta" file.
 */
package com.google.android.gms.drive;

public final class Metadata {

    private final DriveId mDriveId;
    private final String mTitle;
    private final String mMimeType;
    private final long mCreated;

    Metadata(DriveId driveId, String title, String mimeType, long created) {
        mDriveId = driveId;
        mTitle = title;
        mMimeType = mimeType;
        mCreated = created;
    }

    /** The file's id. */
    public DriveId getDriveId() {
        return mDriveId;
    }

    /** The file's title (searched by SearchableField.TITLE). */
    public String getTitle() {
        return mTitle;
    }

    /** The file's MIME type. */
    public String getMimeType() {
        return mMimeType;
    }

    /** When the file was created, in ms; later files have larger values. */
    long getCreated() {
        return mCreated;
    }
}
