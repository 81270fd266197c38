/*
 * Stand-in for Google Play services' DriveId (play-services-drive is not served here): the id of a
 * file in the app folder. toString() gives "DriveId:<id>", which decodeFromString reads back.
 */
package com.google.android.gms.drive;

public final class DriveId {

    private static final String PREFIX = "DriveId:";

    private final String mResourceId;

    DriveId(String resourceId) {
        mResourceId = resourceId;
    }

    /** The id the file's names in the app folder are made from. */
    String getResourceId() {
        return mResourceId;
    }

    /** Reads back a string made by toString(); anything else is an IllegalArgumentException. */
    public static DriveId decodeFromString(String s) {
        if (s == null || !s.startsWith(PREFIX) || !s.substring(PREFIX.length()).matches("[0-9a-f-]+")) {
            throw new IllegalArgumentException("Invalid DriveId: " + s);
        }
        return new DriveId(s.substring(PREFIX.length()));
    }

    @Override
    public String toString() {
        return PREFIX + mResourceId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DriveId && ((DriveId) o).mResourceId.equals(mResourceId);
    }

    @Override
    public int hashCode() {
        return mResourceId.hashCode();
    }
}
