/*
 * Stand-in for Google Play services' Drive Query (play-services-drive is not served here): the
 * filters a DriveFolder.queryChildren applies, all of which a file must match. Results always fit
 * one page, so there is no page token to follow.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.List;

public final class Query {

    private final List<Filter> mFilters;

    private Query(List<Filter> filters) {
        mFilters = filters;
    }

    /** A filter that matches the files matching every filter of this query. */
    public Filter getFilter() {
        return new Filter() {
            @Override
            public boolean matches(Metadata metadata) {
                for (Filter f : mFilters) {
                    if (!f.matches(metadata)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    /** Builds a Query. */
    public static final class Builder {

        private final List<Filter> mFilters = new ArrayList<>();

        public Builder() {
        }

        /** Adds a condition every result must meet. */
        public Builder addFilter(Filter filter) {
            mFilters.add(filter);
            return this;
        }

        /**
         * The page to return, from a previous MetadataBuffer.getNextPageToken. Every result is in
         * the first page, so that token is always null and there is nothing to select.
         */
        public Builder setPageToken(String token) {
            return this;
        }

        public Query build() {
            return new Query(new ArrayList<>(mFilters));
        }
    }
}
