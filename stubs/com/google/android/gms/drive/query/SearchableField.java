/*
 * Stand-in for Google Play services' Drive SearchableField (play-services-drive is not served
 * here): the fields a query can filter on. Only TITLE, which BaseActivity uses.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.metadata.SearchableMetadataField;

public final class SearchableField {

    /** A file's title. */
    public static final SearchableMetadataField<String> TITLE = new SearchableMetadataField<String>("title") {
        @Override
        public String getValue(Metadata metadata) {
            return metadata.getTitle();
        }
    };

    private SearchableField() {
    }
}
