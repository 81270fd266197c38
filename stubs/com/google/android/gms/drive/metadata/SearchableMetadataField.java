/*
 * Stand-in for Google Play services' Drive SearchableMetadataField (play-services-drive is not
 * served here): a metadata field a query can filter on, read from a file's Metadata.
 */
package com.google.android.gms.drive.metadata;

import com.google.android.gms.drive.Metadata;

public abstract class SearchableMetadataField<T> {

    private final String mName;

    protected SearchableMetadataField(String name) {
        mName = name;
    }

    /** This field's value in the given file's metadata. */
    public abstract T getValue(Metadata metadata);

    @Override
    public String toString() {
        return mName;
    }
}
