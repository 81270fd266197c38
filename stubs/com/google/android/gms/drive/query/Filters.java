/*
 * Stand-in for Google Play services' Drive Filters (play-services-drive is not served here). Only
 * eq, which BaseActivity uses to find files by title.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.metadata.SearchableMetadataField;

public final class Filters {

    private Filters() {
    }

    /** Matches the files whose field equals value. */
    public static <T> Filter eq(final SearchableMetadataField<T> field, final T value) {
        return new Filter() {
            @Override
            public boolean matches(Metadata metadata) {
                T v = field.getValue(metadata);
                return v == null ? value == null : v.equals(value);
            }
        };
    }
}
