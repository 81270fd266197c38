/*
 * Stand-in for Google Play services' Drive Filter (play-services-drive is not served here): a
 * condition on a file's metadata, made by Filters.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public interface Filter {

    /** True when the file with this metadata meets the condition. */
    boolean matches(Metadata metadata);
}
