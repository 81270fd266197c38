/*
 * Stand-in for Google Play services' MetadataChangeSet (play-services-drive is not served here):
 * the title and MIME type a new file gets in DriveFolder.createFile.
 */
package com.google.android.gms.drive;

public final class MetadataChangeSet {

    private final String mTitle;
    private final String mMimeType;

    private MetadataChangeSet(String title, String mimeType) {
        mTitle = title;
        mMimeType = mimeType;
    }

    String getTitle() {
        return mTitle;
    }

    String getMimeType() {
        return mMimeType;
    }

    /** Builds a MetadataChangeSet. */
    public static final class Builder {

        private String mTitle;
        private String mMimeType;

        public Builder() {
        }

        /** The file's MIME type. */
        public Builder setMimeType(String mimeType) {
            mMimeType = mimeType;
            return this;
        }

        /** The file's title. */
        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(mTitle, mMimeType);
        }
    }
}
